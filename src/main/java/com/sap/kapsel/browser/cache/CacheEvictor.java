package com.sap.kapsel.browser.cache;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Compares the cachebuster files kept in the cache with the server's, to tell whether the UI library or
 * an application changed since they were cached.
 */
class CacheEvictor {

    /**
     * What changed on the server.
     */
    static class EvictorResult {
        boolean ui5changed;
        boolean appchanged;
    }

    private final String applicationUrl;
    private final File dataDir;

    /**
     * @param applicationUrl the application whose cache is checked
     * @param dataDir the app's data directory, where the server's files are downloaded for the comparison
     */
    CacheEvictor(String applicationUrl, File dataDir) {
        this.applicationUrl = applicationUrl;
        this.dataDir = dataDir;
    }

    /**
     * Downloads the server's cachebuster file of the UI library and compares its text with the cached one.
     *
     * @param cachedUi5File the cached cachebuster file of the UI library
     * @param ui5Url the URL of the server's one
     * @return ui5changed set when the two differ
     * @throws IOException if a file cannot be read or the download fails
     */
    EvictorResult ui5Changed(File cachedUi5File, String ui5Url) throws IOException {
        EvictorResult result = new EvictorResult();
        TextManifestParser parser = new TextManifestParser();
        // The cached file is parsed first, so an unreadable cached copy fails before any download.
        String cached = parser.parseFile(cachedUi5File);
        // A fresh temporary file in the data directory receives the server's copy, so the cached
        // file being compared is never overwritten.
        File serverFile = File.createTempFile("ui5cachebuster", null, dataDir);
        try {
            DownloadHelper.getInstance().downloadFile(ui5Url, serverFile);
            result.ui5changed = !cached.equals(parser.parseFile(serverFile));
        } finally {
            // Runs even when the download or the parse throws, so no temporary file is left
            // behind.
            serverFile.delete();
        }
        // Not reached when the download fails; the exception propagates instead.
        DynamicCacheManager.clientLogger.logDebug("UI library of " + applicationUrl + " changed: " + result.ui5changed);
        return result;
    }

    /**
     * Compares the files and checksums of an application's cached cachebuster info with the server's manifest.
     *
     * @param cachedCacheBusterInfo the cached sap-ui-cachebuster-info.json of the application
     * @param serverManifest the server's manifest of the same application
     * @return appchanged set when a file was added, removed or has another checksum
     * @throws JSONException if the server's manifest cannot be read
     * @throws IOException if the cached file cannot be read or parsed
     */
    EvictorResult appChanged(File cachedCacheBusterInfo, JSONObject serverManifest) throws JSONException, IOException {
        EvictorResult result = new EvictorResult();
        JsonManifestParser parser = new JsonManifestParser();
        // Both sides go through the same parser, so only parsed content is compared, not raw JSON
        // text.
        result.appchanged = !parser.parseFile(cachedCacheBusterInfo).equals(parser.parseJson(serverManifest));
        return result;
    }
}
