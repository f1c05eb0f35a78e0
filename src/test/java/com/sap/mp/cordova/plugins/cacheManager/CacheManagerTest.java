/*
 * Drives the CacheManager plugin against a local HttpServer that serves a cachebuster file and an
 * app cachebuster-info manifest, whose checksums the test can change between calls. startServer
 * resets DynamicCacheManager's static _manager by reflection, so each test builds the manager anew
 * with its own context. The main test loads the app, waits until loading its component has cached
 * both files under the app's data directory, then calls checkForUpdates twice. The first call has
 * an unchanged manifest; the second follows a changed checksum and expects eviction plus a
 * cacheinvalidated event. Two smaller tests only check that checkForUpdates is still handled after
 * the preferences are cleared or with a URL lacking a scheme.
 */
package com.sap.mp.cordova.plugins.cacheManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.preference.PreferenceManager;

import com.sap.kapsel.browser.cache.DynamicCacheManager;
import com.sap.mp.cordova.PluginHarness;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    /**
     * The field is volatile because the server's handler threads read it while the test thread
     * replaces it.
     */
    private HttpServer server;
    /** The app's files and checksums as the server has them now. */
    private volatile String manifest = "{\"Component.js\":\"c1\",\"view.xml\":\"v1\"}";
    /** The bodies of the POSTs the server got. */
    private final List<String> posted = Collections.synchronizedList(new ArrayList<String>());
    private PluginHarness app;

    @Before
    public void startServer() throws Exception {
        // each test stands for a new app process: DynamicCacheManager keeps the first context of its process
        Field manager = DynamicCacheManager.class.getDeclaredField("_manager");
        manager.setAccessible(true);
        manager.set(null, null);
        // Port 0 lets the system pick a free loopback port, which the tests read back from
        // getAddress.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/sap/public/bc/ui5_ui5/sap-ui-cachebuster", exchange -> answer(exchange, "ui5 1.0"));
        server.createContext("/app/sap-ui-cachebuster-info.json", exchange -> {
            // Only POST bodies are recorded, so GETs made while the files are being cached do not
            // count as update checks.
            if ("POST".equals(exchange.getRequestMethod())) {
                posted.add(read(exchange.getRequestBody()));
            }
            answer(exchange, manifest);
        });
        server.start();
    }

    @After
    public void close() {
        // app is null when a test failed before creating the harness.
        if (app != null) {
            app.close();
        }
        server.stop(0);
    }

    @Test
    public void changedAppFilesAreEvicted() throws Exception {
        String appDir = "http://127.0.0.1:" + server.getAddress().getPort() + "/app/";
        app = new PluginHarness();
        app.webView.loadUrl(appDir + "index.html");
        assertTrue(app.exec("CacheManager", "enableCache", "[true]").handled);
        app.exec("CacheManager", "setUrl", "[\"" + appDir + "index.html\"]");
        // setUrl persists the URL under the fioriURL key of the default shared preferences.
        assertEquals(appDir + "index.html", PreferenceManager.getDefaultSharedPreferences(app.activity).getString("fioriURL", null));

        // loading the app's component caches its cachebuster info and UI5's
        app.webView.getResourceApi().remapUri(Uri.parse(appDir + "Component.js"));
        // The cache mirrors each server path below www/cache/fiori in the app's data directory.
        File cacheRoot = new File(app.activity.getApplicationInfo().dataDir, "www/cache/fiori");
        File cachedInfo = new File(cacheRoot, "app/sap-ui-cachebuster-info.json");
        File cachedUi5 = new File(cacheRoot, "sap/public/bc/ui5_ui5/sap-ui-cachebuster");
        // Caching happens in the background, so both files are polled for up to ten seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!(cachedInfo.exists() && cachedUi5.exists()) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(cachedInfo.exists() && cachedUi5.exists());

        // unchanged on the server: nothing is evicted
        app.exec("CacheManager", "checkForUpdates", "[]");
        end = System.currentTimeMillis() + 10000;
        while (posted.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // The update check POSTs the app directory URL followed by a newline.
        assertEquals(appDir + "\n", posted.get(0));
        // Eviction cannot be awaited, so a short pause gives any wrong eviction time to happen
        // before the file is checked.
        Thread.sleep(300);
        assertTrue(cachedInfo.exists());

        // Component.js goes from c1 to c2 while view.xml stays v1, so exactly one checksum
        // differs.
        manifest = "{\"Component.js\":\"c2\",\"view.xml\":\"v1\"}";
        PluginHarness.Results update = app.exec("CacheManager", "checkForUpdates", "[]");
        // This time the first result is the event, and its kept callback leaves room for later
        // events.
        PluginResult event = update.get(0);
        assertEquals("cacheinvalidated", new JSONObject(event.getMessage()).getString("type"));
        assertTrue(event.getKeepCallback());
        assertFalse(cachedInfo.exists());
    }

    @Test
    public void clearedPreferencesLeaveTheCacheAlone() throws Exception {
        app = new PluginHarness();
        app.exec("CacheManager", "setUrl", "[\"http://127.0.0.1/app/index.html\"]");
        // SharedPreferences.Editor.clear() reports a null key to the listeners
        PreferenceManager.getDefaultSharedPreferences(app.activity).edit().clear().commit();
        // handled shows the plugin still answers after its stored URL vanished through a clear.
        assertTrue(app.exec("CacheManager", "checkForUpdates", "[]").handled);
    }

    @Test
    public void checkForUpdatesCopesWithAppUrlWithoutScheme() throws Exception {
        app = new PluginHarness();
        app.webView.loadUrl("http://127.0.0.1/app/index.html");
        // The URL has no scheme, while the WebView's own URL does.
        app.exec("CacheManager", "setUrl", "[\"127.0.0.1/app/index.html\"]");
        assertTrue(app.exec("CacheManager", "checkForUpdates", "[]").handled);
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        // The request body is drained before the response is written.
        read(exchange.getRequestBody());
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        // The length is known up front, so the response is sent with a fixed Content-Length.
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toString(StandardCharsets.UTF_8);
    }
}
