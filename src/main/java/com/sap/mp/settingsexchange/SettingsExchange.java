/*
 * Lets a Cordova page feed security and connection settings to the native side, which other code
 * then checks to decide whether a plugin may run. A Fiori URL, a whitelist of hosts or host
 * patterns, and a module list are stored in static fields, so every instance and the static
 * helpers share them. isFeatureEnabled combines two checks under the whitelist lock: the page URL
 * must share the Fiori URL's host or match the whitelist, and the plugin must not appear in the
 * module list. On each finished page load, onMessage repeats the URL check, tells the web view
 * whether the bridge is allowed, and may show a toast.
 */
package com.sap.mp.settingsexchange;

import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.Toast;

import com.sap.mp.cordova.plugins.core.SMPBasePlugin;
import com.sap.smp.client.supportability.ClientLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsExchange extends SMPBasePlugin {
    static String LOGGER_TAG = "SMP_SETTINGS";
    public static ClientLogger clientLogger;
    private static HashMap mandatoryPlugins;
    private static JSONObject moduleList;
    private static CordovaActivity cordovaActivity;
    private static ArrayList<String> whiteListUris;
    /**
     * Guards whitelist writes in setWhiteList and whole permission checks in isFeatureEnabled;
     * onMessage's page-load check and the reset message run without it.
     */
    private static final Object lockWhitelistUrs = new Object();
    private static String m_FioriURL;
    private static String m_fioriURLScheme;
    private static String m_fioriURLHost;
    private static int m_fioriURLPort;
    private static boolean isFioriClient;

    /**
     * Holds the whole argument array from the last setConnectionInfo call; getConnectionInfo reads
     * only its first element.
     */
    private static JSONArray connectionInformation = null;

    /**
     * Set by a "*" whitelist entry and cleared only by the reset message; while true, every URL
     * passes the whitelist.
     */
    private static boolean isAllUrlAllowed;
    /**
     * Caps the warning toast across launches, because the count is kept in the default shared
     * preferences rather than in memory.
     */
    private static final int MAX_TOAST_TIMES = 3;
    private static SharedPreferences sharedPrefs = null;

    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        clientLogger = super.getLogger(LOGGER_TAG);
        cordovaActivity = (CordovaActivity) cordova.getActivity();

        isFioriClient = (webView.getPluginManager().getPlugin("FioriClient") != null);
    }

    /**
     * Every action named here returns true once its handler has replied; any other action goes to
     * the base plugin.
     */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equalsIgnoreCase("invalidateModuleList")) {
            invalidateModuleList(args, callbackContext);
            return true;
        } else if (action.equalsIgnoreCase("setFioriURL")) {
            setFioriURL(args, callbackContext);
        } else if (action.equalsIgnoreCase("setWhiteList")) {
            setWhiteList(args, callbackContext);
        }  else if (action.equalsIgnoreCase("getScreenSize")) {
            getScreenSize(callbackContext);
        } else if (action.equalsIgnoreCase("getConnectionInfo")) {
            getConnectionInfo(args, callbackContext);
        } else if (action.equalsIgnoreCase("setConnectionInfo")) {
            setConnectionInfo(args, callbackContext);
        } else {
            return super.execute(action, args, callbackContext);
        }
        return true;
    }

    public SettingsExchange() {
    }

    public void getConnectionInfo(JSONArray args, CallbackContext callbackContext) {
        if (connectionInformation != null) {
            try {
                callbackContext.success(connectionInformation.getJSONObject(0));
            } catch (JSONException e) {
                callbackContext.error(e.toString());
            }
        } else {
            // The callback gets an error when nothing has been stored yet, and also when the first
            // stored element is not a JSON object.
            callbackContext.error("{}");
        }
    }

    public void setConnectionInfo (JSONArray args, CallbackContext callbackContext) {
        connectionInformation = args;
        callbackContext.success();
    }

    /**
     * Gives the rounded-up diagonal in inches; for example 1080x1920 px at 400 dpi gives 2.7 by
     * 4.8 in, a diagonal of about 5.51, sent as "6.0".
     */
    public void getScreenSize(CallbackContext callbackContext) {
        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
        float width = dm.widthPixels / dm.xdpi;
        float height = dm.heightPixels / dm.ydpi;
        double diagonal = Math.ceil(Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2)));
        callbackContext.success(Double.toString(diagonal));
    }

    public static boolean compareUrls(String url1, String url2) {
        if (! url1.matches("^([a-zA-Z])+://(.+)")) {
            url1= "http://" + url1;          
        }
        if (!url2.matches("^([a-zA-Z])+://(.+)")) {
            url2= "http://" + url2;           
        }
        
        Uri u1 = Uri.parse(url1);
        Uri u2 = Uri.parse(url2);

        String host1 = null;
        String host2 = null;

        if (u1 != null) {
            host1 = u1.getHost();
        }
        if (u2 != null) {
            host2 = u2.getHost();
        }

        // Only hosts are compared, so ports, paths and schemes are ignored, and if either host
        // cannot be found the URLs count as equal.
        if (u1 != null && u2 != null && host1 != null && host2 != null) {
            return (0 == host1.compareToIgnoreCase(host2));
        }
        return true;
    }

    public Object onMessage(String id, Object data) {

        // The reset message clears whitelist entries and the "*" flag, but leaves the Fiori URL
        // and the module list in place.
        if (id.equals("smp-reset-data")) {
            if (whiteListUris != null) {
                whiteListUris.clear();
            }
            isAllUrlAllowed = false;
        }
        else if (id.equals("onPageFinished")) {

            // An empty plugin name keeps isUrlAllowed from logging a plugin-specific error for
            // this page-level check.
            boolean foundUrl = isUrlAllowed(webView.getUrl(), "");
            webView.postMessage("updateNoBridge", foundUrl);
            
            // The toast is shown only when the page is blocked and the Fiori client plugin was
            // found at initialize.
            if (!foundUrl && isFioriClient) {
                sharedPrefs = PreferenceManager.getDefaultSharedPreferences(cordova.getActivity());
                int toastTimes = sharedPrefs.getInt("toastTimes", 0);
                
                if (toastTimes < MAX_TOAST_TIMES) {
                    Toast t = Toast.makeText(getActivity(), cordova.getActivity().getString(R.string.toastMsg), Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.BOTTOM, 0, 100);
                    t.show();
                    // The count goes up only when a toast is actually shown, so after three toasts
                    // no more appear.
                    toastTimes++;            
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putInt("toastTimes", toastTimes);
                    editor.apply();
                }         
            }
     
        }
        return super.onMessage(id, data);
    }
     
    public void setWhiteList(JSONArray args, CallbackContext callbackContext) {
       synchronized(lockWhitelistUrs) {
            String Url = null;
            try {
                Url = args.getString(0);
            } catch (JSONException e) {
                callbackContext.error("White list enforcment failed with exception");
            }

            // The list is created on first use, so even a failed call leaves an empty list rather
            // than null.
            if (whiteListUris == null) {
                whiteListUris = new ArrayList<String>();
            }

            callbackContext.success();

            if (Url != null) {
                // "*" sets the allow-all flag and is never added to the list, so only the reset
                // message can turn it off.
                if (Url.equalsIgnoreCase("*")) {
                    isAllUrlAllowed = true;
                } else {
                    whiteListUris.add(Url);
                }
            }
       }       
    }
    
    public void setFioriURL (JSONArray args, CallbackContext callbackContext) {
        try {
            String url = args.getString(0);
            Uri uri = Uri.parse(url);

            m_FioriURL = url;
            m_fioriURLScheme = uri != null ? uri.getScheme() : null;
            m_fioriURLHost = uri != null ? uri.getHost() : null;
            // Uri.getPort returns -1 when the URL has no explicit port.
            int port = uri != null ? uri.getPort() : -1;
            // Without an explicit port, fall back to the scheme's default port
            if (-1 == port && m_fioriURLScheme != null) {
                // A scheme other than http or https with no port leaves m_fioriURLPort at its
                // previous value.
                if (0 == m_fioriURLScheme.compareToIgnoreCase("http")) {
                    m_fioriURLPort = 80;
                } else if (0 == m_fioriURLScheme.compareToIgnoreCase("https")) {
                    m_fioriURLPort = 443;
                }
            } else {
                m_fioriURLPort = port;
            }
        }
        catch (JSONException e) {
            clientLogger.logDebug("Invalid paramenter in seFioriURL");
        }
    }
    
    public static String getFioriURL() {
        return m_FioriURL;
    }
    
    public static String getFiroriURLScheme() {
        return m_fioriURLScheme; 
    }
    
    public static String getFioriURLHost() {
        return m_fioriURLHost;
    }
    
    public static int getFioriURLPort() {
        return m_fioriURLPort;
    }
    
    public static CordovaActivity getActivity() {
        return cordovaActivity;
    }
    
    /**
     * The map is built lazily on first call. The plugins named in it skip both the URL check and
     * module-list disabling in isFeatureEnabled.
     */
    public static HashMap getMandatoryPlugin() {
        if (mandatoryPlugins == null) {
            mandatoryPlugins = new HashMap();
            mandatoryPlugins.put("Logging", "Logging");
            mandatoryPlugins.put("toolbar", "toolbar");
            mandatoryPlugins.put("CoreAndroid", "CoreAndroid");
            mandatoryPlugins.put("Whitelist", "Whitelist");
            mandatoryPlugins.put("Device", "Device");
            mandatoryPlugins.put("File", "File");
        }
        return mandatoryPlugins;
    }

    public static boolean compareUrlWithRegEx(String url, String enforcedUrl) {
        
        Uri u1 = Uri.parse(url);        
        // Escape dots and turn a leading "*." into an optional subdomain group
        String tempRegex = enforcedUrl.replaceAll("\\.", "\\\\.");
        // "*.example.com" becomes "([^\.]*\.)?example\.com", which matches "example.com" and
        // "a.example.com" but not "a.b.example.com", because the optional group covers only one
        // label.
        String regex = tempRegex.replaceAll("\\*\\\\.", "([^\\\\.]*\\\\.)?");
        String longurl = null;
        int length = 0;

        if(u1 != null)
            longurl = u1.getHost();
        if(longurl != null)
            length = longurl.length();
        // A URL without a host never matches, and a pattern that fails to compile counts as no
        // match.
        if ((0 < length )) {
            Pattern pattern;
            try{
                pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
            }
            catch(PatternSyntaxException ex){
                return false;
            }
            Matcher matcher = pattern.matcher(longurl);
            // matches() tests the whole host, so the pattern needs no anchors.
            return matcher.matches();
        }
        return false;
    }
    
    private static boolean checkForWhitelist(String url) {
        boolean foundUrl = false;     
        if (isAllUrlAllowed) {
            return true;
        } else {
            if (whiteListUris != null) {
                int size = whiteListUris.size();
                for (int i = 0; i < size; i++) {
                    // Each entry is tried three ways in turn: exact URL text ignoring case, equal
                    // host, then host against the wildcard pattern. An entry whose host cannot be
                    // parsed passes the host test for any URL.
                    if (whiteListUris.get(i).equalsIgnoreCase(url)) {
                        foundUrl = true;
                        break;
                    } else if (compareUrls(url, whiteListUris.get(i))) {
                        foundUrl = true;
                        break;
                    } else if (compareUrlWithRegEx(url, whiteListUris.get(i))) {
                        foundUrl = true;
                        break;
                    }
                }
            }
        }
        return foundUrl;
    }

    private static boolean isUrlAllowed(String url, String pluginName) {
        
        // Allowed by default: a null URL, a URL without a scheme, a file URL, or no Fiori URL set
        // all leave this true.
        boolean foundUrl = true;   

        if (url != null) {
            Uri uri = Uri.parse(url);
            String scheme = uri != null ? uri.getScheme() : null;

            if (uri != null && scheme != null && scheme.compareToIgnoreCase("file") != 0) {
            
                String fioriURL = getFioriURL();
                if (fioriURL != null) {

                    // A URL on the Fiori host is allowed at once; any other host falls through to
                    // the whitelist.
                    if (!compareUrls(url, fioriURL)) {
                        if (!pluginName.equals("")) {
                            clientLogger.logError("plugin " + pluginName + " is disabled by fioriURL security policy");
                        }
                        foundUrl = checkForWhitelist(url);
                    }
                }                
            }   
        }
        return foundUrl;
    }

    public static boolean isFeatureEnabled(String pluginName, String url) {
        synchronized(lockWhitelistUrs) {
            boolean isURLAllowed = true;
            boolean isFeatAllow = true;

            // The URL check runs before the module-list check, so a blocked URL is logged even
            // when the plugin is disabled anyway.
            if (!getMandatoryPlugin().containsKey(pluginName)) {
                isURLAllowed = isUrlAllowed(url, pluginName);
            }

            // A plugin listed in the module list is disabled; a missing entry throws and leaves it enabled
            try {
                if (!getMandatoryPlugin().containsKey(pluginName) && moduleList != null && moduleList.get(pluginName) != null ) {
                    isFeatAllow = false;
                }
            } catch(JSONException e) { isFeatAllow = true; }


            if (isFeatAllow) {
                clientLogger.logDebug("For plugin [" + pluginName + "] The feature is enabled");
            } else {
                clientLogger.logDebug("For plugin [" + pluginName + "] The feature is disabled");
            }

            if (isURLAllowed) {
                clientLogger.logDebug("For plugin [" + pluginName + "] The Url is enabled");
            } else {
                clientLogger.logDebug("For plugin [" + pluginName + "] The Url is disabled");
            }

            return isFeatAllow && isURLAllowed;
        }
    }

    /**
     * The argument is JSON text mapping each key to an array of module-name strings. Each string
     * may hold several comma-separated names, and every name is set to null in the page.
     */
    public void invalidateModuleList(JSONArray args, CallbackContext callbackContext) {
        try {
            String xml = args.getString(0);

            // The parsed object replaces the previous module list, so later isFeatureEnabled calls
            // see only the latest keys.
            moduleList = new JSONObject(xml);
            if (moduleList != null) {
                Iterator<String> itr = moduleList.keys();
                while(itr.hasNext()){
                    String key = itr.next();
                    JSONArray jsonArray = moduleList.getJSONArray(key);
                    int size = jsonArray.length();

                    // Build a script that nulls out every listed JavaScript module
                    String jsonstring = "";
                    for (int i = 0; i < size; i++) {
                        String moduleName = (String)jsonArray.get(i);

                        String[] nameHart = moduleName.split(",");
                        int hartLength = nameHart.length;
                        for (int m = 0; m < hartLength; m++) {
                            // Prepending reverses the order: "a,b" yields "b=null;a=null;". The
                            // string starts empty for each key, so each key sends its own script.
                            jsonstring = nameHart[m] + "=null;" + jsonstring;
                        }
                    }
                    webView.sendJavascript(jsonstring);
                }
            }
            callbackContext.success("Feature vector enforcement completed");
        }
        catch (JSONException e) {
            // A parse failure can leave moduleList holding the old list or, if an entry is
            // malformed, the new one, even after some scripts were already sent.
            callbackContext.error("Feature vector enforcment failed with exception");
        }
    }
}
