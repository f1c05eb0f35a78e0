/*
 * Connects Cordova JavaScript actions to the host activity's default SharedPreferences. execute
 * fetches the preferences handle again on every call and then hands the action to a private
 * handler by name. The handlers read values, write them through setPreference, open PrefsActivity
 * or check a preferences-screen description. showPreferencesScreen saves the callback id in those
 * same preferences, so onActivityResult can answer that callback through the web view once the
 * activity returns. The handle, the logger and the last screen description are static and shared
 * by every instance and by the package.
 */
package com.sap.mp.cordova.plugins.apppreferences;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sap.mp.cordova.plugins.core.SMPBasePlugin;
import com.sap.smp.client.supportability.ClientLogger;

import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin that reads and writes the app's shared preferences and shows the preferences screen.
 */
public class AppPreferences extends SMPBasePlugin {


    static final String TAG = "SMP_APPPREFERENCE";
    static final String LOGGER_TAG = "SMP_APPPREFERENCES";
    /**
     * Result codes that onActivityResult handles for the preferences activity; code 1 is matched
     * as a literal and answered with "reset".
     */
    static final int RESULT_PAUSED = 2;
    static final int RESULT_CALLBACK = 3;
    static final int RESULT_SCREEN_SHARE = 4;

    /**
     * Request code given to startActivityForResult and checked in onActivityResult, so results
     * from other activities are ignored.
     */
    private static final int SHOW_PREFERENCEACTIVITY_INTENT = 5123;

