/*
 * Drives the AppPreferences Cordova plugin through PluginHarness, as the page's bridge would. It
 * checks setting and reading single and multiple values, ERROR or JSON_EXCEPTION answers to bad
 * arguments, and the preferences screen flow from configurePreferencesScreen through PrefsActivity
 * to the answer sent to the page. The screen tests enable the native-to-JS queue first, because
 * the plugin answers there by callback id only after the activity result arrives, and the encoded
 * messages are read back. Each test creates its own harness, and @After closes it.
 */
package com.sap.mp.cordova.plugins.apppreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;

import com.sap.mp.cordova.PluginHarness;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    /**
     * One web app entry with a validation function and a Server group of three items: text host
     * defaulting to example.com, toggle secure defaulting to true, and list mode with entries Mode
     * A and Mode B, values a and b, defaulting to a.
     */
    private static final String SCREEN = "[{\"webapppath\":\"index.html\",\"validationfunction\":\"validate\",\"preferences\":"
            + "[{\"Server\":[{\"type\":\"text\",\"title\":\"Host\",\"summary\":\"The server\",\"key\":\"host\",\"defaultvalue\":\"example.com\"},"
            + "{\"type\":\"toggle\",\"title\":\"Secure\",\"summary\":\"Use HTTPS\",\"key\":\"secure\",\"defaultvalue\":true},"
            + "{\"type\":\"list\",\"title\":\"Mode\",\"summary\":\"How\",\"key\":\"mode\",\"defaultvalue\":\"a\","
            + "\"listentries\":[\"Mode A\",\"Mode B\"],\"listvalues\":[\"a\",\"b\"]}]}]}]";

    /**
     * Kept in a field so close() can tear the activity down even when a test fails partway.
     */
    private PluginHarness app;

    @After
    public void close() {
        // Null when a test failed before creating its harness.
        if (app != null) {
            app.close();
        }
    }

    @Test
    public void writesAndReadsPreferenceValues() throws Exception {
        app = new PluginHarness();
        // setPreferenceValue answers with a text naming the key and value it stored.
        assertEquals("key: user,  value: ann", app.exec("AppPreferences", "setPreferenceValue", "[\"user\",\"ann\"]").get(0).getStrMessage());
        // The one object's entries keep their JSON types: a boolean, a number and a string that
        // holds JSON.
        app.exec("AppPreferences", "setPreferenceValues", "[{\"remember\":true,\"count\":5,\"server\":\"{\\\"port\\\":443}\"}]");

        assertEquals("ann", app.exec("AppPreferences", "getPreferenceValue", "[\"user\"]").get(0).getStrMessage());
        PluginResult remember = app.exec("AppPreferences", "getPreferenceValue", "[\"remember\"]").get(0);
        // A boolean comes back typed as boolean, with the text true as its message.
        assertEquals(PluginResult.MESSAGE_TYPE_BOOLEAN, remember.getMessageType());
        assertEquals("true", remember.getMessage());
        // numbers are kept as text; a string holding an object comes back as that object; unknown keys are left out
        JSONObject values = new JSONObject(app.exec("AppPreferences", "getPreferenceValues",
                "[[\"user\",\"remember\",\"count\",\"server\",\"unknown\"]]").get(0).getMessage());
        assertEquals(4, values.length());
        assertEquals("ann", values.get("user"));
        assertEquals(true, values.get("remember"));
        assertEquals("5", values.get("count"));
        // The stored string was parsed back into an object, so port is the number 443.
        assertEquals(443, values.getJSONObject("server").get("port"));
        // an unknown key answers OK with no value but the status text
        PluginResult unknown = app.exec("AppPreferences", "getPreferenceValue", "[\"unknown\"]").get(0);
        assertEquals(PluginResult.Status.OK.ordinal(), unknown.getStatus());
        assertEquals("OK", unknown.getStrMessage());
    }

    @Test
    public void badArgumentsAnswerErrors() throws Exception {
        app = new PluginHarness();
        // Each call lacks an argument or passes a string where an array or object is expected, and
        // each answers ERROR.
        assertEquals(PluginResult.Status.ERROR.ordinal(), app.exec("AppPreferences", "getPreferenceValue", "[]").get(0).getStatus());
        assertEquals(PluginResult.Status.ERROR.ordinal(), app.exec("AppPreferences", "getPreferenceValues", "[\"user\"]").get(0).getStatus());
        assertEquals(PluginResult.Status.ERROR.ordinal(), app.exec("AppPreferences", "setPreferenceValue", "[\"user\"]").get(0).getStatus());
        assertEquals(PluginResult.Status.ERROR.ordinal(), app.exec("AppPreferences", "setPreferenceValues", "[\"user\"]").get(0).getStatus());
        // a preferences screen without its web app path is refused
        PluginResult.Status status = PluginResult.Status.values()[app.exec("AppPreferences", "configurePreferencesScreen",
                "[{\"validationfunction\":\"v\",\"preferences\":[]}]").get(0).getStatus()];
        assertEquals(PluginResult.Status.JSON_EXCEPTION, status);
        // execute returns false, Cordova's sign of an action the plugin does not handle.
        assertFalse(app.exec("AppPreferences", "removePreferenceValue", "[\"user\"]").handled);
    }

    @Test
    public void preferencesScreenShowsConfiguredItemsAndAnswersTheCallback() throws Exception {
        app = new PluginHarness();
        // Enabling the queue first means the answer sent later by callback id is kept and can be
        // read back.
        app.enableBridge();
        PluginResult configured = app.exec("AppPreferences", "configurePreferencesScreen", SCREEN).get(0);
        assertEquals(PluginResult.Status.OK.ordinal(), configured.getStatus());
        // The callback id of this call is the one the screen's later result is sent to.
        PluginHarness.Results shown = app.exec("AppPreferences", "showPreferencesScreen", "[]");
        assertTrue(shown.handled);

        // Robolectric only records the started activity, so the test builds PrefsActivity itself
        // from that intent.
        ShadowActivity.IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(PrefsActivity.class.getName(), started.intent.getComponent().getClassName());
        ActivityController<PrefsActivity> screen = Robolectric.buildActivity(PrefsActivity.class, started.intent).setup();
        PrefsActivity prefs = screen.get();
        // the defaults were written when the screen was configured
        assertEquals("example.com", ((EditTextPreference) prefs.findPreference("host")).getText());
        assertTrue(((CheckBoxPreference) prefs.findPreference("secure")).isChecked());
        ListPreference mode = (ListPreference) prefs.findPreference("mode");
        assertEquals("Mode A", mode.getEntry());
        // Changing mode to b writes it, so the result carries b instead of the default a.
        mode.setValue("b");

        // Going back sets the result code and data, which the test then hands to MainActivity by
        // hand.
        prefs.onBackPressed();
        int resultCode = shadowOf(prefs).getResultCode();
        Intent data = shadowOf(prefs).getResultIntent();
        screen.pause().stop().destroy();
        assertEquals(AppPreferences.RESULT_CALLBACK, resultCode);
        JSONObject values = new JSONObject(data.getStringExtra("callbackString"));
        // The callback string holds all three keys of the screen with their current values.
        assertEquals(3, values.length());
        assertEquals("example.com", values.get("host"));
        assertEquals(true, values.get("secure"));
        assertEquals("b", values.get("mode"));

        // Draining the queue first leaves only the messages caused by the result below.
        app.bridgeMessages();
        // Delivering the result to MainActivity lets Cordova pass it to the plugin, which answers
        // the kept callback.
        shadowOf(app.activity).receiveResult(started.intent, resultCode, data);
        String sent = app.bridgeMessages();
        // In Cordova's encoding, S marks success, 0 means the callback is not kept, the OK status
        // ordinal follows, then the callback id, and s starts a string payload.
        assertTrue(sent, sent.contains("S0" + PluginResult.Status.OK.ordinal() + " " + shown.getCallbackId() + " s{"));
        // The payload is a JSON string, so its quotes may appear escaped; either form is accepted.
        assertTrue(sent, sent.contains("\\\"mode\\\":\\\"b\\\"") || sent.contains("\"mode\":\"b\""));
    }

    @Test
    public void screenLeftWithoutResultAnswersAnError() throws Exception {
        app = new PluginHarness();
        app.enableBridge();
        app.exec("AppPreferences", "configurePreferencesScreen", SCREEN);
        PluginHarness.Results shown = app.exec("AppPreferences", "showPreferencesScreen", "[]");
        Intent started = shadowOf(app.activity).getNextStartedActivityForResult().intent;
        // Drained so that only the answer to the cancelled result is read below.
        app.bridgeMessages();
        // an activity that finishes without setting a result answers RESULT_CANCELED and no data
        shadowOf(app.activity).receiveResult(started, Activity.RESULT_CANCELED, null);
        String sent = app.bridgeMessages();
        assertNotNull(sent);
        // F marks a failure with ERROR status, and N a message with no payload.
        assertTrue(sent, sent.contains("F0" + PluginResult.Status.ERROR.ordinal() + " " + shown.getCallbackId() + " N"));
    }
}
