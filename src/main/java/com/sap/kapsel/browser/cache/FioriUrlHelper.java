/*
 * Derives cachebuster manifest URLs: one beside a requested resource and one at a fixed UI5 path
 * on the same host.
 */
package com.sap.kapsel.browser.cache;

class FioriUrlHelper {

    private static final String UI5_CACHE_BUSTER_URL_PART = "/sap/public/bc/ui5_ui5/sap-ui-cachebuster";
    private static final String CACHE_BUSTER_URL_PART = "sap-ui-cachebuster-info.json";

    static String getCacheBusterUrl(String url) {
        int lastslash = url.lastIndexOf("/");
        if (lastslash != -1) {
            return url.substring(0, lastslash) + "/" + CACHE_BUSTER_URL_PART;
        }
        return null;
    }

    static String getCacheBusterUrlForUI5(String url) {
        int thirdSlash = url.indexOf("/", 8);
        if (thirdSlash != -1) {
            String cacheUrl = url.substring(0, thirdSlash);
            return cacheUrl + UI5_CACHE_BUSTER_URL_PART;
        }
        return null;
    }

}
