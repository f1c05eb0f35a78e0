package com.sap.mp.cordova.plugins.i18n;

import com.sap.mp.cordova.plugins.core.SMPBasePlugin;
import com.sap.smp.client.supportability.ClientLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The native part of the SMP I18N Plugin.
 * <p> This class is responsible for all I18N Plugin logic in the native code. The methods that are supported by the plugin can be executed inside the
 * {@link #execute(String, org.json.JSONArray, CallbackContext)} method.
*/
public class I18N extends SMPBasePlugin {

	/**
	 * Logger tag for Supportability logging.
	 * This is a non-private static field to allow logging from other classes.
	 */
	static String LOGGER_TAG = "SMP_I18N";

	/**
	 * Internal client logger of the native Plugin. This is a non-private static field to allow logging from other classes.
	 */
	static ClientLogger clientLogger;

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		I18N.clientLogger = super.getLogger(LOGGER_TAG);
	}

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
      // args holds a language array, a folder path and a base file name; the reply maps each
      // language to its file text.
      if ("getMessages".equals(action)) {
        final JSONArray filesJson = args.getJSONArray(0);
        final String path = args.getString(1);
        final String fileName = args.getString(2);
        JSONObject filesContentJson = new JSONObject();

		int size = filesJson.length();
 		for (int i = 0; i < size; i++) {
            String language = filesJson.getString(i);
            String filePath = getFilePath(language, path, fileName);
			String fileContent = readPropertiesFile(filePath);
			// readPropertiesFile returns an empty string, not null, when a file is missing, so
			// every requested language appears in the result.
			if (fileContent != null) {
				filesContentJson.put(language, fileContent);
			}
		}
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, filesContentJson);
        callbackContext.sendPluginResult(pluginResult);
        return true;
      }
      return false;
    }

	private String getFilePath(String language, String path, String fileName) {
		if (language != null && language.length() > 0) {
			// For example path "i18n", fileName "messages", language "de" gives
			// "i18n/messages_de.properties"; an empty or null language gives
			// "i18n/messages.properties".
			return path + "/" + fileName + "_" + language + ".properties";
		}else{
			return path + "/" + fileName + ".properties";
		}
	}

	private String readPropertiesFile(String extractionPath) {
		StringBuilder text = new StringBuilder(1024);
		InputStream is = null;

		try {
			// App content lives under the "www" folder of the assets
			String path = "www/" + extractionPath;
			is = this.cordova.getActivity().getAssets().open(path);
			// Decoded with the device default charset, not a fixed one.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, Charset.defaultCharset()));
			String line;
			while ((line = reader.readLine()) != null) {
				text.append(line);
				// readLine drops line endings, so each line gets "\n" again; the result always
				// ends with a newline when non-empty.
				text.append("\n");
			}
		} catch (IOException e) {
			logStackTrace(clientLogger, e);
    	} finally {
      		if(is != null){
        		try {
          			is.close();
        		} catch (IOException e) {
          			logStackTrace(clientLogger, e);
        		}
      		}
    	}
		return text.toString();
	}
}
