/*
 * Calls the I18N plugin's getMessages through PluginHarness. It checks that the answer is one JSON
 * object keyed by each requested language code, holding the raw text of that language's messages
 * file. Malformed arguments surface as a JSONException thrown from exec, and an action the plugin
 * does not know is reported as unhandled.
 */
package com.sap.mp.cordova.plugins.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.sap.mp.cordova.PluginHarness;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class I18NTest {

    private PluginHarness app;

    @After
    public void close() {
        if (app != null) {
            app.close();
        }
    }

    @Test
    public void readsTheMessagesOfEachLanguage() throws Exception {
        app = new PluginHarness();
        // The arguments are an array of language codes followed by two strings. The result's keys
        // are exactly the requested codes, including the empty one.
        JSONObject messages = new JSONObject(app.exec("I18N", "getMessages", "[[\"de\",\"fr\",\"\"],\"i18n\",\"messages\"]")
                .get(0).getMessage());
        assertEquals("title=Hybride App\nloaded=Die nativen Plugins sind geladen.\n", messages.getString("de"));
        // a language without its file answers empty text; no language reads the base file
        assertEquals("", messages.getString("fr"));
        assertEquals("title=Hybrid App\nloaded=The native plugins are loaded.\n", messages.getString(""));
    }

    @Test
    public void badArgumentsAreRefused() throws Exception {
        app = new PluginHarness();
        // the bridge answers a JSONException from execute with JSON_EXCEPTION
        assertThrows(JSONException.class, () -> app.exec("I18N", "getMessages", "[\"de\",\"i18n\",\"messages\"]"));
        // The third argument is missing.
        assertThrows(JSONException.class, () -> app.exec("I18N", "getMessages", "[[\"de\"],\"i18n\"]"));
        // getLanguages is not an action of this plugin, so execute returns false.
        assertFalse(app.exec("I18N", "getLanguages", "[]").handled);
    }
}
