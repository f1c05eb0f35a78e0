/*
 * Reads config.xml preferences when the plugin starts, adds configured user agent text to both the
 * WebView and the Java http.agent property, and installs an SslErrorWebViewClient when the system
 * WebView engine is in use. Cordova then sends page lifecycle messages to onMessage. There they
 * show or hide a busy indicator, inject cordova.js into remote pages, and send SSL and load errors
 * to local error pages with query parameters. The injected script loads cordova.js through a dummy
 * path, which remapUri redirects to the bundled assets. The static pageHasFinished flag is shared
 * with SslErrorWebViewClient, which shows its certificate page only while the flag is false.
 */
package com.sap.mp.cordova.plugins.online;

import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.sap.mp.cordova.plugins.core.SMPBasePlugin;
import com.sap.smp.client.supportability.ClientLogger;

import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin that applies configured user agent additions, shows a busy indicator
 * while remote pages load and shows error pages when a page cannot be loaded.
 */

public class Online extends SMPBasePlugin
{
    /**
     * Path segment used as the src of the injected cordova.js; remapUri hard-codes its length of
     * 22 characters.
     */
    private static final String CORDOVA_DUMMY_PATH = ".online_cordova_plugin";
    private static final String SMP_SSL_ERROR_BAD_SERVER_CERTIFICATE = "smpSslErrorBadServerCertificate";
    static final String HOST_ERROR_PAGE = "file:///android_asset/www/CannotReachHost.html";
    static final String SSL_ERROR_PAGE = "file:///android_asset/www/CertificateErrorPage.html";

    /* Tag used to view the logconsole items from this subcomponent */
    static String LOGGER_TAG = "SMP_ONLINE";

    static ClientLogger clientLogger;
    private String _userAgentPrefix;
    private String _userAgentSuffix;
    /**
     * When false, page starts never show the indicator automatically, but the JavaScript actions
     * still work.
     */
    private boolean _useProgress = false;
    /**
     * Seconds before an automatically shown indicator hides itself; 0 means it stays until a page
     * finishes or fails.
     */
    private int _progessTimeout = 0;

    /**
     * Null until the first showBusyIndicator call; hideBusyIndicator relies on this to do nothing
     * before then.
     */
    private ProgressBar _progressBar;
    private Handler _progressMessageHandler;

    static volatile boolean pageHasFinished = false;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        // Runs first so the base plugin is set up before its logger is requested.
        super.initialize(cordova, webView);
        clientLogger = super.getLogger(LOGGER_TAG);
        boolean changeAgent = false;

        // Preferences come from parsing config.xml afresh through the activity.
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(cordova.getActivity());
        CordovaPreferences prefs = parser.getPreferences();

        // if useragent definitions are present, set them
        _userAgentPrefix = prefs.getString("useragentprefix", null);
        _userAgentSuffix = prefs.getString("useragentsuffix", null);

        // if we have useragent definitions, if we can, attach them.
        if(_userAgentPrefix != null || _userAgentSuffix != null)
        {
            // get webview useragent
            if(webView.getView() instanceof WebView) {
                WebView wv = (WebView) webView.getView();
                String uagent = wv.getSettings().getUserAgentString();

                // The contains check stops a repeated initialize from adding the prefix twice;
                // with prefix "X/1", "Mozilla/5.0" becomes "X/1 Mozilla/5.0" and a second run
                // leaves it as is.
                if (_userAgentPrefix != null && !uagent.contains(_userAgentPrefix)) {
                    uagent = _userAgentPrefix + " " + uagent;
                    changeAgent = true;
                }
                if (_userAgentSuffix != null && !uagent.contains(_userAgentSuffix)) {
                    uagent = uagent + " " + _userAgentSuffix;
                    changeAgent = true;
                }
                if (changeAgent) {
                    wv.getSettings().setUserAgentString(uagent);
                }
            }
            // get java useragent
            String agent = System.getProperty("http.agent","");
            // Reset so that a change to the WebView agent alone does not cause a write to the
            // property.
            changeAgent = false;
            if(_userAgentPrefix != null && !agent.contains(_userAgentPrefix))
            {
                agent = _userAgentPrefix + " " + agent;
                changeAgent = true;
            }
            if(_userAgentSuffix != null && !agent.contains(_userAgentSuffix))
            {
                agent = agent + " " + _userAgentSuffix;
                changeAgent = true;
            }
            if(changeAgent)
                System.setProperty("http.agent",agent);
        }

        _useProgress = prefs.getBoolean("usebusyindicator", false);
        _progessTimeout = prefs.getInteger("busyindicatortimeoutseconds", 0);

