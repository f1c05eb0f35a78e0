/*
 * Base class for the plugins that sets up shared logging, a one-time WebView text zoom and the
 * authentication configuration. initialize must run before getLogger, since the log manager is
 * built from the application context it stores. The log manager and the zoom flag are static, so
 * all plugin instances in the process share them.
 */
package com.sap.mp.cordova.plugins.core;

import android.content.Context;
import android.webkit.WebView;

import com.sap.smp.client.httpc.IManagerConfigurator;
import com.sap.smp.client.httpc.authflows.CommonAuthFlowsConfigurator;
import com.sap.smp.client.supportability.ClientLogDestination;
import com.sap.smp.client.supportability.ClientLogManager;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.lang.reflect.InvocationTargetException;
import java.util.EnumSet;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;

public class SMPBasePlugin extends CordovaPlugin {
	private final static String LOG_TAG = "SMPBasePlugin";

	protected static ClientLogManager logManager;
	/**
	 * Runs once when the class is loaded, before any plugin instance is created.
	 */
	static
	{
		PRNGFixes.apply();
	}

	private Context appContext;
	@Override
	public void initialize(CordovaInterface cordova, final CordovaWebView webView)
	{
		super.initialize(cordova, webView);
		appContext = cordova.getActivity().getApplicationContext();
		logManager = Supportability.getInstance().getClientLogManager(appContext);
		
		// Only the first plugin initialized sets the zoom; Crosswalk is skipped because its view
		// is not an Android WebView, and the setting is applied on the UI thread.
		if (!zoomSet) {
			if (!Common.crosswalkInUse(webView)) {
				cordova.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((WebView) webView.getView()).getSettings().setTextZoom(100);
					}
				});
			}
			zoomSet = true;
		}
	}

	private static boolean zoomSet = false;

	protected ClientLogger getLogger(String category)
	{
		if (logManager == null)
		{
			logManager = Supportability.getInstance().getClientLogManager(appContext);
		}
		// Each call routes that category to both the file system and the console.
		logManager.setLogDestination(EnumSet.of(ClientLogDestination.FILESYSTEM, ClientLogDestination.CONSOLE), category);
		return logManager.getLogger(category);
	}

	public static void logStackTrace(ClientLogger clientLogger, Exception err) {
		// Logs the exception class and message, then each stack frame as a separate error.
		clientLogger.logError(err.getClass().getName() + ": " + err.getLocalizedMessage());
		StackTraceElement[] elements = err.getStackTrace();
		for (int i=0; i<elements.length; i++) {
			clientLogger.logError(elements[i].toString());
		}
	}

	/**
	 * getConversationManagerConfigurator
	 *
	 * Retrieves a ConversationManagerConfigurator object from the AuthProxy plugin if present,
	 * otherwise returns the common authentication flows configurator.
	 *
	 * @return the ConversationManagerConfigurator object
	 */
	public IManagerConfigurator getConversationManagerConfigurator()
	{
		CordovaPlugin authProxyPlugin = webView.getPluginManager().getPlugin("AuthProxy");

		// Obtain a ConversationManagerConfigurator from the AuthProxy plugin, if present.
		if ( authProxyPlugin != null) {
			try {
				// Called through reflection, so AuthProxy only needs a public method of this name;
				// any reflection failure is logged and the common flow below is used instead.
				return (IManagerConfigurator) authProxyPlugin.getClass().getMethod("getAuthProxyManagerConfigurator").invoke(authProxyPlugin);
			} catch (NoSuchMethodException e) {
				LOG.e(LOG_TAG, e.getMessage(), e);
			} catch (IllegalAccessException e) {
				LOG.e(LOG_TAG, e.getMessage(), e);
			} catch (InvocationTargetException e) {
				LOG.e(LOG_TAG, e.getMessage(), e);
			}
		}

		// No Authenticating plugin found. Using the Common authentication flow
		return new CommonAuthFlowsConfigurator(cordova.getActivity());
	}
}
