/*
 * Adds a double-tap-toggled action bar to a Cordova activity, holding fixed Refresh, Home and Help
 * items plus items that JavaScript adds at runtime. initialize wraps the web view in a container
 * that passes every touch to a gesture detector, so a double tap hides or shows the bar while the
 * toolbar is enabled. execute handles JavaScript actions that change menuList and the bar's
 * visibility. onMessage receives the activity's menu-creation and item-selection messages,
 * rebuilds the menu from menuList and dispatches each selection. Clicks and show/hide toggles go
 * to the one observer callback registered through setObserver, and static flags set in onReset and
 * by "updateNoBridge" decide whether a NoBridge item appears.
 */
package com.sap.mp.cordova.plugins.toolbar;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.sap.mp.cordova.plugins.authProxy.AuthProxy;
import com.sap.mp.cordova.plugins.core.SMPBasePlugin;
import com.sap.smp.client.supportability.ClientLogger;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.Config;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Toolbar extends SMPBasePlugin implements GestureDetector.OnDoubleTapListener
{
    /**
     * One item added through the "add" action. Its position in menuList gives its menu id (index +
     * CUSTOM_START), and callbackContext is kept open so each click can be signalled back to the
     * JavaScript call that added it.
     */
    private class MenuOptions
    {
        private String          id;
        private String          label;
        private String          icon;
        /**
         * Passed unchanged to MenuItem.setShowAsAction; "add" defaults it to 0, which is
         * SHOW_AS_ACTION_NEVER, so the item goes into the overflow menu.
         */
        private int             showAsAction;
        private CallbackContext callbackContext;

        public MenuOptions(String id, String label, String icon, int showAsAction, CallbackContext callbackContext)
        {
            this.id = id;
            this.label = label;
            this.icon = icon;
            this.showAsAction = showAsAction;
            this.callbackContext = callbackContext;
        }

        public String getId()
        {
            return id;
        }
    }

    /**
     * Menu item ids: the fixed items use 1, 3 and 4, and custom items start at CUSTOM_START.
     * NO_BRIDGE shares id 5 with the first custom item, but buildMenu adds it only while menuList
     * is empty, so onMessage tells the two apart by menuList's size.
     */
    private static final int    HOME          = 3;
    /**
     * Values sent as the second element of an "itemClick" observer event when a fixed item is
     * chosen.
     */
    private static final String OBSERVER_MENUITEM_HOME = "Home";
    private static final String OBSERVER_MENUITEM_REFRESH = "Refresh";
    private static final String OBSERVER_MENUITEM_HELP = "Help";
    private static final String OBSERVER_MENUITEM_NO_BRIDGE = "NoBridge";
    private static final int    REFRESH       = 1;
    private static final int    HELP          = 4;
    private static final int    CUSTOM_START  = 5;
    private static final int    NO_BRIDGE    = 5;
    private static String       LOGGER_TAG    = "SMP_TOOLBAR";

    /**
     * Gates only double-tap toggling; the "show" action still shows the bar while this is false.
     */
    private boolean             _enabled      = true;
    private GestureDetector     detector;
    private List<MenuOptions>   menuList;
    /**
     * Volatile so a callback stored by execute is seen by the touch and menu callbacks that read
     * it on the UI thread.
     */
    private volatile CallbackContext observer;
    /**
     * Static, so shared by every instance; onReset restores it to true, and "updateNoBridge"
     * messages change it.
     */
    private static boolean      isUrlAllowed  = true;
    private static boolean      isFioriClient = false;
    private static String       homeUrl;
    /**
     * Assigned in initialize; every path that logs relies on initialize having run first.
     */
    static ClientLogger         clientLogger  = null;

    public Toolbar()
    {
        // empty constructor
    }

    /**
     * Initialize CordovaPlugin
     * - initialize GestureDetector
     * - Replace RootView and hide the ActionBar
     */
    @Override
    public void initialize(final CordovaInterface cordova, final CordovaWebView webView)
    {
        super.initialize(cordova, webView);

        clientLogger = super.getLogger(LOGGER_TAG);
        menuList = new LinkedList<MenuOptions>();
        
        // Runs before the UI-thread work is posted, so detector exists before the container can
        // start passing touches to it.
        setupGestureDetector(webView.getContext());
        cordova.getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Swapping the content view and hiding the bar must happen on the UI thread.
                replaceRootView();

                final ActionBar actionBar = cordova.getActivity().getActionBar();
                if (actionBar != null)
                {
                    // The bar starts hidden; only a double tap or the "show" action makes it
                    // appear.
                    actionBar.hide();
                }
            }
        });
    }

    private void setupGestureDetector(Context context)
    {
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener());
        detector.setOnDoubleTapListener(this);
    }

    // Overriding root view and intercepting touch events to support double tap
    private void replaceRootView()
    {
        // Returning false means the container never takes touches for itself: the web view still
        // receives every event, and the detector only watches them to spot double taps.
        LinearLayout containerView = new LinearLayout(cordova.getActivity()) {
                            @Override
                            public boolean onInterceptTouchEvent(MotionEvent event)
                            {
                                detector.onTouchEvent(event);
                                return false;
                            }
                        };
        View view = webView.getView();

        containerView.setOrientation(LinearLayout.VERTICAL);
        // Weight 0 with MATCH_PARENT on both axes makes the container fill the whole activity.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0);
        containerView.setLayoutParams(lp);
        // A view can have only one parent, and addView throws if it already has one, so the web
        // view is detached from its current parent first.
        ViewParent parent = view.getParent();
        if (parent != null)
        {
            if (parent != containerView)
            {
                // Already set, and set to something other than what
                // we are setting it to.  Go ahead and reparent it.
                ((ViewGroup)parent).removeView(view);
            }
        }
        containerView.addView(view);
        // Replaces the activity's whole content, so the container becomes the root and sees every
        // touch.
        cordova.getActivity().setContentView(containerView);
    }

    /**
     * Drops custom items and the observer so the new page starts with the fixed items only and
     * must register again. invalidateOptionsMenu leads to a new "onCreateOptionsMenu" message,
     * which rebuilds the menu.
     */
    @Override
    public void onReset()
    {
        menuList.clear();
        cordova.getActivity().invalidateOptionsMenu();
        observer = null;
        
        isUrlAllowed = true;
        // True only when the plugin manager holds a plugin under this name; together with
        // isUrlAllowed it decides whether buildMenu shows the NoBridge item.
        isFioriClient = (webView.getPluginManager().getPlugin("FioriClient") != null);
        homeUrl = getHomeUrl();
    }
    
    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException
    {
        // Argument 0 is a JSON object. For {"label":"Save"} the id falls back to "Save", icon is
        // null and showAsAction is 0. No result is sent now; the callback fires later, once per
        // click.
        if (action.equals("add"))
        {
            JSONObject json = args.getJSONObject(0);
            String label = json.optString("label", "");

            String id = json.optString("id", label);
            String icon = json.optString("icon", null);
            int showAsAction = json.optInt("showAsAction", 0);

            MenuOptions opt = new MenuOptions(id, label, icon, showAsAction, callbackContext);
            // Duplicate ids are not checked, so each "add" creates a separate item. With two items
            // already listed, this one gets menu id 7.
            menuList.add(opt);

            // The menu is rebuilt on the UI thread so the new item shows up.
            cordova.getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    cordova.getActivity().invalidateOptionsMenu();
                }
            });
            return true;
        }

        else if (action.equals("clear"))
        {
            // The list is emptied right away on the calling thread, but the menu is rebuilt and
            // hidden only when the activity has an action bar; success is reported either way.
            menuList.clear();
            final ActionBar actionBar = cordova.getActivity().getActionBar();

            if (actionBar != null)
            {
                cordova.getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        cordova.getActivity().invalidateOptionsMenu();
                        actionBar.hide();
                    }
                });
            }
            callbackContext.success();
            return true;
        }

        else if (action.equals("show"))
        {
            // No result is sent to the callback, and _enabled is not checked.
            final ActionBar actionBar = cordova.getActivity().getActionBar();
            if (actionBar != null)
            {
                cordova.getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        actionBar.show();
                    }
                });
            }
            return true;
        }

        else if (action.equals("setEnabled"))
        {
            // Disabling also hides the bar, but enabling does not show it.
            _enabled = args.getBoolean(0);
            if (!_enabled)
            {
                // if changing to disabled, also hide it
                final ActionBar actionBar = cordova.getActivity().getActionBar();
                if (actionBar != null)
                {
                    cordova.getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            actionBar.hide();
                        }
                    });
                }
            }
            return true;
        }
        
        else if (action.equals("setObserver"))
        {
            // Replaces any earlier observer; invokeObserver keeps this callback open so it can
            // receive many events.
            this.observer = callbackContext;
            return true;
        }

        // Returning false makes Cordova report the action as invalid.
        return false;
    }

    @Override
    public Object onMessage(String id, Object data)
    {
        // Holds the value for the "itemClick" observer event; it stays null when no known item was
        // handled.
        String item = null;
        // data must be a non-null Boolean for this cast and unboxing. The message then falls
        // through the checks below and returns null.
        if(id.equals("updateNoBridge")) {
            isUrlAllowed = (boolean)data;
            invalidateMenu();
        }
        if (id.equals("onCreateOptionsMenu"))
        {

            Menu menu = (Menu)data;
            // Clearing first keeps repeated rebuilds from adding the items twice.
            menu.clear();
            buildMenu(menu);

            // A non-null result tells Cordova's plugin manager the message was handled, so it is
            // not offered to other plugins.
            return new Object();
        }
        else if (id.equals("onOptionsItemSelected"))
        {
            MenuItem menuItem = (MenuItem)data;
            
            switch (menuItem.getItemId())
            {
                case REFRESH:
                    // Reloading an error page would only show the error again, so the URL stored
                    // under "failingUrl" is loaded instead. webView.getUrl() must not be null
                    // here.
                    boolean currentPageIsCannotReachHostPage = webView.getUrl().contains("CannotReachHost.html") || webView.getUrl().contains("CertificateErrorPage.html");
                    if (currentPageIsCannotReachHostPage)
                    {
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(cordova.getActivity());
                        String failingUrl = sharedPref.getString("failingUrl", null);
                        // With no stored failingUrl nothing loads, yet the Refresh click is still
                        // reported to the observer.
                        if (failingUrl != null)
                        {
                            // use the failing url, replacing "https" with "http" if AuthProxy is redirecting requests
                            if (failingUrl.toLowerCase(Locale.getDefault()).startsWith("https") && (AuthProxy.isRedirectingRequests()))
                            {
                                failingUrl = "http" + failingUrl.substring(5);
                            }
                            webView.loadUrl(failingUrl);
                        }
                    }
                    else
                    {
                        clientLogger.logDebug("Toolbar calling refreshSession before refreshing.");
                        // If the page defines sap.Logon, the session is refreshed first, and the
                        // page reloads whether that succeeds or fails; otherwise it reloads at
                        // once.
                        webView.sendJavascript("var reloadPage = function(){\n" +
                                        "window.location.reload(true);\n" +
                                        "}\n" +
                                        "if (sap.Logon) {\n" +
                                        "sap.Logon.refreshSession(reloadPage, reloadPage);\n" +
                                        "} else {\n" +
                                        "reloadPage();\n" +
                                        "}");
                    }
                    item = OBSERVER_MENUITEM_REFRESH;
                    break;
                case HOME:
                    // Home reads the launch URL from config.xml on every click, not the homeUrl
                    // field.
                    ConfigXmlParser parser = new ConfigXmlParser();
                    parser.parse(cordova.getActivity());
                    String url = parser.getLaunchUrl();
                    clientLogger.logDebug("Toolbar loading " + url);
                    webView.loadUrl(url);
                    item = OBSERVER_MENUITEM_HOME;
                    break;
                case HELP:
                    // The help URL comes from the Cordova preferences. If it is missing or empty,
                    // only an error is logged, and Help is still reported to the observer.
                    String helpUrl = preferences.getString("helpUrl", null);
                    
                    if (helpUrl != null && helpUrl.length() > 0)
                    {
                        try
                        {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(helpUrl));
                            cordova.getActivity().startActivity(intent);
                        }
                        catch (ActivityNotFoundException anf)
                        {
                            clientLogger.logError("Unable to launch help URL");
                        }
                    }
                    else
                    {
                        clientLogger.logError("No helpUrl preference found");
                    }
                    item = OBSERVER_MENUITEM_HELP;
                    break;
                default:
                    // For menu id 7 the index is 2, the third added item. The OK result keeps its
                    // callback alive so the same item can fire again.
                    int index = menuItem.getItemId() - CUSTOM_START;
                    if (index >= 0 && index < menuList.size())
                    {
                        MenuOptions opt = menuList.get(index);
                        PluginResult result = new PluginResult(PluginResult.Status.OK);
                        result.setKeepCallback(true);
                        opt.callbackContext.sendPluginResult(result);
                        item = opt.getId();
                    }
                    else if (menuList.size() == 0)
                    {
                        // the NoBridge item was selected: explain which hosts are involved
                        String currentUrl = webView.getUrl();
                        // homeUrl is the value cached by the last onReset.
                        Uri launchUrlUri = Uri.parse(homeUrl);
                        Uri currentUrlUri = Uri.parse(currentUrl);
                        
                        final String homeHost = launchUrlUri != null ? launchUrlUri.getHost() : null;
                        final String currUrlHost = currentUrlUri != null ? currentUrlUri.getHost() : null;
                            
                        cordova.getActivity().runOnUiThread(new Runnable() {                                  
                            @Override
                            public void run(){   
                                
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cordova.getActivity());
                                // The message format gets the current page's host first and the
                                // home URL's host second; either can be null.
                                alertDialogBuilder.setMessage(String.format(cordova.getActivity().getString(R.string.nobridge_alert_msg), currUrlHost, homeHost));
                                alertDialogBuilder.setTitle(cordova.getActivity().getString(R.string.nobridge_alert_title));
                                // The info button opens a fixed documentation page in another app;
                                // if no app can handle it, the error is only logged.
                                alertDialogBuilder.setPositiveButton(cordova.getActivity().getString(R.string.nobridge_alert_infoBtn), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        try
                                        {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            String helpUrl = "https://help.sap.com/viewer/e2ed9b4f3edb4391a7a89b1af84d9606/3.0.15/en-US/5a510f7f7a8b4b73b9176d1609afc529.html";
                                            intent.setData(Uri.parse(helpUrl));
                                            cordova.getActivity().startActivity(intent);
                                        }
                                        catch (ActivityNotFoundException anf)
                                        {
                                            clientLogger.logError("Unable to launch NoBridge documentation URL");
                                        }
                                    }
                                });    
                                // A null listener means Close just dismisses the dialog.
                                alertDialogBuilder.setNegativeButton(cordova.getActivity().getString(R.string.nobridge_alert_closeBtn), null); 
                                alertDialogBuilder.setCancelable(true);
                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                                                
                            }
                        });
                        item = OBSERVER_MENUITEM_NO_BRIDGE;
                    }
                    break;
            }

            if (item != null)
            {
                invokeObserver("itemClick", item);
            }
            
            return new Object();
        }
        // Null for any other message lets other plugins handle it.
        return null;
    }

    /**
     * Two-step lookup: the Cordova preference "homeUrlkey" names a key in the default shared
     * preferences, and that key's value is the home URL. Config.getStartUrl() is used when the
     * preference is missing or the key holds no value.
     */
    private String getHomeUrl()
    { 
        String homeUrlPrefName = this.preferences.getString("homeUrlkey", null);
        String homeUrl = null;
        if (homeUrlPrefName != null)
        {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(cordova.getActivity());
            homeUrl = sharedPref.getString(homeUrlPrefName, null);
        }
        if(homeUrl == null)
        {
            homeUrl = Config.getStartUrl();
        }
        return homeUrl;
    }

    private boolean compareUrls(String launchUrl, String currentUrl)
    {
        boolean urlIsAcceptable = false;
        Uri launchUrlUri = Uri.parse(launchUrl);
        Uri currentUrlUri = Uri.parse(currentUrl);
        String launchUrlHost = launchUrlUri != null ? launchUrlUri.getHost() : null;
        String currentUrlHost = currentUrlUri != null ? currentUrlUri.getHost() : null;
        if (launchUrlUri != null && currentUrlUri != null && launchUrlHost != null && currentUrlHost != null)
        {
            urlIsAcceptable = (launchUrlHost.compareToIgnoreCase(currentUrlHost) == 0);
        }
        else
        {
            urlIsAcceptable = true;
        }
        return urlIsAcceptable;
    }
    
    /**
     * Used after an "updateNoBridge" message so the NoBridge item is added or removed; the bar is
     * hidden as the menu is rebuilt.
     */
    private void invalidateMenu()
    {
        final ActionBar actionBar = cordova.getActivity().getActionBar();
        
        if (actionBar != null)
        {
            cordova.getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    cordova.getActivity().invalidateOptionsMenu();
                    actionBar.hide();
                }
            });
        }
    }

    /**
     * Fixed items come first: Refresh and Home always on the bar, Help in the overflow. NoBridge
     * appears only when there are no custom items, the named plugin is present and the current URL
     * is not allowed. Custom items follow with ids i + CUSTOM_START.
     */
    private void buildMenu(Menu menu)
    {

        MenuItem mi;

        mi = menu.add(Menu.NONE, REFRESH, 0, cordova.getActivity().getString(R.string.toolbar_refresh));
        mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        setMenuItemIcon(mi, "ic_menu_refresh");

        mi = menu.add(Menu.NONE, HOME, 0, cordova.getActivity().getString(R.string.toolbar_home));
        mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        setMenuItemIcon(mi, "ic_menu_home");

        menu.add(Menu.NONE, HELP, 0, cordova.getActivity().getString(R.string.toolbar_help)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        if(menuList.size() == 0 && isFioriClient && !isUrlAllowed) {
            mi = menu.add(Menu.NONE, NO_BRIDGE, 0, cordova.getActivity().getString(R.string.toolbar_nobridge));
            mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        for(int i = 0; i < menuList.size(); i++)
        {
            MenuOptions opt = menuList.get(i);
            mi = menu.add(Menu.NONE, i + CUSTOM_START, 0, opt.label);

            setMenuItemIcon(mi, opt.icon);
            mi.setShowAsAction(opt.showAsAction);
        }
    }

    private void setMenuItemIcon(MenuItem mi, String icon)
    {
        if (icon != null && icon.length() > 0)
        {
            // The icon string is resolved as the name of a drawable in the app's own package;
            // getIdentifier returns 0 when no drawable has that name.
            int icon_id = cordova.getActivity().getResources().getIdentifier(icon, "drawable", cordova.getActivity().getPackageName());
            mi.setIcon(icon_id);
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e)
    {
        // do nothing
        return false;
    }

    /**
     * The result returned here is ignored, because the container discards the result of
     * detector.onTouchEvent.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e)
    {
        if (_enabled)
        {
            final ActionBar actionBar = cordova.getActivity().getActionBar();
            if (actionBar != null)
            {
                // Each double tap flips the bar's visibility and tells the observer the new state.
                if (actionBar.isShowing())
                {
                    actionBar.hide();
                    reportShowHideEvent(false);
                }
                else
                {
                    actionBar.show();
                    reportShowHideEvent(true);
                }
            }
        }
        
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e)
    {
        // do nothing
        return false;
    }
    
    private void reportShowHideEvent(boolean shown)
    {
        invokeObserver(shown ? "show" : "hide", null);
    }
    
    /**
     * Sends a JSON array to the observer, such as ["itemClick","Refresh"] or just ["hide"] when
     * value is null. keepCallback leaves the observer open for later events, and nothing is sent
     * when no observer is set.
     */
    private void invokeObserver(String event, String value)
    {
        if (this.observer != null)
        {
            JSONArray result = new JSONArray();
            result.put(event);
            if (value != null)
            {
                result.put(value);
            }
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
            pluginResult.setKeepCallback(true);
            this.observer.sendPluginResult(pluginResult);
        }
    }
}
