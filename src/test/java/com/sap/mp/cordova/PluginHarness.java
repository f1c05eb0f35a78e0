package com.sap.mp.cordova;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.NativeToJsMessageQueue;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper: starts MainActivity under Robolectric and runs plugin actions through its PluginManager as
 * Cordova's bridge would, keeping each call's results.
 */
public final class PluginHarness {

    /** A callback context that keeps what the plugin answers. */
    public static final class Results extends CallbackContext {
        /**
         * Filled from whatever thread answers; read under this object's lock.
         */
        public final List<PluginResult> results = new ArrayList<PluginResult>();
        /**
         * What execute() returned; false means the plugin did not take the action.
         */
        public boolean handled;

        Results(String callbackId, CordovaWebView webView) {
            super(callbackId, webView);
        }

        @Override
        public synchronized void sendPluginResult(PluginResult pluginResult) {
            results.add(pluginResult);
            // Wakes get(), which may be in a timed wait.
            notifyAll();
        }

        /** The n-th result (from 0), waiting up to 10 s for it while the main looper runs. */
        public PluginResult get(int n) throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (true) {
                // Results posted to the main looper arrive only when it is idled, so it is idled
                // on every pass.
                shadowOf(Looper.getMainLooper()).idle();
                synchronized (this) {
                    if (results.size() > n) {
                        return results.get(n);
                    }
                    if (System.currentTimeMillis() > end) {
                        throw new AssertionError("no result " + n + " for " + getCallbackId());
                    }
                    // A timed wait, not wait(), so the loop can idle the looper again while a
                    // background thread has not answered yet.
                    wait(50);
                }
            }
        }
    }

    public final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    public final MainActivity activity = controller.get();
    public final CordovaWebView webView;
    private int calls;

    public PluginHarness() throws Exception {
        Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        webView = (CordovaWebView) appView.get(activity);
    }

    public PluginManager plugins() {
        return webView.getPluginManager();
    }

    public CordovaPlugin plugin(String service) {
        return plugins().getPlugin(service);
    }

    /** Runs action with the JSON array rawArgs on the plugin registered as service, as the bridge's exec does. */
    public Results exec(String service, String action, String rawArgs) throws JSONException {
        // Each call gets its own callback id, e.g. "AuthProxy1", then "AuthProxy2".
        Results results = new Results(service + ++calls, webView);
        results.handled = plugin(service).execute(action, rawArgs, results);
        // Idled once, so answers the plugin posts to the main thread are usually already in
        // results.
        shadowOf(Looper.getMainLooper()).idle();
        return results;
    }

    /** Enables the native-to-JS queue, as the page's cordova.js would, so results sent by callback id are kept. */
    public void enableBridge() throws Exception {
        queue().setBridgeMode(0);
    }

    /** The results and scripts queued for the page since the last call, encoded as the bridge sends them. */
    public String bridgeMessages() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // popAndEncode gives null when nothing is queued; callers get "" instead.
        String messages = queue().popAndEncode(false);
        return messages == null ? "" : messages;
    }

    private NativeToJsMessageQueue queue() throws Exception {
        Field queue = CordovaWebViewImpl.class.getDeclaredField("nativeToJsMessageQueue");
        queue.setAccessible(true);
        return (NativeToJsMessageQueue) queue.get(webView);
    }

    public void close() {
        controller.pause().stop().destroy();
    }
}