        // The SSL error client is installed only for the system engine; with any other engine no
        // client is set here.
        if(webView.getEngine() instanceof SystemWebViewEngine) {
            SystemWebViewEngine engine = (SystemWebViewEngine) webView.getEngine();
            ((SystemWebView) engine.getView()).setWebViewClient(new SslErrorWebViewClient(this, engine, clientLogger));
        }
    }

    @Override
    public boolean execute(String action, JSONArray data,
            CallbackContext callbackContext) throws JSONException
    {
        // showBusyIndicator(0) starts no timer, so the page must call hideBusyIndicator itself;
        // returning false for any other action tells Cordova the action is unknown.
        if ("showBusyIndicator".equals(action)) {
            showBusyIndicator(0);
            callbackContext.success();
            return true;
        } else if("hideBusyIndicator".equals(action)) {
            hideBusyIndicator();
            callbackContext.success();
            return true;
        }

        return false;
    }

    @Override
    /*
    Requests for resources under the dummy path are redirected to the local www assets.
    */
    public Uri remapUri(Uri uri) {
        // The result from the base class is kept unless the URI contains the dummy path.
        Uri base = super.remapUri(uri);

        String schemeSpecificPart = uri.getEncodedSchemeSpecificPart();
        if (schemeSpecificPart != null) {
            int start = schemeSpecificPart.indexOf(CORDOVA_DUMMY_PATH);
            if (start >= 0) {
                base = Uri.parse("file:///android_asset/www/" + schemeSpecificPart.substring(22 + start + 1));
            }
        }

        return base;
    }

    /**
     * Show the busy indicator, hiding it again after the given number of seconds if positive
     * @param seconds
     */
    private void showBusyIndicator(int seconds)
    {
        // The first call builds the bar and its handler and attaches the bar to the view; later
        // calls only make it visible again.
        if(_progressBar == null) {
            _progressBar = new ProgressBar(cordova.getActivity());

            // setScaleX and setScaleY exist only from API 11.
            if(Build.VERSION.SDK_INT >= 11) {
                _progressBar.setScaleX(0.4f);
                _progressBar.setScaleY(0.4f);
            }

            // The handler is bound to the main Looper, so any calling thread may create it. The
            // handler exists only to hide the bar when a delayed message arrives.
            _progressMessageHandler = new Handler(Looper.getMainLooper())
            {
                public void handleMessage(Message msg)
                {
                    hideBusyIndicator();
                }
            };

            // Views may be changed only on the UI thread; this runnable is queued before the one
            // below, so the bar is in the layout before it is made visible.
            cordova.getActivity().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    FrameLayout navbar = (FrameLayout) cordova.getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
                    navbar.addView(_progressBar);
                }
            });
        }

        // Copied into a final local so the anonymous Runnable can read it.
        final int timeout = seconds;
        cordova.getActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                _progressBar.setVisibility(View.VISIBLE);

                if (timeout > 0)
                {
                    // The delay is in milliseconds, so 5 seconds posts a message after 5000 ms,
                    // and handleMessage then hides the bar.
                    _progressMessageHandler.sendMessageDelayed(_progressMessageHandler.obtainMessage(), timeout * 1000);
                }
            }
        });
    }

    /**
     * Hide the busy indicator.
     */
    private void hideBusyIndicator()
    {
        // Does nothing until showBusyIndicator has created the bar.
        if (_progressBar != null)
        {
            cordova.getActivity().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    _progressBar.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    @Override
    public Object onMessage(String id, Object data)
    {
        Object retval = super.onMessage(id, data);

        if("onXWalkReady".equals(id)) {

            // try to tweak useragent on Crosswalk - the view class is not known at compile time,
            // so reflection is used to discover if the engine supports it
            Class<?> c = webView.getView().getClass();
            boolean changeAgent = false;
            String uagent;
            try {
                // Called through reflection on the Crosswalk view, with the same prefix and suffix
                // rule as in initialize; if a method is missing or fails, the error is logged and
                // the agent is left unchanged.
                uagent = (String) c.getMethod("getUserAgentString").invoke(webView.getView());

                if(_userAgentPrefix != null && !uagent.contains(_userAgentPrefix))
                {
                    uagent = _userAgentPrefix + " " + uagent;
                    changeAgent = true;
                }
                if(_userAgentSuffix != null && !uagent.contains(_userAgentSuffix))
                {
                    uagent = uagent + " " + _userAgentSuffix;
                    changeAgent = true;
                }
                if(changeAgent)
                    c.getMethod("setUserAgentString", new Class[]{String.class}).invoke(webView.getView(), uagent);
            } catch (NoSuchMethodException e) {
                clientLogger.logError("NoSuchMethodException while getting/setting useragent on Crosswalk: " + e.getLocalizedMessage());
            } catch (InvocationTargetException e) {
                clientLogger.logError("InvocationTargetException while getting/setting useragent on Crosswalk: " + e.getLocalizedMessage());
            } catch (IllegalAccessException e) {
                clientLogger.logError("IllegalAccessException while getting/setting useragent on Crosswalk: " + e.getLocalizedMessage());
            }

        }

        if("onPageStarted".equals(id))
        {
            // show busy indicator when we start to load a new http page
            if(data.toString().toLowerCase(Locale.US).startsWith("http"))
            {
                if (_useProgress) {
                    showBusyIndicator(_progessTimeout);
                }
            }
            // else hide the busy indicator when loading a local page
            else
                hideBusyIndicator();
        }
        else if("onPageFinished".equals(id))
        {
          if (data instanceof String && !((String) data).toLowerCase(Locale.getDefault()).startsWith("file:///")) {
            pageHasFinished = true;
          }

          hideBusyIndicator();

            // A "real" page has been loaded, inject cordova into the page so it works.
            String url = (String)data;
            // The script itself also checks that cordova is undefined, so a page that already has
            // it does not load it twice; its src points under the dummy path, which remapUri
            // serves from assets.
            if(url != null && !url.equals("about:blank") && (webView.getUrl() != null))
            {
                // current page is loaded
                webView.loadUrl("javascript:(function() {try{    if(window.location.href !== 'about:blank' && typeof cordova === 'undefined'){        var script = document.createElement('script');        script.type = 'text/javascript';        script.src = '" + Online.CORDOVA_DUMMY_PATH + "/cordova.js';        document.head.appendChild(script);    }} catch (err) {    console.log ('cordova injection error: ' + err.message);}})();");
            }
        }
        else {
            // If the server certificate was rejected, show the certificate error page
            if (SMP_SSL_ERROR_BAD_SERVER_CERTIFICATE.equals(id)) {
                // Expects a JSONObject with url, errorType and description; if url or description
                // is missing, a JSONException is logged and no page loads, but the indicator is
                // still hidden.
                try {
                    JSONObject error = (JSONObject)data;
                    String failingUrl = error.getString("url");
                    if (error.has("errorType") && error.getString("errorType") != null) {
                        String errorType = error.getString("errorType");
                        String certInfo = "not available";
                        String description = (error.getString("description") != null) ? error.getString("description") : "Server certificate failed validation.";
                        // For example, the description "Bad cert" becomes errorMessage=Bad%20cert,
                        // and cert is always "not available".
                        loadErrorScreen(SSL_ERROR_PAGE + "?errorMessage=" + Uri.encode(description) + "&failingUrl=" +
                                Uri.encode(failingUrl) + "&cert=" + Uri.encode(certInfo) + "&errorType=" + Uri.encode(errorType));
                    }
                } catch (JSONException e) {
                    clientLogger.logError("JSONExcaption during retrieving error data: " + e.getLocalizedMessage());
                    logStackTrace(clientLogger, e);
                }

                hideBusyIndicator();
            }
            // On other load errors, show the certificate or host error page depending on the error
            else if ("onReceivedError".equals(id)) {
                hideBusyIndicator();

                try {
                    JSONObject error = (JSONObject)data;
                    String failingUrl = error.getString("url");
                    // An errorType always selects the host error page; the errorCode branch runs
                    // only when no errorType is present.
                    if (error.has("errorType") && error.getString("errorType") != null) {
                        String errorType = error.getString("errorType");
                        loadErrorScreen(HOST_ERROR_PAGE + "?failingUrl=" + Uri.encode(failingUrl) +
                                "&errorType=" + Uri.encode(errorType));
                    } else if (error.has("errorCode")) {

                        String description = error.getString("description");
                        int errorType = error.getInt("errorCode");

                        final int ERROR_BAD_CERTIFICATE_CHINA = -11; // failed SSL handshake

                        clientLogger.logError("onReceivedError called with error code " + errorType + " and description: " + description);

                        // Code -11, or a description containing ERR_INSECURE_RESPONSE, leads to
                        // the certificate page without an errorType parameter; every other code
                        // leads to the host page.
                        if (errorType == ERROR_BAD_CERTIFICATE_CHINA || description.contains("ERR_INSECURE_RESPONSE"))
                        {
                            // Untrusted certificate, show our own error page window:
                            String certInfo = "not available";

                            String errorDescription = (description != null) ? description : "Server certificate failed validation.";
                            loadErrorScreen(SSL_ERROR_PAGE + "?errorMessage=" + Uri.encode(errorDescription) + "&failingUrl=" +
                                    Uri.encode(failingUrl) + "&cert=" + Uri.encode(certInfo));
                        }
                        else {
                            // General error, show our error page window:
                            loadErrorScreen(HOST_ERROR_PAGE + "?failingUrl=" + Uri.encode(failingUrl));
                        }
                    }
                } catch (JSONException e) {
                    clientLogger.logError("JSONExcaption during retrieving error data: " + e.getLocalizedMessage());
                    logStackTrace(clientLogger, e);
                }

                // Return the empty Object is needed to indicate that the error has been handled.
                return new Object();
            }
        }

        return retval;
    }

    /**
     * Loads the passed URL in the webview
     * @param url
     */
    private void loadErrorScreen(final String url) {
        // Runs on the UI thread, and stops the failing load before the error page replaces it.
        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                webView.stopLoading();
                clientLogger.logInfo(url);
                webView.loadUrl(url);
            }
        });
    }

    @Override
    public boolean onOverrideUrlLoading(String newUrl) {
        // Only the bare page URL matches, not the URLs with query strings that loadErrorScreen
        // builds; true tells Cordova not to load that URL.
        return newUrl != null && newUrl.equals(HOST_ERROR_PAGE);
    }
}
