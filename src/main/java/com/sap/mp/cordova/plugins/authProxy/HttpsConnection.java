/*
 * Runs one logical request as a loop of HTTP attempts. Each pass opens a connection configured
 * from the RequestInfo, writes the body and stores the cookies. It then follows a redirect,
 * retries with the next Basic credentials, or returns the response. The RequestInfo is updated in
 * place across passes: its URL, method, body, redirect and retry counts and credential source, so
 * each instance serves one request. Each https connection gets its own TLS context with the key
 * manager for the request's certificate source. A trust manager can leave a more precise error in
 * a thread-local, which failure prefers over the IOException that ends the handshake.
 */
package com.sap.mp.cordova.plugins.authProxy;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.CookieManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;

import org.json.JSONObject;

/**
 * Sends the request a RequestInfo describes with HttpURLConnection: its method, headers, body and
 * timeout (in seconds), over https with the client certificate of its CertSource and the system
 * trust store. A Basic challenge is answered from the request's user and password and then, if
 * the request handles challenges, from Logon's stored credentials and the Basic auth dialog.
 * Redirects are followed if the request says so. The Set-Cookie headers of every response go to
 * the WebView's cookie store.
 */
class HttpsConnection {

    /**
     * Checked against the count kept in RequestInfo; once the count reaches 20, a further redirect
     * response is returned to the caller instead of being followed.
     */
    private static final int MAX_REDIRECTS = 20;

    /**
     * What a trust manager reported during this thread's handshake; it names the fault better
     * than the SSLException that the handshake then ends in.
     */
    private static final ThreadLocal<AuthProxyException> _suppressedException = new ThreadLocal<AuthProxyException>();

    /**
     * Called on the handshaking thread; send clears the value before each attempt, so a report
     * from an earlier attempt or request on a reused pool thread is not picked up.
     */
    static void suppressException(AuthProxyException e) {
        _suppressedException.set(e);
    }

