/*
 * Keeps a disk cache under the app's data directory and decides when to evict it by comparing
 * stored UI5 cachebuster manifests with the server's. A request for a Component.js or
 * Component-preload.js URL through getCachedFile starts a background download of that app's
 * sap-ui-cachebuster-info.json and the host-wide UI5 cachebuster file. Each download's local path
 * goes into a properties list file, and its content type goes into a mime list file.
 * checkCacheInvalidation reads that list on another thread and checks UI5 first; if UI5 is
 * unchanged, it posts the app ids in one batch request and compares each returned manifest with
 * the stored copy, purging the whole cache or one app directory. init must run first because the
 * logger and every path depend on it, and the application URL must be set before any UI5 URL is
 * derived.
 */
package com.sap.kapsel.browser.cache;

import android.content.Context;
import android.net.Uri;

import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicCacheManager implements Serializable {
    /**
     * Properties-format list, appended to by logCacheBuster, mapping each remote cachebuster URL
     * to its local file path; it lives in the cache root, so a full eviction deletes it too.
     */
    private static final String FILE_CACHEBUSTER_LIST = "keb_cachebusterlist.txt";
    /**
     * One appended line per new download in the form localPath=contentType, also kept in the cache
     * root.
     */
    private static final String FILE_MIME_LIST = "keb_mime.txt";
    /**
     * Appended to the app's dataDir to form the cache root; URL paths are placed below it.
     */
    private static final String CACHE_ROOT = "/www/cache/fiori";
    private static final long serialVersionUID = -3047515229203162213L;
    /**
     * Set by the first init, after which init does nothing, so the first Context is the one kept.
     */
    private boolean _initComplete = false;
    private String _applicationUrl;
    /**
     * Assigned only in init, so every method that logs requires init to have run.
     */
    static ClientLogger clientLogger;
    private transient Context _context;
    private transient CacheListener _cacheListener;
    /**
     * Fair read/write lock of which only the write side is taken; it is reentrant, so clearCache
     * can call evictCache while already holding it.
     */
    private ReadWriteLock _rwLock = new ReentrantReadWriteLock(true);

    private static DynamicCacheManager _manager;

    /**
     * Synchronized so concurrent first calls all receive the same lazily created instance.
     */
    public static synchronized DynamicCacheManager getInstance() {
        if (_manager == null) {
            _manager = new DynamicCacheManager();
        }
        return _manager;
    }

    /**
     * Sets the logger and the Context that every cache path is derived from, then creates the
     * cache root.
     */
    public void init(Context context) {
        if (!_initComplete) {
            clientLogger = Supportability.getInstance().getClientLogManager(context).getLogger("SMP_CACHE_MANAGER");
            this._context = context;
            initializeCache();
            _initComplete = true;
        }
    }

    /**
     * Create cache directory
     */
    private void initializeCache() {
        createCacheDirectory();
    }

    /**
     * Create cache root directory
     */
    private void createCacheDirectory() {
        // Failure to create the root is only logged; getLocalFile later calls mkdirs for each
        // subdirectory it needs.
        File root = getCacheRootDir(null);
        if (!root.exists()) {
            if (!root.mkdirs()) {
                clientLogger.logError("Could not create cache root directory!");
            }
        }
    }

    private void evictCache(String path) {
        Lock writeLock = _rwLock.writeLock();
        try {
            writeLock.lock();
            if (path != null) {
                File destDir = getCacheRootDir(encode(getDirPath(path)));
                // If the mapped path is a plain file, its parent directory is purged instead.
                if (destDir.isFile()) {
                    purgeDirectory(destDir.getParentFile());
                } else {
                    purgeDirectory(destDir);
                }
            } else {
                purgeDirectory(getCacheRootDir(null));
                initializeCache();
            }

        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Recursively delete directory and files within it
     *
     * @param fileOrDir: file to be deleted
     */
    private void purgeDirectory(File fileOrDir) {
        // Depth-first, so children are deleted before their directory and delete() sees it empty;
        // each failure is logged and the walk continues.
        if (fileOrDir.isDirectory()) {
            for (File child : fileOrDir.listFiles()) {
                purgeDirectory(child);
            }
        }
        if (!fileOrDir.delete()) {
            clientLogger.logError("could not delete cached file: " + fileOrDir);
        }
    }

    /**
     * Fire evictAll on upper layer
     */
    private void fireEvictAll() {
        // Copied to a local so a concurrent setCacheListener cannot change it between the null
        // check and the call.
        CacheListener listener = _cacheListener;
        if (listener != null) {
            listener.evictAll();
        }
    }

    /**
     * Returns at once and starts a new thread on every call, with no guard against two checks
     * running at the same time.
     */
    public void checkCacheInvalidation() {
        final DynamicCacheManager parent = this;

        new Thread(new Runnable() {
            public void run() {
                clientLogger.logDebug("Cache Invalidation started");
                parent.invalidateCache();
                clientLogger.logDebug("Cache Invalidation complete");
            }
        }).start();

    }

    /**
     * POSTs the newline-separated app ids and maps each app id to its manifest JSON in response
     * order. A response with a 'batch' member is a batch whose other members are keyed by app id.
     * Any other body is one manifest, kept only when exactly one app was requested. Bad batch
     * members are logged and skipped; an unparseable body is logged and rethrown.
     */
    private Map<String, JSONObject> getManifestFiles(String requestUrl, List<String> appNamesList) throws
            MalformedURLException, IOException, JSONException {

        Map<String, JSONObject> jsonObjectMap = new LinkedHashMap<String, JSONObject>();
        boolean isBatchResponse = false;
        String content = null;
        String postBody = null;
        try {
            postBody = getBatchRequestPostData(appNamesList);
            content = DownloadHelper.getInstance().postData(requestUrl, postBody);
            // Check if it is a batch response
            JSONObject responseObj = new JSONObject(content);
            try {
                // getString throws when 'batch' is absent, and the catch turns that into the
                // single-manifest case.
                if (responseObj.getString("batch") != null) {
                    isBatchResponse = true;
                }
            } catch (JSONException ex) {
                isBatchResponse = false;
            }

            // Populate the manifest files for batch request
            if (isBatchResponse) {
                JSONArray jsonNames = responseObj.names();
                if (jsonNames != null) {
                    String name = null;
                    for (int i = 0; i < jsonNames.length(); i++) {
                        name = jsonNames.getString(i);

                        // Skip the batch marker
                        if (name.equalsIgnoreCase("batch")) {
                            continue;
                        }

                        try {
                            // A member whose value is not a JSON object throws here and is skipped
                            // after logging.
                            jsonObjectMap.put(name, responseObj.getJSONObject(name));
                        } catch (JSONException ex) {
                            clientLogger.logDebug("Invalid response from batch request. Details: " + ex.toString());
                            clientLogger.logDebug("PostBody = " + postBody);
                            clientLogger.logDebug(content);
                        }
                    }
                }
            } else {
                // if not a batch request only one app will be there in the
                // list
                if (appNamesList != null) {
                    // With any other count the body cannot be matched to one app, so the map stays
                    // empty.
                    if (appNamesList.size() == 1) {
                        jsonObjectMap.put(appNamesList.get(0), responseObj);
                    } else {
                        clientLogger.logDebug(
                                "Invalid server response for batch request. Enable debug logging for details.");
                        clientLogger.logDebug("PostBody = " + postBody);
                        clientLogger.logDebug(content);
                    }
                }
            }

            clientLogger.logDebug("(Batch) found " + jsonObjectMap.size() + "app manifests");

        } catch (JSONException ex) {
            clientLogger.logError("Batch request to get manifest files failed. Details: " + ex.toString());
            throw ex;
        }
        return jsonObjectMap;
    }

    /**
     * Return the batch request URL. Only one batch request is supported. If more than one
     * will be added, returns the first value.
     *
     * @param properties Contains the UI5 cachebuster files that were found while exploring the app
     * @return Batch request URL
     */
    private String getBatchRequestUrl(Properties properties) {
        // Takes whichever key the set's iterator yields first; stringPropertyNames has no defined
        // order, so with several entries any one of them may be chosen.
        String batchUrl = null;
        if ((properties != null) && (properties.size() > 0)) {
            Set<String> keys = properties.stringPropertyNames();
            Iterator<String> it = keys.iterator();
            if (it.hasNext()) {
                batchUrl = it.next();
            }
        }
        return batchUrl;
    }

    /**
     * Return a list of the application identifiers
     *
     * @param properties Contains the UI5 cachebuster files that were found while exploring the app
     * @return App Identifiers
     */
    private List<String> getAppNames(Properties properties) {
        List<String> appNamesList = new ArrayList<String>();

        if ((properties != null) && (properties.size() > 0)) {
            Set<String> propsKeys = properties.stringPropertyNames();

            String key = null;
            int lastSlash;
            String appIdentifier;
            StringBuilder sb;
            for (String propKey : propsKeys) {

                key = propKey;

                // Discover the application identifier
                lastSlash = key.lastIndexOf("/");
                sb = new StringBuilder();

                if (lastSlash != -1) {
                    sb.append(key.substring(0, lastSlash));
                    sb.append("/");
                } else {
                    sb.append(key);
                }

                appIdentifier = sb.toString();

                appNamesList.add(appIdentifier);
            }
        }

        return appNamesList;
    }

    /**
     * Return post body with all app identifiers
     *
     * @param appNamesList List with the ids of the apps under invalidation
     * @return Apps identifiers separated by \n
     */
    private String getBatchRequestPostData(List<String> appNamesList) {
        String postData = "";
        if (appNamesList != null) {
            StringBuilder sb = new StringBuilder();
            for (String name : appNamesList) {
                sb.append(name).append("\n");
            }
            postData = sb.toString();
        }

        return postData;
    }

    /**
     * Return the query string element of the batch request URL
     *
     * @param baseUrl batch request URL
     * @return query string, or null if there is none
     */
    private String getQueryString(String baseUrl) {
        return getQuery(baseUrl);
    }

    /**
     * Evict application cache
     * <p>
     * 1- Get UI5 cachebuster entry from the app host 2- Read CachebusterList to
     * get app cachebuster entry name 3- Compare both entries 4- Decide what to
     * evict
     */
    private void invalidateCache() {
        // appChanged here means a full eviction has happened and the per-app pass is skipped;
        // evictCache records any eviction so the listener is told once at the end.
        boolean appChanged = false;
        boolean evictCache = false;

        CacheEvictor evictor = new CacheEvictor(getApplicationUrl(),
                new File(_context.getApplicationInfo().dataDir));

        // A missing or unreadable list gives empty properties, which ends the run at the batch URL
        // check.
        Properties properties = readCacheBusterList();

        // First check if UI5 was changed. We can avoid checking too many manifest.json files
        String ui5url = FioriUrlHelper.getCacheBusterUrlForUI5(getApplicationUrl());
        if (ui5url != null) {
            try {
                clientLogger.logDebug("UI5 Processing " + ui5url);
                long startTime = System.currentTimeMillis();
                // Downloads the UI5 file only when no local copy exists; an existing copy is kept
                // as the baseline for comparison.
                downloadUI5ManifestIfNotExists();

                // Only maps the URL to a path and creates its directory; the file itself may still
                // be absent if the download failed.
                File cachedFile = getLocalFile(ui5url);

                // Compare the local UI5 cachebuster file with the server's
                if (cachedFile != null) {
                    CacheEvictor.EvictorResult r = evictor.ui5Changed(cachedFile, ui5url);

                    long elapsedTime = System.currentTimeMillis() - startTime;
                    clientLogger.logDebug("UI5 Time (ms): " + elapsedTime);

                    if (r.ui5changed) {
                        // This full eviction also deletes both list files, which is why the
                        // per-app pass is skipped.
                        evictCache(null);
                        evictCache = true;
                        appChanged = true;
                        clientLogger.logDebug("UI5 changed ... blowing away the kapsel and browser cache");
                    }
                }

            } catch (MalformedURLException ex) {
                clientLogger.logDebug("Could not check invalidation for UI5 url path: " + ui5url
                        + " due to " + ex.toString());
            } catch (IOException ex) {
                clientLogger.logDebug("Could not check invalidation for UI5 url path: " + ui5url
                        + " due to " + ex.toString());
            }
        }

        if (!appChanged) {
            // Invalidate the core application files based on the app URLs
            // get the BATCH URL using the url from the last request
            String batchUrl = getBatchRequestUrl(properties);
            // No eviction can have happened on this path, so returning without fireEvictAll loses
            // nothing.
            if (batchUrl == null) {
                return;
            }

            // get appnames and query string at once
            List<String> appNamesList = getAppNames(properties);
            // The first recorded URL's query is reused for every app key, so only entries recorded
            // with that same query will match.
            String queryStringOfBaseUrl = getQueryString(batchUrl);

            Map<String, JSONObject> jsonObjectMap = null;

            try {
                jsonObjectMap = getManifestFiles(batchUrl, appNamesList);
            } catch (MalformedURLException ex) {
                clientLogger.logError("Cache Invalidation FAILURE. Details: " + ex.toString());
                return;
            } catch (IOException ex) {
                clientLogger.logError("Cache Invalidation FAILURE. Details: " + ex.toString());
                return;
            } catch (JSONException ex) {
                clientLogger.logError("Cache Invalidation FAILURE. Details: " + ex.toString());
                return;
            }

            if (jsonObjectMap == null) {
                return;
            }

            Set<String> jsonObjKeys = jsonObjectMap.keySet();

            String key = null;
            String cachebusterPropertyKey;
            String cachebusterProperty;
            File cacheBusterFile = null;

            for (String urlPath : jsonObjKeys) {

                key = urlPath;

                cachebusterPropertyKey = key + "sap-ui-cachebuster-info.json";

                // If query string not null it needs to match with the server query string key
                if (queryStringOfBaseUrl != null) {
                    cachebusterPropertyKey += "?" + queryStringOfBaseUrl;
                }
                cachebusterProperty = properties.getProperty(cachebusterPropertyKey);
                // Apps with no recorded entry, or one recorded under a different query, are
                // skipped.
                if (cachebusterProperty == null) {
                    continue;
                }
                cacheBusterFile = new File(cachebusterProperty);
                // A recorded file that has since been purged is skipped without any comparison.
                if (cacheBusterFile.exists()) {

                    JSONObject jsonObjectVal = jsonObjectMap.get(urlPath);
                    try {

                        clientLogger.logDebug("Processing ... " + urlPath);

                        long startTime = System.currentTimeMillis();

                        CacheEvictor.EvictorResult r = evictor.appChanged(cacheBusterFile, jsonObjectVal);

                        long elapsedTime = System.currentTimeMillis() - startTime;
                        clientLogger.logDebug("Time (ms): " + elapsedTime);

                        // A manifest that reports a UI5 change purges everything and ends the
                        // loop, since the other entries' files and the lists are gone.
                        if (r.ui5changed) {
                            evictCache(null);
                            evictCache = true;
                            appChanged = true;
                            clientLogger.logDebug("UI5 changed ... deleting browser cache");
                            break;
                        } else if (r.appchanged) {
                            // Only this app's directory is purged, and the loop goes on with the
                            // remaining apps.
                            evictCache(urlPath);
                            evictCache = true;
                            clientLogger.logDebug("app changed ... deleting browser cache");
                        }

                    } catch (JSONException ex) {
                        clientLogger.logError("Could not check invalidation for url path: " + urlPath
                                + " due to: " + ex.toString());
                    } catch (IOException ex) {
                        clientLogger.logError("Could not check invalidation for url path: " + urlPath
                                + " due to: " + ex.toString());
                    }
                }
            }
        }

        // The listener is notified once, however many evictions happened.
        if (evictCache) {
            fireEvictAll();
        }

    }

    /**
     * Get Root directory if path is null otherwise get destination dir
     *
     * @param path application url path
     * @return cache directory for the path
     */
    private File getCacheRootDir(String path) {

        // A null or empty path gives the root; otherwise one leading slash is ensured. Example:
        // 'sap/app' gives dataDir/www/cache/fiori/sap/app.
        if (path == null || path.isEmpty()) {
            return new File(_context.getApplicationInfo().dataDir + CACHE_ROOT
            );
        } else {
            if (!path.startsWith("/")) {
                path = "/" + path;
            }
            return new File(_context.getApplicationInfo().dataDir + CACHE_ROOT + path
            );
        }
    }

    /**
     * Compares the last path segment in lower case, so 'Component-preload.js' matches; the query
     * is not part of the segment and does not affect the result.
     */
    private boolean isNewResource(String url) {
        // unpack file from url
        String file = getFileName(url);
        return (file != null) && ((file.toLowerCase(Locale.getDefault()).endsWith("component.js"))
                || (file.toLowerCase(Locale.getDefault()).endsWith("component-preload.js")));
    }

    /**
     * Download the cachebuster (manifest) file and log cachebuster entry. An
     * existing file is kept
     */
    private void downloadCacheBusterFile(String url) {

        if (url != null) {
            // Download actual file
            File webCacheFile = writeToFile(url);
            // An existing file is also returned, so each call appends another entry for the same
            // URL; when the list is read back, the last entry wins.
            if (webCacheFile != null) {
                // Log cachebuster entry
                logCacheBuster(url);
            }
        } else {
            clientLogger.logError("Invalid url for cachebuster file: null ");
        }
    }

    /**
     * The app's manifest is fetched first, then the UI5 file, which is fetched only if no local
     * copy exists; the caller does not wait for either.
     */
    private void downloadCacheBusterFiles(final String url) {
        Thread storeInDiskCache = new Thread(new Runnable() {

            @Override
            public void run() {
                String cacheBusterUrl = FioriUrlHelper.getCacheBusterUrl(url);
                downloadCacheBusterFile(cacheBusterUrl);
                downloadUI5ManifestIfNotExists();
            }
        });
        storeInDiskCache.start();
    }

    /**
     * Always returns null; its only effect is starting the background cachebuster download for
     * component resources.
     */
    public Uri getCachedFile(String url) {
        if (isNewResource(url)) {
            downloadCacheBusterFiles(url);
        }
        return null;
    }

    /**
     * Map a url to its file in the local cache, creating the directory if needed
     *
     * @param url remote url
     * @return local file, or null if the directory could not be created
     */
    private File getLocalFile(String url) {
        // The directory comes from the URL path without its last segment and the name from that
        // segment, both passed through encode. Host and query are ignored, so the same path on
        // another host maps to the same file.
        String filename = getFileName(url);
        File destDir = getCacheRootDir(encode(getDirPath(url)));

        // Make sure destination directory exists
        if (!destDir.exists()) {
            // mkdirs returns false if another thread created the directory in the meantime, so
            // existence is checked again before giving up.
            if (!destDir.mkdirs()) {
                if (!destDir.exists()) {
                    clientLogger.logError(
                            "Couldn't create the destination directory!  Url: " + url + " destDir: "
                                    + destDir.getAbsolutePath());
                    return null;
                }
            }
        }
        return new File(destDir, encode(filename));
    }

    /**
     * It tries to download file to disk managed cache
     *
     * @param url remote url to be downloaded from
     * @return local file, or null on failure
     */
    private File writeToFile(String url) {
        File webCacheFile = null;
        try {
            webCacheFile = getLocalFile(url);
            if (webCacheFile != null) {
                // An existing file is never downloaded again; only eviction lets a fresh copy be
                // fetched.
                if (!webCacheFile.exists()) {
                    HttpURLConnection con = DownloadHelper.getInstance().downloadFile(url, webCacheFile);
                    writeToMimeFile(con.getContentType(), webCacheFile);
                } else {
                    clientLogger.logDebug("Exists: " + webCacheFile.toString());
                }
            }
        } catch (MalformedURLException ex) {
            clientLogger
                    .logError("Cannot create file :(" + ((webCacheFile != null) ? webCacheFile.toString() : "null")
                            + ") due to : " + ex.toString());
            return null;
        } catch (IOException ex) {
            clientLogger
                    .logError("Cannot create file :(" + ((webCacheFile != null) ? webCacheFile.toString() : "null")
                            + ") due to : " + ex.toString());
            return null;
        }
        return webCacheFile;
    }

    /**
     * Derives the UI5 URL from the application URL's host and does nothing when no slash follows
     * the host.
     */
    private void downloadUI5ManifestIfNotExists() {
        String ui5Url = FioriUrlHelper.getCacheBusterUrlForUI5(getApplicationUrl());
        if (ui5Url != null) {
            File ui5CacheBusterFile = getLocalFile(ui5Url);
            // A null file means the directory could not be made; writeToFile then also returns
            // null and the error is logged.
            if (ui5CacheBusterFile == null || !ui5CacheBusterFile.exists()) {
                File tempFile = writeToFile(ui5Url);
                if (tempFile == null) {
                    clientLogger.logError("Could not download the UI5 manifest file at : " + ui5Url);
                }
            }
        }
    }

    /**
     * Append the content type of a cached file to the mime list file
     *
     * @param contentType content type of the downloaded file
     * @param webCacheFile cached file
     */
    private void writeToMimeFile(String contentType, File webCacheFile) {
        PrintWriter writer;
        try {
            // Opened in append mode, so the file grows by one line per download until a full
            // eviction deletes it.
            writer = new PrintWriter(new BufferedWriter(
                    new FileWriter(new File(getCacheRootDir(null), FILE_MIME_LIST), true)));
            String element = webCacheFile.toString() + "=" + contentType;
            writer.println(element);
            writer.flush();
            writer.close();
        } catch (IOException ex) {
            clientLogger.logError("Error writing to the mime list file");
        }
    }

    /**
     * Write cachebuster entry to the cachebuster list
     *
     * @param cacheBusterUrl manifest file
     */
    private void logCacheBuster(String cacheBusterUrl) {
        // Each call stores a one-entry Properties in append mode, so the list becomes a run of
        // store() blocks, each with a timestamp comment line; Properties.load reads them all back
        // as one map.
        Properties props = new Properties();
        File webCacheFile = getLocalFile(cacheBusterUrl);
        if (webCacheFile != null) {
            props.put(cacheBusterUrl, webCacheFile.toString());
            PrintWriter writer = null;
            try {
                writer = new PrintWriter(
                        new FileWriter(new File(getCacheRootDir(null), FILE_CACHEBUSTER_LIST), true));
                props.store(writer, null);
            } catch (IOException ex) {
                clientLogger.logError(
                        "Cannot add cachebuster entry to list. Application invalidation may be affected.");
                return;
            } finally {
                if (writer != null) {
                    writer.flush();
                    writer.close();
                }
            }
        }
    }

    /**
     * Read cachebuster list file. If it can't be read an empty list is
     * returned
     *
     * @return list
     */
    private Properties readCacheBusterList() {
        // The list does not exist before the first download, so that case also yields empty
        // properties after a logged error.
        Properties props = new Properties();
        FileReader in = null;
        try {
            in = new FileReader(new File(getCacheRootDir(null), FILE_CACHEBUSTER_LIST));
            props.load(in);
        } catch (FileNotFoundException ex) {
            clientLogger.logError("cannot read from cachebuster list  due to: " + ex.toString());
        } catch (IOException ex) {
            clientLogger.logError("cannot read from cachebuster list  due to: " + ex.toString());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    clientLogger.logDebug("Cannot close cachebuster file due to : " + ex.toString());
                }
            }
        }
        return props;

    }

    public void setCacheListener(CacheListener cacheListener) {
        this._cacheListener = cacheListener;
    }

    /**
     * Takes the write lock and then evictCache takes it again, which the reentrant lock allows;
     * unlike invalidateCache, it does not notify the listener.
     */
    public void clearCache() {
        Lock writeLock = _rwLock.writeLock();
        try {
            writeLock.lock();
            this.evictCache(null);
            clientLogger.logDebug("Cache cleared successfully");
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Null throws; the trimmed URL's host is used to build the UI5 cachebuster URL.
     */
    public void setApplicationUrl(String serverUrl) {
        if (serverUrl == null) {
            throw new IllegalArgumentException("setApplicationUrl(); URL cannot be null");
        }
        _applicationUrl = serverUrl.trim();
    }

    public String getApplicationUrl() {
        return _applicationUrl;
    }

    //Quick and dirty encoding
    public static String encode(String ambiguousString) {
        // Example: 'a~b' gives 'attb'.
        return ambiguousString.replace("~", "tt");
    }

    public static String decode(String encodedString) {
        return encodedString.replace("tt", "~");
    }

    /**
     * Uses the last path segment, without query or fragment; Uri gives null when the path has no
     * segments.
     */
    private static String getFileName(String url) {
        return Uri.parse(url).getLastPathSegment();
    }

    /**
     * Keeps everything before the last slash. Example: '/sap/app/Component.js' gives '/sap/app'.
     */
    private static String getDirPath(String url) {
        String path = Uri.parse(url).getPath();
        return path.substring(0, path.lastIndexOf("/"));
    }

    private static String getQuery(String url) {
        return Uri.parse(url).getQuery();
    }

}
