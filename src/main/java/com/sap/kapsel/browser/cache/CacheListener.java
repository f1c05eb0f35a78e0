package com.sap.kapsel.browser.cache;

/**
 * Told by DynamicCacheManager when cached files were evicted because the server's copies changed.
 */
public interface CacheListener {

    /**
     * Cached files were evicted; whatever was loaded from them is stale.
     */
    void evictAll();
}