    /**
     * @return the final response, its stream still open
     * @throws AuthProxyException with a Consts code if the request could not be sent or answered
     */
    static RequestResponse sendRequest(RequestInfo requestInfo) throws AuthProxyException {
        // Stays null until a 401 Basic challenge. It is kept across passes so each retry, and each
        // redirect to the same origin, sends the latest credentials.
        String[] credentials = null;
        while (true) {
            // Parsed again on every pass because a followed redirect replaces the URL stored in
            // requestInfo.
            URL url = parseUrl(requestInfo.getUrl());
            HttpURLConnection connection = connect(url, requestInfo, credentials);
            int status = send(connection, url, requestInfo);
            Map<String, List<String>> fields = connection.getHeaderFields();
            // Cookies are stored for every response, including redirects and 401s, whose
            // connections are then discarded.
            storeCookies(url, fields);

            String location = connection.getHeaderField("Location");
            boolean redirect = status == 301 || status == 302 || status == 303 || status == 307 || status == 308;
            // A redirect without a Location, a request that does not follow redirects, or a
            // request that has reached the cap returns the 3xx response itself; 300 and 304 are
            // never followed.
            if (redirect && location != null && requestInfo.getFollowRedirects() && requestInfo.getRedirectCount() < MAX_REDIRECTS) {
                connection.disconnect();
                URL target = parseUrl(resolve(url, location));
                AuthProxy.clientLogger.logDebug("Following redirect " + status + " to " + target);
                requestInfo.incrementRedirectCount();
                requestInfo.setRedirectStatus(status);
                requestInfo.setUrl(target.toString());
                // as browsers do: 303, and 301/302 after a POST, go on as a GET without the body
                if (status == 303 || (status <= 302 && "POST".equals(requestInfo.getMethod()))) {
                    requestInfo.setMethod("GET");
                    requestInfo.setRequestBody(null);
                    requestInfo.setRequestBodyBytes(null);
                }
                // credentials are for the host that asked for them
                if (!target.getHost().equals(url.getHost()) || !target.getProtocol().equals(url.getProtocol())
                        || (target.getPort() == -1 ? target.getDefaultPort() : target.getPort())
                                != (url.getPort() == -1 ? url.getDefaultPort() : url.getPort())) {
                    credentials = null;
                    requestInfo.setBasicAuthCredentialSource(BasicAuthCredentialSource.NONE);
                }
                continue;
            }

            String realm = basicChallenge(fields);
            // Only a 401 with a Basic challenge is retried; a 401 offering only other schemes is
            // returned as is.
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED && realm != null) {
                // Null means the sources are used up or the user cancelled, and the 401 is then
                // returned; the loop keeps going for as long as the dialog keeps returning
                // credentials.
                credentials = nextCredentials(requestInfo, url, realm);
                if (credentials != null) {
                    connection.disconnect();
                    requestInfo.incrementRetryCount();
                    continue;
                }
            }

            // The connection stays open here; AuthProxy.toJSON reads the stream and disconnects.
            return response(connection, url, status, fields);
        }
    }

    /**
     * @throws AuthProxyException ERR_INVALID_PARAM_VALUE unless spec is an http or https URL
     */
    static URL parseUrl(String spec) throws AuthProxyException {
        try {
            URL url = new URL(spec);
            if ("http".equals(url.getProtocol()) || "https".equals(url.getProtocol())) {
                return url;
            }
        } catch (MalformedURLException e) {
            AuthProxy.clientLogger.logError("Malformed URL: " + spec);
        }
        throw new AuthProxyException(Consts.ERR_INVALID_PARAM_VALUE, String.format(Consts.ERR_MSG_INVALID_PARAM_VALUE, "url"));
    }

    private static String resolve(URL base, String location) throws AuthProxyException {
        try {
            return new URL(base, location).toString();
        } catch (MalformedURLException e) {
            throw new AuthProxyException(Consts.ERR_UNKNOWN, String.format(Consts.ERR_MSG_UNKNOWN, e.getLocalizedMessage()), e);
        }
    }

    private static HttpURLConnection connect(URL url, RequestInfo requestInfo, String[] credentials) throws AuthProxyException {
        HttpURLConnection connection;
        try {
            connection = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            throw failure(e, url);
        }
        // Plain http connections get no TLS setup, and an https connection gets a fresh context on
        // every attempt.
        if (connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext(requestInfo).getSocketFactory());
        }
        // Redirects are handled by the loop in sendRequest, so cookies, credentials and counts are
        // managed for each hop.
        connection.setInstanceFollowRedirects(false);
        connection.setUseCaches(requestInfo.getUseCache());
        // The timeout is in seconds: the default of 60 gives 60000 ms for connecting and for each
        // read, and 0 means HttpURLConnection waits without limit.
        connection.setConnectTimeout(requestInfo.getTimeout() * 1000);
        connection.setReadTimeout(requestInfo.getTimeout() * 1000);
        try {
            // HttpURLConnection accepts only its fixed set of methods, so one like PATCH throws
            // ProtocolException and is reported as an invalid method parameter.
            connection.setRequestMethod(requestInfo.getMethod());
        } catch (ProtocolException e) {
            throw new AuthProxyException(Consts.ERR_INVALID_PARAM_VALUE, String.format(Consts.ERR_MSG_INVALID_PARAM_VALUE, "method"), e);
        }

        JSONObject headers = requestInfo.getHeaders();
        if (headers != null) {
            Iterator<String> names = headers.keys();
            while (names.hasNext()) {
                String name = names.next();
                // optString turns non-string values into their text, and setRequestProperty
                // replaces any earlier header of the same name.
                connection.setRequestProperty(name, headers.optString(name));
            }
        }
        // Set after the web app's headers, so this Authorization replaces one the app supplied.
        // For example, user "u" and password "p" give "u:p", sent as "Basic dTpw".
        if (credentials != null) {
            String token = credentials[0] + ":" + credentials[1];
            connection.setRequestProperty("Authorization",
                    "Basic " + Base64.encodeToString(token.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        }
        return connection;
    }

    private static SSLContext sslContext(RequestInfo requestInfo) throws AuthProxyException {
        X509KeyManager keyManager = HttpsKeyManager.getKeyManager(requestInfo.getCertSource(), requestInfo);
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // A null key manager array means no client certificate is offered, and the null
            // SecureRandom selects the default source.
            context.init(keyManager == null ? null : new KeyManager[] {keyManager},
                    new TrustManager[] {new HttpsTrustManager()}, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new AuthProxyException(Consts.ERR_UNKNOWN, String.format(Consts.ERR_MSG_UNKNOWN, e.getLocalizedMessage()), e);
        }
    }

    /**
     * Writes the body, if any, and waits for the status.
     */
    private static int send(HttpURLConnection connection, URL url, RequestInfo requestInfo) throws AuthProxyException {
        // Raw bytes take precedence over the text body, which is encoded as UTF-8; the body stays
        // in RequestInfo, so retries and 307/308 redirects send it again.
        byte[] body = requestInfo.getRequestBodyBytes();
        if (body == null && requestInfo.getRequestBody() != null) {
            body = requestInfo.getRequestBody().getBytes(StandardCharsets.UTF_8);
        }
        _suppressedException.remove();
        try {
            // HttpURLConnection would turn a GET with output into a POST
            if (body != null && !"GET".equals(requestInfo.getMethod()) && !"HEAD".equals(requestInfo.getMethod())) {
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            // getResponseCode performs the connect, the TLS handshake and the header read, so
            // handshake failures surface here as IOException.
            return connection.getResponseCode();
        } catch (IOException e) {
            throw failure(e, url);
        }
    }

    private static AuthProxyException failure(IOException e, URL url) {
        AuthProxy.clientLogger.logError("Request to " + url + " failed: " + e.toString());
        // A trust manager's report from this attempt takes precedence over every mapping below.
        AuthProxyException suppressed = _suppressedException.get();
        if (suppressed != null) {
            return suppressed;
        }
        if (e instanceof SocketTimeoutException) {
            return new AuthProxyException(Consts.ERR_HTTP_TIMEOUT, Consts.ERR_MSG_HTTP_TIMEOUT, e);
        }
        if (e instanceof UnknownHostException || e instanceof ConnectException || e instanceof NoRouteToHostException) {
            // Network state is checked only for these three exceptions: with no active network the
            // result is ERR_NO_NETWORK, and with a network an unknown host is reported as unable
            // to reach the host.
            if (!isNetworkAvailable()) {
                return new AuthProxyException(Consts.ERR_NO_NETWORK, Consts.ERR_MSG_NO_NETWORK, e);
            }
            // refused: the host is there, its server is not
            if (e instanceof ConnectException) {
                return new AuthProxyException(Consts.ERR_SERVER_IS_DOWN, String.format(Consts.ERR_MSG_SERVER_IS_DOWN, url), e);
            }
            return new AuthProxyException(Consts.ERR_UNABLE_TO_REACH_HOST, String.format(Consts.ERR_MSG_UNABLE_TO_REACH_HOST, url), e);
        }
        if (e instanceof SSLPeerUnverifiedException) {
            return new AuthProxyException(Consts.ERR_SERVER_CERTIFICATE_COMMON_NAME_DOES_NOT_MATCH_URL,
                    String.format(Consts.ERR_MSG_SERVER_CERTIFICATE_COMMON_NAME_DOES_NOT_MATCH_URL, url), e);
        }
        // Recognised only by a message text from the SSL library, and reported as a client
        // certificate validation failure.
        if (e instanceof SSLException && e.getMessage() != null && e.getMessage().contains(Consts.EXCEPTION_MESSAGE_FAILURE_SSL_LIBRARY)) {
            return new AuthProxyException(Consts.ERR_CLIENT_CERT_VALIDATION,
                    String.format(Consts.ERR_MSG_CLIENT_CERT_VALIDATION, e.getLocalizedMessage()), e);
        }
        return new AuthProxyException(Consts.ERR_UNKNOWN, String.format(Consts.ERR_MSG_UNKNOWN, e.getLocalizedMessage()), e);
    }

    private static boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) AuthProxy.getCordovaActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // unavailable.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    private static void storeCookies(URL url, Map<String, List<String>> fields) {
        for (Map.Entry<String, List<String>> field : fields.entrySet()) {
            // equalsIgnoreCase also handles servers that vary the header's case, and the null key
            // of the status line simply does not match.
            if (Consts.SET_COOKIE.equalsIgnoreCase(field.getKey())) {
                for (String cookie : field.getValue()) {
                    CookieManager.getInstance().setCookie(url.toString(), cookie);
                }
            }
        }
    }

    /**
     * @return the realm header of a Basic challenge, or null if the response has none
     */
    private static String basicChallenge(Map<String, List<String>> fields) {
        for (Map.Entry<String, List<String>> field : fields.entrySet()) {
            if ("WWW-Authenticate".equalsIgnoreCase(field.getKey())) {
                for (String challenge : field.getValue()) {
                    // A case-insensitive prefix test: "Basic realm=\"x\"" and "basic realm=\"x\""
                    // match, "Bearer" does not, and the whole header value is returned.
                    if (challenge.regionMatches(true, 0, "Basic", 0, 5)) {
                        return challenge;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The credentials for the next attempt, from the source after the last one tried: the
     * request's own, then (when the request handles challenges) Logon's, then the user's as often
     * as the server refuses them. Null when none is left or the user cancels.
     */
    private static String[] nextCredentials(RequestInfo requestInfo, URL url, String realm) {
        // Example: a request with a user is refused, so the next call sees REQUEST and moves to
        // LOGON if Logon holds both values, and after that to DIALOG, which repeats on every
        // further refusal. A request without a user or handleChallenges gets null at once.
        BasicAuthCredentialSource source = requestInfo.getBasicAuthCredentialSource();
        if (source == BasicAuthCredentialSource.NONE && requestInfo.getUserName() != null) {
            requestInfo.setBasicAuthCredentialSource(BasicAuthCredentialSource.REQUEST);
            return new String[] {requestInfo.getUserName(), requestInfo.getPassword() == null ? "" : requestInfo.getPassword()};
        }
        if (!requestInfo.getHandleChallenges()) {
            return null;
        }

        // Read on every call, even when Logon's step is skipped, because Logon's user also
        // prefills the dialog.
        String logonUser = AuthProxy.getValueFromLogon(Consts.VAULT_KEY_ENDPOINT_USER);
        String logonPassword = AuthProxy.getValueFromLogon(Consts.VAULT_KEY_ENDPOINT_PASSWORD);
        boolean logonHasCredentials = logonUser != null && logonPassword != null;
        if (logonHasCredentials && (source == BasicAuthCredentialSource.NONE || source == BasicAuthCredentialSource.REQUEST)) {
            requestInfo.setBasicAuthCredentialSource(BasicAuthCredentialSource.LOGON);
            return new String[] {logonUser, logonPassword};
        }

        requestInfo.setBasicAuthCredentialSource(BasicAuthCredentialSource.DIALOG);
        // The dialog is prefilled with Logon's user, and this worker thread waits for the user's
        // answer; the source is set to DIALOG before asking, so a cancel leaves it there.
        String[] entered = BasicAuthDialogManager.getInstance().getBasicAuthCredentials(url.toString(), realm, logonUser, null);
        // Logon's credentials were tried first and refused: Logon keeps the password the user typed for its user
        if (entered != null && logonHasCredentials && logonUser.equals(entered[0])) {
            AuthProxy.setBackendPassword(entered[1]);
        }
        return entered;
    }

    private static RequestResponse response(HttpURLConnection connection, URL url, int status, Map<String, List<String>> fields)
            throws AuthProxyException {
        Map<String, String> headers = new LinkedHashMap<String, String>();
        List<String> contentTypes = new ArrayList<String>();
        for (Map.Entry<String, List<String>> field : fields.entrySet()) {
            // the null key holds the status line
            if (field.getKey() != null) {
                // Several values of one header are joined with ", ", and LinkedHashMap keeps the
                // order the fields were read in.
                headers.put(field.getKey(), TextUtils.join(", ", field.getValue()));
                if ("Content-Type".equalsIgnoreCase(field.getKey())) {
                    contentTypes.addAll(field.getValue());
                }
            }
        }
        try {
            // HttpURLConnection's getInputStream throws for statuses of 400 and above, so their
            // body comes from the error stream, which may be null when there is none.
            InputStream body = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new RequestResponse(status, body, new JSONObject(headers), connection, contentTypes,
                    connection.getResponseMessage());
        } catch (IOException e) {
            throw failure(e, url);
        }
    }
}
