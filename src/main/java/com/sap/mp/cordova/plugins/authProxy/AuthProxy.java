/*
 * Exposes native HTTP sending and client-certificate answering to the web app through Cordova
 * actions. For the two request actions, execute parses the arguments on Cordova's thread pool into
 * a RequestInfo, which is positional for sendRequest and built from an auth configuration object
 * for sendRequest2. The URL is then checked for its scheme and against Cordova's allow list, and
 * the request is handed to HttpsConnection; the response comes back as JSON with its body read in
 * full. initialize stores the instance in a static field that the package's static helpers read,
 * so those helpers need initialize to have run first.
 */
package com.sap.mp.cordova.plugins.authProxy;

import android.app.Activity;
import android.util.Base64;

import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.maf.tools.logon.core.LogonCoreException;
import com.sap.mp.cordova.plugins.core.SMPBasePlugin;
import com.sap.smp.client.httpc.IManagerConfigurator;
import com.sap.smp.client.httpc.authflows.webstrategies.WebStrategies;
import com.sap.smp.client.supportability.ClientLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.X509KeyManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.ICordovaClientCertRequest;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin that sends the web app's HTTP requests natively, with client certificates and
 * Basic authentication the WebView cannot do, and that answers the WebView's client certificate
 * requests when told to.
 * <p>
 * Actions:
 * <ul>
 * <li>sendRequest [method, url, headers, body, user, password, timeout, certSource, handleChallenges]</li>
 * <li>sendRequest2 [method, url, headers, body, timeout, authConfiguration]</li>
 * <li>setHandleX509 [boolean]</li>
 * </ul>
 * A request answers {status, statusText, headers, body}: the body as text for textual content
 * types, else base64. A failure answers {errorCode, description[, nativeErrorCode]} with a
 * Consts code.
 */
public class AuthProxy extends SMPBasePlugin {

    /**
     * Assigned in initialize, and the other classes of the package log through it, so nothing may
     * log through it before a plugin has been initialized.
     */
    static ClientLogger clientLogger;

    /** The plugin last started, through which the helpers of this package reach Cordova. */
    private static AuthProxy _instance;

