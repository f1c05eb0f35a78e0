package com.sap.mp.cordova.plugins.fioriclient;

import com.sap.mp.cordova.plugins.core.SMPBasePlugin;
import com.sap.smp.client.supportability.ClientLogger;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;

/**
 * The plugin registered as "FioriClient". Toolbar and SettingsExchange look it up by that name to learn
 * whether the app is one; the classes of this package log through its logger.
 */
public class FioriClient extends SMPBasePlugin {

	/**
	 * Also the name the logger is fetched under.
	 */
	static final String LOGGER_TAG = "FioriClient";

	/**
	 * Logger of this package; null until the plugin has been initialized.
	 */
	static ClientLogger logger;

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		// Replaced on every initialize. Code that runs before the first one finds null.
		logger = super.getLogger(LOGGER_TAG);
	}
}
