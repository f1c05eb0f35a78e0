/*
 * Drives the SettingsExchange plugin through a PluginHarness under Robolectric, calling its
 * actions by name with JSON argument strings. It checks both the results each action sends back
 * and the static state the action leaves, which later steps of the same test read. The first test
 * follows one sequence: set the launchpad URL, see a page of another host refused with a toast,
 * add that host's pattern to the whitelist so the page passes, then query screen size and
 * connection info and disable a module. The second test checks that malformed or missing arguments
 * answer ERROR and that getFioriURL is not handled as an action.
 */
package com.sap.mp.settingsexchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.mp.cordova.PluginHarness;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsExchangeTest {

    /**
     * Harness of the running test, kept in a field so close can release it even when an assertion
     * fails midway.
     */
    private PluginHarness app;

    @After
    public void close() {
        // Still null when a test failed before it built the harness.
        if (app != null) {
            app.close();
        }
    }

    @Test
    public void exchangesSettings() throws Exception {
        app = new PluginHarness();
        // the launchpad URL: handled, and its host and port are kept for the URL checks
        PluginHarness.Results fiori = app.exec("SettingsExchange", "setFioriURL", "[\"https://fiori.example.com/sap/bc/ui5\"]");
        assertTrue(fiori.handled);
        assertTrue(fiori.results.isEmpty());
        assertEquals("fiori.example.com", SettingsExchange.getFioriURLHost());
        // The https URL names no port, so the scheme's default of 443 is kept.
        assertEquals(443, SettingsExchange.getFioriURLPort());
        assertTrue(app.plugins().shouldAllowNavigation(SettingsExchange.getFioriURL()));

        // a page of another host is not allowed: with FioriClient registered, a toast tells so once it has loaded
        app.webView.loadUrl("https://other.example.org/page.html");
        app.plugins().postMessage("onPageFinished", "https://other.example.org/page.html");
        // Compared against the plugin's own string resource, resolved through the activity, so the
        // text matches whatever locale the resources use.
        assertEquals(app.activity.getString(R.string.toastMsg), ShadowToast.getTextOfLatestToast());
        assertFalse(SettingsExchange.isFeatureEnabled("Camera", "https://other.example.org/page.html"));

        // The upper-case action name is still handled, and so is "setWhiteList" below, so action
        // names match without regard to case.
        PluginHarness.Results whiteList = app.exec("SettingsExchange", "SETWHITELIST", "[\"*.example.org\"]");
        assertTrue(whiteList.handled);
        assertEquals(PluginResult.Status.OK.ordinal(), whiteList.get(0).getStatus());
        // Cleared so that the toast count below reflects only the second page load.
        ShadowToast.reset();
        // the page itself is checked, not the "javascript:" URL that Online's onPageFinished loads
        ((android.webkit.WebView) app.webView.getView()).loadUrl("https://other.example.org/page.html");
        app.plugin("SettingsExchange").onMessage("onPageFinished", "https://other.example.org/page.html");
        // No toast at all shows that the whitelisted host was accepted.
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(SettingsExchange.isFeatureEnabled("Camera", "https://other.example.org/page.html"));

        // screen diagonal in whole inches
        double inches = Double.parseDouble(app.exec("SettingsExchange", "getScreenSize", "[]").get(0).getStrMessage());
        // The value must be at least one and a whole number; the message prints it if the check
        // fails.
        assertTrue(String.valueOf(inches), inches >= 1 && inches == Math.ceil(inches));

        assertTrue(app.exec("SettingsExchange", "setConnectionInfo", "[{\"applicationConnectionId\":\"c1\"}]").handled);
        PluginResult info = app.exec("SettingsExchange", "getConnectionInfo", "[]").get(0);
        assertEquals("c1", new JSONObject(info.getMessage()).getString("applicationConnectionId"));

        // listed modules are cleared in the page and their features disabled
        PluginHarness.Results modules = app.exec("SettingsExchange", "invalidateModuleList", "[\"{\\\"Camera\\\":[\\\"sap.Camera,navigator.camera\\\"]}\"]");
        assertEquals("Feature vector enforcement completed", modules.get(0).getStrMessage());
        // Camera is disabled even for the launchpad host, while Device, which was not listed,
        // stays enabled.
        assertFalse(SettingsExchange.isFeatureEnabled("Camera", "https://fiori.example.com/"));
        assertTrue(SettingsExchange.isFeatureEnabled("Device", "https://fiori.example.com/"));
    }

    @Test
    public void badArgumentsAnswerErrors() throws Exception {
        app = new PluginHarness();
        // "not json" cannot be parsed as the module map.
        PluginResult modules = app.exec("SettingsExchange", "invalidateModuleList", "[\"not json\"]").get(0);
        assertEquals(PluginResult.Status.ERROR.ordinal(), modules.getStatus());
        // An empty argument array leaves no pattern to add, and the answer is an error.
        assertEquals(PluginResult.Status.ERROR.ordinal(), app.exec("SettingsExchange", "setWhiteList", "[]").get(0).getStatus());
        assertFalse(app.exec("SettingsExchange", "getFioriURL", "[]").handled);
    }
}
