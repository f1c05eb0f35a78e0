/*
 * Starts MainActivity under Robolectric and checks that Cordova came up from config.xml. The web
 * view is read from CordovaActivity's private appView, and its PluginManager must hold CoreAndroid
 * plus every plugin that ConfigXmlParser finds. The start URL must end in www/index.html. The
 * finally block tears the activity down even when an assertion fails.
 */
package com.sap.mp.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsCordovaFromConfigXml() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        try {
            // appView is private to CordovaActivity, so the field is looked up on that class, not
            // on MainActivity.
            java.lang.reflect.Field field = org.apache.cordova.CordovaActivity.class.getDeclaredField("appView");
            field.setAccessible(true);
            CordovaWebView webView = (CordovaWebView) field.get(activity);
            assertNotNull(webView);
            PluginManager pluginManager = webView.getPluginManager();
            assertNotNull(pluginManager);
            // CoreAndroid is the plugin Cordova adds itself; each <feature> of config.xml must load
            assertNotNull(pluginManager.getPlugin("CoreAndroid"));
            ConfigXmlParser parser = new ConfigXmlParser();
            parser.parse(activity);
            for (PluginEntry entry : parser.getPluginEntries()) {
                // The service name is the failure message, so a missing plugin is named in the
                // report.
                assertNotNull(entry.service, pluginManager.getPlugin(entry.service));
                // Lists each loaded service and its class in the test output.
                System.out.println("plugin loaded: " + entry.service + " (" + entry.pluginClass + ")");
            }
            // config.xml's <content> gives the start page
            assertTrue(webView.getUrl(), webView.getUrl().endsWith("www/index.html"));
            assertEquals("Help", activity.getString(0x7f0c00f1));
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
