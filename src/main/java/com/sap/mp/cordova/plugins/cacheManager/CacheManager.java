/*
 * Cordova plugin that serves web app resources from a dynamic cache and lets JavaScript clear,
 * toggle, refresh and reload that cache. initialize registers the plugin as listener of the shared
 * DynamicCacheManager and of the default shared preferences, where the application URL is kept
 * under fioriURL. JavaScript calls arrive in execute, which stores the latest callback context and
 * posts most work to the UI thread. remapUri then answers each WebView request from the cache when
 * it can. When the cache manager reports eviction through evictAll, a cacheinvalidated event goes
 * back over the stored callback and both caches are cleared.
 */
package com.sap.mp.cordova.plugins.cacheManager;

import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.sap.kapsel.browser.cache.CacheListener;
import com.sap.kapsel.browser.cache.DynamicCacheManager;
import com.sap.mp.cordova.plugins.core.SMPBasePlugin;
import com.sap.smp.client.supportability.ClientLogger;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheManager extends SMPBasePlugin implements CacheListener, SharedPreferences.OnSharedPreferenceChangeListener
{

	private static ClientLogger clientLogger = null;
	/**
	 * Only gates checkForUpdates; stays true until JavaScript turns it off.
	 */
	private boolean _lifecycleManagementEnabled = true;
	/**
	 * When false, remapUri skips cache lookups and returns the parent plugin's mapping.
	 */
	private boolean _cacheEnabled = true;
	private DynamicCacheManager _cacheManager;
	private SharedPreferences _sharedPreferences;
	private String _applicationUrl;
	/**
	 * Last callback passed to execute; cacheinvalidated events are sent over it, so they reach
	 * whichever JavaScript call came last.
	 */
	private CallbackContext _currentCallbackContext;
	/**
	 * Computed once in initialize; remapUri rewrites authproxy schemes only when it is true.
	 */
	private boolean mIsAuthProxyPresent;
	
	
	@Override
	public void initialize(CordovaInterface cordova, final CordovaWebView webView) {
		// Must run first, because super.initialize sets up the log manager that getLogger uses
		// below.
		super.initialize(cordova, webView);
		
		// Initialize the logger for this plugin
		clientLogger = super.getLogger("SMP_CACHE_MANAGER");
		
		// Obtain instance of cache manager
		_cacheManager = DynamicCacheManager.getInstance();
		// The cache manager has to be initialized before setApplicationUrl below passes it the
		// URL.
		_cacheManager.init(cordova.getActivity());
		_cacheManager.setCacheListener(this);
		
		// Add shared preferences to obtain settings and be notified of changes
		_sharedPreferences = PreferenceManager.getDefaultSharedPreferences(cordova.getActivity().getApplicationContext());
		_sharedPreferences.registerOnSharedPreferenceChangeListener(this);
		// A URL stored by an earlier run is restored here; an empty value leaves the application
		// URL unset.
		String fioriUrl = _sharedPreferences.getString("fioriURL", "");
		if ( fioriUrl.length() > 0)
		{
			setApplicationUrl(fioriUrl);
		}
		
		// Clear the history
		cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
           	    webView.clearHistory();
            }
        });

		mIsAuthProxyPresent = this.webView.getPluginManager().getPlugin("AuthProxy") != null;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// Only changes to the default preferences are acted on; for ClearBrowserCache any
		// non-blank value, whatever it says, clears the cache.
		if ((sharedPreferences == _sharedPreferences) &&
		    ("fioriURL".equals(key)))
		{
			setApplicationUrl(sharedPreferences.getString(key, ""));
		}
		else if ((sharedPreferences == _sharedPreferences) && 
				("ClearBrowserCache".equals(key)) &&
				(!(sharedPreferences.getAll().get(key).toString().trim().isEmpty())))
		{
			clientLogger.logDebug("clearCache called");
			clearCache();
		}
	}

	@Override
	public boolean execute(String action, final JSONArray args, CallbackContext callbackContext) throws JSONException
	{
		// Every call replaces the stored callback, including calls for unknown actions.
		setCurrentCallbackContext(callbackContext);

		// Returning true tells Cordova the action was handled; none of these branches sends a
		// direct result, and an unknown action returns false.
		if ("clearCache".equals(action))
		{
			clientLogger.logDebug("clearCache called");
			cordova.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run() {
					clearCache();
				}
			});
			return true;
		}

		else if ("enableSAPUI5LifecycleManagement".equals(action))
		{
			clientLogger.logDebug("enableSAPUI5LifecycleManagement called");
			// A missing or non-boolean argument keeps the default of true.
			_lifecycleManagementEnabled = args.optBoolean(0, true);
			return true;
		}

		else if ("setUrl".equals(action)) {
			cordova.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run() {
					try {
						setApplicationUrl(args.getString(0));
					} catch (JSONException e) {
						clientLogger.logDebug("Exception getting application URL from args.", e);
						logStackTrace(clientLogger, e);
					}
				}});
			return true;
		}

		else if ("checkForUpdates".equals(action))
		{
			clientLogger.logDebug("checkForUpdates called");
			// Without an application URL, or with lifecycle management off, the call is
			// acknowledged but does nothing.
			if (_applicationUrl != null && _applicationUrl.length() > 0 && _lifecycleManagementEnabled)
			{
				cordova.getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run() {
						String currentUrl = webView.getUrl();
						// Clean query parameters & hash fragment in url
						if (currentUrl != null) {
							currentUrl = currentUrl.split("\\?")[0].split("#")[0];
						}
						// Check whether the scheme-less part of currentUrl is contained in _applicationUrl
						if (currentUrl != null && schemeLessPart(_applicationUrl).indexOf(schemeLessPart(currentUrl)) >= 0)
						{
							_cacheManager.checkCacheInvalidation();
						}
					}});
			}
			return true;
		}

		else if ("enableCache".equals(action))
		{
			clientLogger.logDebug("enableCache called");
			// Unlike the lifecycle flag, this uses getBoolean, so a missing argument throws
			// JSONException out of execute.
			_cacheEnabled = args.getBoolean(0);
			return true;
		}
		else if ("reloadApplication".equals(action))
		{
			clientLogger.logDebug("reloadApplication called");
			cordova.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run() {
					reloadApplication(true);
				}
			});
			return true;
		}
		return false;
	}

	@Override
	public void onPause(boolean multitasking)
	{
	}

	@Override
	public void onResume(boolean multitasking)
	{
	}

	@Override
	public void onReset()
	{
	}

	private void clearCache()
	{
		// Clears both the dynamic cache and the WebView's own cache.
		_cacheManager.clearCache();
		webView.clearCache(true);
		clientLogger.logDebug("Browser Cache cleared successfully");
	}

	private void setCurrentCallbackContext(CallbackContext callbackContext)
	{
		_currentCallbackContext = callbackContext;
	}

	private CallbackContext getCurrentCallbackContext()
	{
		return _currentCallbackContext;
	}

	private String getApplicationUrl()
	{
		return _applicationUrl;
	}

	private static String schemeLessPart(String url)
	{
		String[] parts = url.split(":");
		return parts.length > 1 ? parts[1] : (parts.length == 1 ? parts[0] : "");
	}

	private void setApplicationUrl(String url)
	{
		_applicationUrl = url;
		// The listener is removed while fioriURL is written, so this write does not call back into
		// onSharedPreferenceChanged and set the URL again.
		_sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
		
		SharedPreferences.Editor editor = _sharedPreferences.edit();
		editor.putString("fioriURL", _applicationUrl);

		editor.apply();
		_sharedPreferences.registerOnSharedPreferenceChangeListener(this);
		clientLogger.logDebug("Setting the application URL to " + _applicationUrl);
		_cacheManager.setApplicationUrl(_applicationUrl);
	}

	@Override
	public Uri remapUri(Uri uri)
	{
		Uri actualUri = null;
		// Attempt to obtain the actual URI from a parent plugin, if one exists.
		actualUri = super.remapUri(uri);
		
		// An authproxy-prefixed scheme such as authproxyhttps is turned back into https before the
		// cache lookup.
		boolean isAuthProxyURL = uri.getScheme().startsWith("authproxy");
		if(mIsAuthProxyPresent && isAuthProxyURL) {
			if (actualUri != null) {
				uri = actualUri;
			}
			String scheme = uri.getScheme().replaceFirst("authproxy", "").trim();
			uri = uri.buildUpon().scheme(scheme).build();
		}

		// If caching is enabled, check to see if the item has been cached.  If it has, return the file URI
		if (_cacheEnabled && uri != null && _cacheManager != null && _cacheManager.getApplicationUrl() != null) {
			clientLogger.logDebug("Checking for cached file.");
			Uri cached = _cacheManager.getCachedFile(uri.toString());
			if (cached != null)
			{
				// Return the file URI to the cached item
				clientLogger.logDebug("Loading from cache: " + uri.toString());
				return cached;
			}
			else
			{
				clientLogger.logDebug("Loading from server: " + uri.toString());
				return actualUri;
			}
		} else {
			clientLogger.logDebug("Bypassing cache manager because URI or application url was null.");
			if (null != actualUri)
				clientLogger.logDebug("Loading from server: " + actualUri.toString());
			return actualUri;
		}
	}

	private void sendJSEvent(CallbackContext callbackContext, String eventType)
	{
		sendJSEvent(callbackContext, eventType, new JSONObject());
	}

	private void sendJSEvent(CallbackContext callbackContext, String eventType, JSONObject json)
	{
		PluginResult result = null;
		try
		{
			json.put("type", eventType);

			result = new PluginResult(PluginResult.Status.OK, json);
			// Keeping the callback lets the same JavaScript callback receive later events.
			result.setKeepCallback(true);

			if(callbackContext != null)
			{
				callbackContext.sendPluginResult(result);
			}
		}
		catch(JSONException ex)
		{
			clientLogger.logDebug("Unexpected JSON exception sending JS event.");
		}
	}

	private void reloadApplication(boolean reloadFull)
	{
		// A full reload stops the page and clears the caches, history and cookies before loading
		// the application URL again.
		if (reloadFull) {
			webView.stopLoading();
			clearCache();
			webView.clearHistory();
			webView.getCookieManager().clearCookies();
		}
		webView.loadUrl(this.getApplicationUrl());
	}

	@Override
	public void evictAll()
	{
		// The event goes out on a background thread while clearing runs on the UI thread, so their
		// order is not fixed.
		cordova.getThreadPool().execute(new Runnable()
		{
			@Override
			public void run() {
				sendJSEvent(getCurrentCallbackContext(), "cacheinvalidated");
			}});

		cordova.getActivity().runOnUiThread(new Runnable()
		{
      @Override
      public void run() {
			clearCache();
      }});
	}

	@Override
	public void onDestroy()
	{

	}
}