    /**
     * Set only by the setHandleX509 action; while false, onReceivedClientCertRequest returns false
     * and does not take the request.
     */
    private boolean _handleX509 = false;
    /**
     * The strategies are created with the plugin, so the same instances registered in initialize
     * are the ones removed in onDestroy.
     */
    private SAML2HybridStrategy _saml2Strategy = new SAML2HybridStrategy();
    private AuthProxyOTPWebStrategy _otpStrategy = new AuthProxyOTPWebStrategy();

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        clientLogger = getLogger(Consts.AUTH_PROXY_TAG);
        // Later instances replace this one, and the static getters below then reach Cordova
        // through the newest plugin.
        _instance = this;
        // SAML2 and OTP logins of the app's conversations go to the web app
        WebStrategies.inst.registerResolver(_saml2Strategy);
        WebStrategies.inst.registerResolver(_otpStrategy);
    }

    @Override
    public void onDestroy() {
        WebStrategies.inst.removeResolver(_saml2Strategy);
        WebStrategies.inst.removeResolver(_otpStrategy);
    }

    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if (Consts.ACTION_SEND_REQUEST.equals(action) || Consts.ACTION_SEND_REQUEST2.equals(action)) {
            // Requests run on a pool thread because HttpsConnection blocks on the network and
            // possibly on the Basic auth dialog; execute returns at once and the callback is
            // answered from that thread.
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    sendRequest(action, args, callbackContext);
                }
            });
        } else if (Consts.ACTION_SET_HANDLE_X509.equals(action)) {
            // isNull is true for a missing index as well as JSON null, so both report a missing
            // parameter; a value getBoolean cannot read as a boolean throws JSONException out of
            // execute.
            if (args.isNull(0)) {
                callbackContext.error(toJSON(new AuthProxyException(Consts.ERR_MISSING_PARAM, String.format(Consts.ERR_MSG_MISSING_PARAM, "handleX509"))));
            } else {
                _handleX509 = args.getBoolean(0);
                clientLogger.logDebug("Handling of client certificate requests set to " + _handleX509);
                callbackContext.success();
            }
        } else {
            clientLogger.logError("Invalid action: " + action);
            callbackContext.error(toJSON(new AuthProxyException(Consts.ERR_NO_SUCH_ACTION, String.format(Consts.ERR_MSG_NO_SUCH_ACTION, action))));
        }
        // Unknown actions also return true, because their error has already been sent through the
        // callback.
        return true;
    }

    private void sendRequest(String action, JSONArray args, CallbackContext callbackContext) {
        try {
            RequestInfo requestInfo = Consts.ACTION_SEND_REQUEST.equals(action) ? requestInfo(args) : requestInfo2(args);
            // Called only to validate: a malformed or non-http(s) URL fails here with
            // ERR_INVALID_PARAM_VALUE before the allow-list check and before any connection.
            HttpsConnection.parseUrl(requestInfo.getUrl());
            // Cordova's plugin manager applies the app's configured access rules; a refused URL
            // ends with ERR_DOMAIN_WHITELIST_REJECTION and nothing is sent.
            if (!webView.getPluginManager().shouldAllowRequest(requestInfo.getUrl())) {
                throw new AuthProxyException(Consts.ERR_DOMAIN_WHITELIST_REJECTION, String.format(Consts.ERR_MSG_DOMAIM_WHITELIST_REJECTION, requestInfo.getUrl()));
            }
            clientLogger.logDebug(action + ": " + requestInfo.getMethod() + " " + requestInfo.getUrl());
            // toJSON reads the whole body and disconnects before success is called, so the
            // JavaScript side gets a complete body.
            callbackContext.success(toJSON(HttpsConnection.sendRequest(requestInfo)));
        } catch (AuthProxyException e) {
            clientLogger.logError(action + " failed: " + e.getErrorCode() + " " + e.getMessage());
            callbackContext.error(toJSON(e));
        } catch (JSONException | IOException e) {
            logStackTrace(clientLogger, e);
            callbackContext.error(toJSON(new AuthProxyException(Consts.ERR_UNKNOWN, String.format(Consts.ERR_MSG_UNKNOWN, e.getLocalizedMessage()), e)));
        }
    }

    /**
     * sendRequest [method, url, headers, body, user, password, timeout, certSource, handleChallenges]
     */
    private static RequestInfo requestInfo(JSONArray args) throws AuthProxyException, JSONException {
        // Body, user and password are null when absent or JSON null; the timeout defaults to 60
        // seconds and handleChallenges to false; a certSource that is not an object reaches
        // CertSource.create as null.
        return new RequestInfo(required(args, 0, "method"), required(args, 1, "url"), headers(args, 2), optional(args, 3),
                optional(args, 4), optional(args, 5), args.optInt(6, 60), CertSource.create(args.optJSONObject(7)),
                args.optBoolean(8, false));
    }

    /**
     * sendRequest2 [method, url, headers, body, timeout, authConfiguration]
     */
    private static RequestInfo requestInfo2(JSONArray args) throws AuthProxyException, JSONException {
        // A missing or non-object authConfiguration reaches AuthConfiguration as null. Unlike
        // requestInfo, no user or password is read from args, and challenge handling, certificate
        // source and redirect following all come from this object.
        AuthConfiguration authConfiguration = new AuthConfiguration(args.optJSONObject(5));
        RequestInfo requestInfo = new RequestInfo(required(args, 0, "method"), required(args, 1, "url"), headers(args, 2),
                optional(args, 3), args.optInt(4, 60), authConfiguration.getHandleChallenges(), authConfiguration);
        requestInfo.setCertSource(authConfiguration.getCertSource());
        requestInfo.setFollowRedirects(authConfiguration.getFollowRedirects());
        return requestInfo;
    }

    private static String required(JSONArray args, int index, String name) throws AuthProxyException, JSONException {
        if (args.isNull(index)) {
            throw new AuthProxyException(Consts.ERR_MISSING_PARAM, String.format(Consts.ERR_MSG_MISSING_PARAM, name));
        }
        return args.getString(index);
    }

    private static String optional(JSONArray args, int index) throws JSONException {
        return args.isNull(index) ? null : args.getString(index);
    }

    /**
     * An absent or null headers value returns null, so no extra headers are sent; any other
     * non-object value, such as a string or an array, is rejected with ERR_INVALID_PARAM_VALUE.
     */
    private static JSONObject headers(JSONArray args, int index) throws AuthProxyException {
        if (!args.isNull(index) && args.optJSONObject(index) == null) {
            throw new AuthProxyException(Consts.ERR_INVALID_PARAM_VALUE, String.format(Consts.ERR_MSG_INVALID_PARAM_VALUE, "headers"));
        }
        return args.optJSONObject(index);
    }

    /**
     * The whole body is buffered in memory and the connection is disconnected before the JSON is
     * built; a null stream, such as an error response without a body, gives an empty body.
     */
    private static JSONObject toJSON(RequestResponse response) throws IOException, JSONException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = response.getInputStream();
        if (in != null) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0;) {
                body.write(buffer, 0, n);
            }
            in.close();
        }
        response.getUrlConnection().disconnect();

        List<String> contentTypes = response.getContentTypes();
        // Only the first Content-Type value counts, and it is lowercased with Locale.US so the
        // checks below do not depend on the device locale; a response without a content type is
        // treated as text.
        String contentType = contentTypes.isEmpty() ? "" : contentTypes.get(0).toLowerCase(Locale.US);
        JSONObject result = new JSONObject();
        result.put("status", response.getStatus());
        result.put("statusText", response.getMessage());
        result.put("headers", response.getResponseHeaders());
        // For example, "application/vnd.api+json" matches "json" and is returned as a string,
        // while "image/png" is returned as base64 with no line breaks.
        if (contentType.isEmpty() || contentType.startsWith("text/") || contentType.contains("json") || contentType.contains("xml")
                || contentType.contains("javascript") || contentType.contains("x-www-form-urlencoded")) {
            result.put("body", new String(body.toByteArray(), charset(contentType)));
        } else {
            result.put("body", Base64.encodeToString(body.toByteArray(), Base64.NO_WRAP));
        }
        return result;
    }

    private static Charset charset(String contentType) {
        int at = contentType.indexOf("charset=");
        if (at >= 0) {
            // Example: "text/html; charset=\"iso-8859-1\"; x=y" leaves "\"iso-8859-1\"; x=y" after
            // the 8 characters of "charset="; splitting at ';' and removing quotes and spaces
            // gives iso-8859-1. Illegal and unsupported names both throw IllegalArgumentException
            // subclasses and fall back to UTF-8.
            String name = contentType.substring(at + 8).split(";")[0].replace("\"", "").trim();
            try {
                return Charset.forName(name);
            } catch (IllegalArgumentException e) {
                clientLogger.logWarning("Unknown charset " + name + ", reading UTF-8");
            }
        }
        return StandardCharsets.UTF_8;
    }

    private static JSONObject toJSON(AuthProxyException e) {
        JSONObject error = new JSONObject();
        try {
            error.put("errorCode", e.getErrorCode());
            error.put("description", e.getMessage());
            // org.json removes a key when put is given null, so nativeErrorCode is simply absent
            // when the exception has none.
            error.put("nativeErrorCode", e.getNativeErrorCode());
        } catch (JSONException ignored) {
            // only non-finite numbers and null names fail
        }
        return error;
    }

    /**
     * After setHandleX509 [true], the WebView's client certificate requests are answered with
     * Logon's certificate or else one the user picks from the system KeyChain.
     */
    @Override
    public boolean onReceivedClientCertRequest(CordovaWebView view, final ICordovaClientCertRequest request) {
        if (!_handleX509) {
            return false;
        }
        // The work runs on a pool thread because picking a KeyChain certificate may wait for the
        // user; returning true tells Cordova this plugin will answer the request later.
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                X509KeyManager keyManager = new AllPurposeKeyManager(cordova.getActivity(), request.getHost(), request.getPort());
                // Without an alias, or without both a chain and a key for it, the request is
                // declined with ignore.
                String alias = keyManager.chooseClientAlias(request.getKeyTypes(), request.getPrincipals(), null);
                if (alias != null) {
                    X509Certificate[] chain = keyManager.getCertificateChain(alias);
                    PrivateKey key = keyManager.getPrivateKey(alias);
                    if (chain != null && key != null) {
                        request.proceed(key, chain);
                        return;
                    }
                }
                clientLogger.logDebug("No client certificate for " + request.getHost());
                request.ignore();
            }
        });
        return true;
    }

    /**
     * The answer to FileKeyManager's request to read a certificate file.
     */
    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code and results are not passed on; every permission result that reaches
        // this plugin is forwarded to FileKeyManager.
        FileKeyManager.userPermissionResult();
    }

    /**
     * @return the configurator with which other plugins' conversations authenticate as AuthProxy's do
     */
    public IManagerConfigurator getAuthProxyManagerConfigurator() {
        // A new configurator is built on each call, on the activity current at that time.
        return new AuthProxyManagerConfigurator(cordova.getActivity());
    }

    /**
     * AuthProxy sends only the requests the web app hands it; the WebView's own requests are not
     * redirected through it.
     */
    public static boolean isRedirectingRequests() {
        return false;
    }

    static CordovaInterface getCordovaInterface() {
        // These static getters throw NullPointerException if no plugin has been initialized yet,
        // because _instance is still null.
        return _instance.cordova;
    }

    static Activity getCordovaActivity() {
        return _instance.cordova.getActivity();
    }

    static CordovaPlugin getAnInstance() {
        return _instance;
    }

    static String getAppID() {
        return LogonCore.getInstance().getApplicationId();
    }

    /**
     * @return the key manager of Logon's client certificate for this application, or null if Logon
     *         has none
     */
    static X509KeyManager getLogonKeyManager() {
        try {
            // Builds the same certSource object the web app could pass, asking for Logon's
            // certificate for this app ID, and passes no RequestInfo because no request is
            // involved.
            JSONObject logon = new JSONObject().put(CertSource.CERT_SOURCE, CertSource.CERT_FROM_LOGON_MANAGER)
                    .put(CertSource.CERT_APP_ID, getAppID());
            return HttpsKeyManager.getKeyManager(CertSource.create(logon), null);
        } catch (AuthProxyException | JSONException e) {
            clientLogger.logDebug("No key manager from Logon: " + e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * @return the value Logon's open secure store holds under the key, or null
     */
    static String getValueFromLogon(String vaultKey) {
        LogonCore logonCore = LogonCore.getInstance();
        try {
            // A closed store returns null without reading, and a read failure is logged and also
            // returns null, so callers cannot tell a locked store from a missing value.
            return logonCore.isStoreOpen() ? logonCore.getObjectFromStore(vaultKey) : null;
        } catch (LogonCoreException e) {
            clientLogger.logWarning("Unable to read " + vaultKey + " from Logon: " + e.getLocalizedMessage());
            return null;
        }
    }

    static void setBackendPassword(String password) {
        try {
            // Failures are only logged, and the caller is not told.
            LogonCore.getInstance().getLogonContext().setBackendPassword(password);
        } catch (LogonCoreException e) {
            clientLogger.logError("Unable to set Logon's backend password: " + e.getLocalizedMessage());
        }
    }
}
