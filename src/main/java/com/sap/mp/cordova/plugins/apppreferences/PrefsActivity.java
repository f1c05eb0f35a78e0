/*
 * Turns the JSON that AppPreferences holds into preference widgets and collects their values on
 * Back. The data expected is shaped like
 * [{"preferences":[{"Header":[{"type","key","title","summary","defaultvalue"}, ...]}]}], where
 * list entries also have "listentries" and "listvalues". Each widget saves itself under its key,
 * so onBackPressed only reads shared preferences back.
 */
package com.sap.mp.cordova.plugins.apppreferences;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The preferences screen that AppPreferences.showPreferencesScreen starts: it shows the preferences that
 * configurePreferencesScreen handed over, one category per header, on the default shared preferences.
 * Back answers RESULT_CALLBACK with the shown values as a JSON object in "callbackString"; without usable
 * preferences it finishes at once with RESULT_CANCELED and the reason in "errorInfo".
 */
public class PrefsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            JSONArray uiData = AppPreferences.getPreferencesUIData();
            if (uiData == null) {
                // Thrown as a JSONException so that a missing configuration takes the same cancel
                // path as malformed JSON.
                throw new JSONException("No preferences configured");
            }
            // Only the first element of uiData is read; an empty array or a missing "preferences"
            // key throws JSONException and cancels.
            buildScreen(uiData.getJSONObject(0).getJSONArray("preferences"));
        } catch (JSONException ex) {
            // finish ends the activity even when buildScreen threw after part of the screen was
            // built.
            setResult(Activity.RESULT_CANCELED, new Intent().putExtra("errorInfo", ex.toString()));
            finish();
        }
    }

    @SuppressWarnings("deprecation")
    private void buildScreen(JSONArray categories) throws JSONException {
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
        setPreferenceScreen(screen);
        for (int i = 0; i < categories.length(); i++) {
            JSONObject jObjCategory = categories.getJSONObject(i);
            // Only the first key of each category object is its header, as AppPreferences reads it.
            String headerName = jObjCategory.keys().next();
            PreferenceCategory category = new PreferenceCategory(this);
            category.setTitle(headerName);
            // Adding the category to the screen first gives it the PreferenceManager that its
            // children need when they are added below.
            screen.addPreference(category);

            JSONArray entries = jObjCategory.getJSONArray(headerName);
            for (int j = 0; j < entries.length(); j++) {
                JSONObject prefEntry = entries.getJSONObject(j);
                Preference preference;
                // The check ignores case, so "list" also gives a ListPreference; other entries are
                // chosen by their default value.
                if (prefEntry.getString("type").equalsIgnoreCase("List")) {
                    ListPreference list = new ListPreference(this);
                    list.setEntries(toStrings(prefEntry.getJSONArray("listentries")));
                    list.setEntryValues(toStrings(prefEntry.getJSONArray("listvalues")));
                    preference = list;
                } else if (prefEntry.get("defaultvalue") instanceof Boolean) {
                    // AppPreferences keeps booleans as booleans and every other value as a string
                    preference = new CheckBoxPreference(this);
                } else {
                    preference = new EditTextPreference(this);
                }
                // The key ties the widget to its shared-preferences entry, which onBackPressed
                // looks up; a missing key, title or summary throws.
                preference.setKey(prefEntry.getString("key"));
                preference.setTitle(prefEntry.getString("title"));
                preference.setSummary(prefEntry.getString("summary"));
                category.addPreference(preference);
            }
        }
    }

    /**
     * getString also converts non-string elements, such as numbers, to their text.
     */
    private static String[] toStrings(JSONArray array) throws JSONException {
        String[] strings = new String[array.length()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = array.getString(i);
        }
        return strings;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        JSONObject values = new JSONObject();
        try {
            // getAll includes keys that this screen does not show, and findPreference drops them:
            // stored {"a":true,"x":"1"} with only "a" on screen gives {"a":true}.
            for (Map.Entry<String, ?> entry : getPreferenceManager().getSharedPreferences().getAll().entrySet()) {
                if (findPreference(entry.getKey()) != null) {
                    values.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException ex) {
            // A failed put is only logged, and the values gathered so far are still returned.
            AppPreferences.clientLogger.logError(ex.toString());
        }
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives it.
        setResult(AppPreferences.RESULT_CALLBACK, new Intent().putExtra("callbackString", values.toString()));
        super.onBackPressed();
    }
}