    /**
     * Set only by execute and onActivityResult, so it stays null until one of them has run; the
     * handlers rely on execute setting it first.
     */
    static SharedPreferences sharedPrefs;
    static ClientLogger clientLogger;
    /**
     * Keeps the whole argument array from the last configurePreferencesScreen call, even if
     * checking it failed; null before the first call.
     */
    private static JSONArray preferenceUiData = null;


    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // Stored in a static field so that every handler and setPreference log through the same
        // logger.
        clientLogger = super.getLogger(LOGGER_TAG);
    }

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {

        // Fetched on every call, so each handler works on the preferences of the activity that is
        // current now.
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(cordova.getActivity());

        if (action.equals("getPreferenceValue")) {
            getPreferenceValue(data, callbackContext);
            return true;
        }
        if (action.equals("getPreferenceValues")) {
            getPreferenceValues(data, callbackContext);
            return true;
        }
        if (action.equals("setPreferenceValue")) {
            setPreferenceValue(data, callbackContext);
            return true;
        }
        if (action.equals("setPreferenceValues")) {
            setPreferenceValues(data, callbackContext);
            return true;
        }
        if (action.equals("showPreferencesScreen")) {
            showPreferencesScreen(data, callbackContext);
            return true;
        }
        if (action.equals("configurePreferencesScreen")) {
            configurePreferencesScreen(data, callbackContext);
            return true;
        }
        // Returning false tells Cordova that this plugin did not handle the action.
        clientLogger.logDebug("Unrecognized action: " + action);
        return false;
    }

    /**
     * Replies with a Boolean for stored booleans and with toString() for any other stored type. An
     * absent key gives an OK result with no payload, and a missing args[0] gives an ERROR carrying
     * the exception text.
     */
    private void getPreferenceValue(JSONArray args, CallbackContext callbackContext) {
        String key = null;
        try {
            clientLogger.logDebug("getPreferenceValue() called");
            key = args.getString(0);
            if (sharedPrefs.contains(key)) {
                Map<String, ?> all = sharedPrefs.getAll();
                Object obj = all.get(key);
                Boolean valueIsBoolean = (obj instanceof Boolean);
                if (valueIsBoolean) {
                    Boolean value = (Boolean)obj;
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, value);
                    callbackContext.sendPluginResult(pluginResult);
                } else {
                    String value = obj.toString();
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, value);
                    callbackContext.sendPluginResult(pluginResult);
                }
            } else {
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
                callbackContext.sendPluginResult(pluginResult);
            }
        } catch (JSONException ex) {
            logStackTrace(clientLogger, ex);
            clientLogger.logError(ex.toString());
            PluginResult resultval = new PluginResult(PluginResult.Status.ERROR, ex.toString());
            callbackContext.sendPluginResult(resultval);
        };
    }

    /**
     * args[0] is an array of keys, and the reply is one object holding only the keys that exist.
     * Strings that begin with "{" are parsed, so a stored "{\"a\":1}" comes back as the nested
     * object {"a":1}. If such a string does not parse, the whole call replies ERROR.
     */
    private void getPreferenceValues(JSONArray args, CallbackContext callbackContext) {

        JSONArray keys = null;
        String key = null;
        try {
            clientLogger.logDebug("getPreferenceValue() called");
            keys = args.getJSONArray(0);
            JSONObject jsonObject = new JSONObject();

            for (int i = 0; i < keys.length(); i++) {
                key = keys.getString(i);
                if (sharedPrefs.contains(key)) {
                    Map<String, ?> all = sharedPrefs.getAll();
                    Object obj = all.get(key);

                    boolean valueIsString = (obj instanceof String);
                    if (valueIsString) {
                        // Check if string is a JSON object.
                        String stringVal = (String)obj;
                        if (stringVal.startsWith("{")) {
                            JSONObject jsonVal = new JSONObject(stringVal);
                            jsonObject.put(key, jsonVal);
                        } else {
                            jsonObject.put(key, stringVal);
                        }
                    } else {
                        jsonObject.put(key, obj);
                    }
                }
            }

            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonObject);
            callbackContext.sendPluginResult(pluginResult);

        } catch (JSONException ex) {
            logStackTrace(clientLogger, ex);
            clientLogger.logError(ex.toString());
            PluginResult resultval = new PluginResult(PluginResult.Status.ERROR, ex.toString());
            callbackContext.sendPluginResult(resultval);
        };
    }

    /**
     * args[0] is the key and args[1] any JSON value. A JSON object is stored as its text through
     * setPreference, which is why getPreferenceValues parses strings that start with "{". On
     * success the reply echoes "key: k,  value: v".
     */
    private void setPreferenceValue(JSONArray args, CallbackContext callbackContext) {
        String key = null;
        Object value = null;
        try {
            key = args.getString(0);
            value = args.get(1);
            setPreference(key, value);
            String message = "key: " + key + ",  value: " + value;
            PluginResult result = new PluginResult(PluginResult.Status.OK, message);
            callbackContext.sendPluginResult(result);
        } catch (JSONException ex) {
            logStackTrace(clientLogger, ex);
            clientLogger.logError(ex.toString());
            PluginResult resultval = new PluginResult(PluginResult.Status.ERROR, ex.toString());
            callbackContext.sendPluginResult(resultval);
        }
    }

    /**
     * args[0] must be an object of key/value pairs. If it is not, nothing is written and ERROR is
     * returned. Each pair is written by its own setPreference call.
     */
    private void setPreferenceValues(JSONArray args, CallbackContext callbackContext) {
        try {
            // Parse the received key value pairs and write them to the shared preferences
            JSONObject jsonPreferences = args.getJSONObject(0);
            Iterator<String> iter = jsonPreferences.keys();

            while (iter.hasNext()) {
                String key = iter.next();
                Object value = jsonPreferences.get(key);

                setPreference(key, value);
            }

            PluginResult result = new PluginResult(PluginResult.Status.OK);
            callbackContext.sendPluginResult(result);

        } catch (JSONException ex) {
            logStackTrace(clientLogger, ex);
            clientLogger.logError(ex.toString());
            PluginResult resultval = new PluginResult(PluginResult.Status.ERROR, ex.toString());
            callbackContext.sendPluginResult(resultval);
        }
    }

    /**
     * Booleans go through putBoolean, and anything else through String.valueOf. So the number 5 is
     * stored as "5", and both JSONObject.NULL and null are stored as "null". apply() updates the
     * in-memory copy at once and writes to disk in the background, so later reads in this process
     * see the new value.
     */
    private void setPreference(String key, Object value) {
        // Write the values to the shared preferences
        SharedPreferences.Editor editor = sharedPrefs.edit();

        // Booleans are stored as booleans, everything else as strings
        Boolean valIsBool = value instanceof Boolean;
        if (valIsBool) {
            editor.putBoolean(key, (Boolean)value);
        } else {
            editor.putString(key, String.valueOf(value));
        }

        editor.apply();

        clientLogger.logDebug("Set: key: " + key + ",  value: " + value);
    }

    private void showPreferencesScreen(JSONArray args, CallbackContext callbackContext) {
        try {
            clientLogger.logDebug("showPreferencesScreen() called");
            // The activity class is looked up by name; if it cannot be loaded, the catch below
            // sends ERROR straight away.
            Class prefActClass = Class.forName("com.sap.mp.cordova.plugins.apppreferences.PrefsActivity");
            Intent prefIntent = new Intent(cordova.getActivity(), prefActClass);
            // REORDER_TO_FRONT brings an instance that is already running to the front instead of
            // starting a second one.
            prefIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            SharedPreferences.Editor editor = sharedPrefs.edit();
            // Saved before the launch so onActivityResult can find the callback id when the result
            // arrives.
            editor.putString("callbackId", callbackContext.getCallbackId());
            editor.apply();

            // Start the preference activity
            cordova.startActivityForResult(this,  prefIntent, SHOW_PREFERENCEACTIVITY_INTENT);

        } catch (ClassNotFoundException ex) {
            logStackTrace(clientLogger, ex);
            clientLogger.logError(ex.toString());
            PluginResult resultval = new PluginResult(PluginResult.Status.ERROR, ex.toString());
            callbackContext.sendPluginResult(resultval);
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Each branch loads the preferences again and sends one final result (keepCallback false)
        // to the saved callbackId, or to "" if none was saved. Activity.RESULT_OK (-1) matches
        // none of the specific codes, so it reaches the last branch and gets an empty OK.
        if (requestCode == SHOW_PREFERENCEACTIVITY_INTENT) {
            if ((resultCode == Activity.RESULT_CANCELED) || (resultCode == RESULT_PAUSED)) {
                sharedPrefs = PreferenceManager.getDefaultSharedPreferences(cordova.getActivity());
                // The errorInfo extra is optional; with no intent the ERROR result has a null
                // message.
                String errorInfo = (intent != null) ? intent.getStringExtra("errorInfo") : null;
                PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, errorInfo);
                pluginResult.setKeepCallback(false);
                webView.sendPluginResult(pluginResult, sharedPrefs.getString("callbackId", ""));
            } else if (resultCode == 1) {
                sharedPrefs = PreferenceManager.getDefaultSharedPreferences(cordova.getActivity());
                String message = "reset";
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, message);
                pluginResult.setKeepCallback(false);
                webView.sendPluginResult(pluginResult, sharedPrefs.getString("callbackId", ""));
            } else if (resultCode == RESULT_CALLBACK) {
                sharedPrefs = PreferenceManager.getDefaultSharedPreferences(cordova.getActivity());
                String message = intent.getStringExtra("callbackString");
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, message);
                pluginResult.setKeepCallback(false);
                webView.sendPluginResult(pluginResult, sharedPrefs.getString("callbackId", ""));
            }  else if (resultCode == RESULT_SCREEN_SHARE) {
                sharedPrefs = PreferenceManager.getDefaultSharedPreferences(cordova.getActivity());
                //toggle setting
                Boolean isScreenPreventingShare = (Boolean) webView.getPluginManager().postMessage("isPrivacyScreenEnabled", null);
                if (isScreenPreventingShare != null) {
                    webView.getPluginManager().postMessage("setPrivacyScreenEnabled", ! isScreenPreventingShare);
                }
                String message = intent.getStringExtra("callbackString");
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, message);
                pluginResult.setKeepCallback(false);
                webView.sendPluginResult(pluginResult, sharedPrefs.getString("callbackId", ""));
            } else {
                sharedPrefs = PreferenceManager.getDefaultSharedPreferences(cordova.getActivity());
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
                pluginResult.setKeepCallback(false);
                webView.sendPluginResult(pluginResult, sharedPrefs.getString("callbackId", ""));
                clientLogger.logDebug("Pref activity result code: " + resultCode);
            }
        }
    }

    /**
     * Checks the shape of args[0]: webapppath and validationfunction strings, plus a preferences
     * array of category objects. Each category maps a header name to an array of entries with
     * type, title, summary, key and defaultvalue, and List entries also need listentries and
     * listvalues arrays. The values read and then dropped exist only to raise JSONException when a
     * field is missing.
     */
    private void configurePreferencesScreen(JSONArray args, CallbackContext callbackContext) {
        preferenceUiData = args;
        try {
            JSONObject jObj = preferenceUiData.getJSONObject(0);
            jObj.getString("webapppath");
            jObj.getString("validationfunction");
            JSONArray jArrPrefs = jObj.getJSONArray("preferences");

            for (int i = 0; i < jArrPrefs.length(); i++) {
                JSONObject jObjCategory = jArrPrefs.getJSONObject(i);
                Iterator<String> iter = jObjCategory.keys();
                // Only the first key of each category object is read as its header; any other keys
                // are ignored.
                String headerName = iter.next();

                JSONArray jArrEntries = jObjCategory.getJSONArray(headerName);
                for (int j = 0; j < jArrEntries.length(); j++) {
                    JSONObject prefEntry = jArrEntries.getJSONObject(j);
                    String entrytype = prefEntry.getString("type");
                    prefEntry.getString("title");
                    prefEntry.getString("summary");
                    String entryKey = prefEntry.getString("key");
                    Object entryDefaultValue = prefEntry.get("defaultvalue");

                    // Write default values if no entry exists
                    if (! sharedPrefs.contains(entryKey)) {
                        setPreference(entryKey, entryDefaultValue);
                    }

                    // List entries must also provide their entries and values
                    if (entrytype.equalsIgnoreCase("List")) {
                        prefEntry.getJSONArray("listentries");
                        prefEntry.getJSONArray("listvalues");
                    }
                }
            }
        } catch (JSONException ex) {
            logStackTrace(clientLogger, ex);
            clientLogger.logError(ex.toString());
            PluginResult resultval = new PluginResult(PluginResult.Status.JSON_EXCEPTION, ex.toString());
            callbackContext.sendPluginResult(resultval);
        }

        // Replies with the argument array unchanged, which is also what getPreferencesUIData
        // returns.
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, preferenceUiData);
        callbackContext.sendPluginResult(pluginResult);
    }

    /**
     * Static so other classes in the package can read the last description without a plugin
     * instance; null until configurePreferencesScreen has run.
     */
    static JSONArray getPreferencesUIData() {
        return preferenceUiData;
    }
}
