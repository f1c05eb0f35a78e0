/*
 * Exercises the AuthProxy Cordova plugin through PluginHarness against a LoopbackServer on the
 * loopback interface. The tests cover sending a request with given Basic credentials, following a
 * redirect and prompting the user for the challenge, the error objects for bad arguments, an
 * unreachable server and an unknown action, and switching the WebView's client-certificate
 * handling on and off. Each test gets a fresh server and harness from start, and close shuts both
 * down. success and assertError decode the JSON message of the first PluginResult. awaitDialog and
 * awaitChooser poll for up to ten seconds for the UI the plugin raises asynchronously.
 */
package com.sap.mp.cordova.plugins.authProxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.security.IKeyChainAliasCallback;
import android.webkit.ClientCertRequest;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sap.mp.cordova.PluginHarness;
import com.sap.smp.client.httpc.LoopbackServer;
import com.sun.net.httpserver.HttpExchange;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AuthProxyTest {

    private LoopbackServer server;
    private PluginHarness app;

    @Before
    public void start() throws Exception {
        server = new LoopbackServer();
        app = new PluginHarness();
    }

    @After
    public void close() {
        app.close();
        server.close();
    }

    @Test
    public void sendRequestAnswersTheBasicChallengeFromTheGivenUserAndPassword() throws Exception {
        // The handler answers 401 with a Basic challenge unless the Authorization header holds
        // anna:secret. The 201 branch needs the method, the X-Order header and the exact body all
        // to match, so any of them forwarded wrongly by the plugin yields 400 instead.
        server.handle("/orders", exchange -> {
            if (!basic("anna", "secret").equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"orders\"");
                LoopbackServer.respond(exchange, 401, "who are you?");
            } else if ("POST".equals(exchange.getRequestMethod()) && "7".equals(exchange.getRequestHeaders().getFirst("X-Order"))
                    && "{\"item\":\"pen\"}".equals(LoopbackServer.body(exchange))) {
                exchange.getResponseHeaders().set("Set-Cookie", "session=42; Path=/");
                LoopbackServer.respond(exchange, 201, "application/json", "{\"created\":\"pen\"}".getBytes(StandardCharsets.UTF_8));
            } else {
                LoopbackServer.respond(exchange, 400, "unexpected request");
            }
        });
        String url = server.url("/orders").toString();

        // The positional arguments are method, URL, a headers object, the body as a string, user
        // and password, followed by 10, null and false.
        JSONObject created = success(app.exec("AuthProxy", "sendRequest", "[\"POST\", \"" + url
                + "\", {\"X-Order\": \"7\"}, \"{\\\"item\\\":\\\"pen\\\"}\", \"anna\", \"secret\", 10, null, false]"));
        assertEquals(201, created.getInt("status"));
        // getString matches keys exactly, so this pins the header name as the plugin reports it,
        // "Content-type".
        assertEquals("application/json", created.getJSONObject("headers").getString("Content-type"));
        assertEquals("pen", new JSONObject(created.getString("body")).getString("created"));
        // The Set-Cookie from the proxied response must land in the WebView's CookieManager for
        // this URL.
        assertTrue(CookieManager.getInstance().getCookie(url).contains("session=42"));

        // refused credentials, and nothing else to try: the challenge itself comes back
        JSONObject refused = success(app.exec("AuthProxy", "sendRequest", "[\"GET\", \"" + url + "\", null, null, \"anna\", \"guess\"]"));
        // An HTTP 401 still comes back as an OK plugin result carrying the status, because success
        // asserts OK; it is not reported as a plugin error.
        assertEquals(401, refused.getInt("status"));
        assertEquals("who are you?", refused.getString("body"));
    }

    @Test
    public void sendRequest2FollowsTheRedirectAndAsksTheUserForTheChallenge() throws Exception {
        // A relative Location with a 302 and no body, so reaching /photo depends on the plugin
        // following the redirect.
        server.handle("/start", exchange -> {
            exchange.getResponseHeaders().set("Location", "/photo");
            LoopbackServer.respond(exchange, 302, "text/plain", null);
        });
        server.handle("/photo", exchange -> {
            if (!basic("bob", "pw").equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"photos\"");
                LoopbackServer.respond(exchange, 401, "who are you?");
            } else if ("image/png".equals(exchange.getRequestHeaders().getFirst("Accept"))) {
                LoopbackServer.respond(exchange, 200, "image/png", new byte[] {1, 2, 3, (byte) 0xff});
            } else {
                LoopbackServer.respond(exchange, 406, "unexpected request");
            }
        });

        // The headers are forwarded across the redirect, and handleChallenges lets the plugin ask
        // the user when the 401 arrives. The result is read only after the dialog is answered.
        PluginHarness.Results photo = app.exec("AuthProxy", "sendRequest2", "[\"GET\", \"" + server.url("/start")
                + "\", {\"Accept\": \"image/png\"}, null, 10, {\"handleChallenges\": true}]");
        // The form is taken as a vertical list whose second and third children are the user name
        // and password fields.
        AlertDialog dialog = awaitDialog();
        LinearLayout form = (LinearLayout) shadowOf(dialog).getView();
        ((EditText) form.getChildAt(1)).setText("bob");
        ((EditText) form.getChildAt(2)).setText("pw");
        // The positive button submits bob:pw, which the /photo handler accepts only together with
        // Accept image/png.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        JSONObject result = success(photo);
        assertEquals(200, result.getInt("status"));
        // Binary bodies come back Base64 encoded: bytes 01 02 03 give "AQID" and 0xff gives
        // "/w==".
        assertEquals("AQID/w==", result.getString("body"));
    }

    @Test
    public void faultsAnswerTheConstsErrors() throws Exception {
        // A null URL counts as missing (-3), while a string that does not parse as a URL counts as
        // invalid (-2).
        assertError(app.exec("AuthProxy", "sendRequest", "[\"GET\", null]"), -3, "Missing a required parameter: url.");
        assertError(app.exec("AuthProxy", "sendRequest", "[\"GET\", \"no url\"]"), -2, "Invalid Parameter Value for parameter: url.");
        // Headers given as a string rather than a JSON object are refused as invalid.
        assertError(app.exec("AuthProxy", "sendRequest", "[\"GET\", \"" + server.url("/") + "\", \"Accept: */*\"]"),
                -2, "Invalid Parameter Value for parameter: headers.");
        int closedPort;
        // Binding port 0 on loopback picks a free port, and closing the socket at once leaves
        // nothing listening there, so a connection to it is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        String down = "http://127.0.0.1:" + closedPort + "/";
        // The -203 description embeds the URL exactly as it was passed.
        assertError(app.exec("AuthProxy", "sendRequest2", "[\"GET\", \"" + down + "\"]"),
                -203, "Server is down. Unable to reach the server: URL='" + down + "'");
        // An action the plugin does not know is answered with -100 and its name in the
        // description.
        assertError(app.exec("AuthProxy", "sendRequest3", "[]"), -100, "Invalid action specified: sendRequest3.");
    }

    @Test
    public void setHandleX509TogglesAnsweringTheWebViewsCertificateRequests() throws Exception {
        WebView view = (WebView) app.webView.getView();
        RecordingRequest unhandled = new RecordingRequest();
        // Before setHandleX509 has been called, the plugin's WebViewClient cancels every
        // client-certificate request.
        shadowOf(view).getWebViewClient().onReceivedClientCertRequest(view, unhandled);
        assertEquals("cancel", unhandled.answer);

        app.exec("AuthProxy", "setHandleX509", "[true]");
        RecordingRequest handled = new RecordingRequest();
        shadowOf(view).getWebViewClient().onReceivedClientCertRequest(view, handled);
        // no certificate from Logon: the system chooser asks the user, for the host asking
        Intent chooser = awaitChooser();
        assertEquals("127.0.0.1:8443", ((Uri) chooser.getParcelableExtra("uri")).getAuthority());
        // Answering the chooser's callback binder with a null alias stands for the user picking no
        // certificate. The plugin then answers the request with ignore on another thread, hence
        // the polling loop below.
        IKeyChainAliasCallback.Stub.asInterface(chooser.getExtras().getBinder("response")).alias(null);
        long end = System.currentTimeMillis() + 10000;
        while (handled.answer == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("ignore", handled.answer);

        // Switching handling off again restores the cancel answer.
        app.exec("AuthProxy", "setHandleX509", "[false]");
        RecordingRequest unhandledAgain = new RecordingRequest();
        shadowOf(view).getWebViewClient().onReceivedClientCertRequest(view, unhandledAgain);
        assertEquals("cancel", unhandledAgain.answer);
    }

    /**
     * Builds the Authorization value as "Basic " plus the Base64 of user:password in UTF-8; for
     * example anna and secret give "Basic YW5uYTpzZWNyZXQ=".
     */
    private static String basic(String user, String password) {
        return "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject success(PluginHarness.Results results) throws Exception {
        PluginResult result = results.get(0);
        // The plugin's message is the assertion text, so a failed call shows its error
        // description.
        assertEquals(result.getMessage(), PluginResult.Status.OK.ordinal(), result.getStatus());
        return new JSONObject(result.getMessage());
    }

    /**
     * Error results carry a JSON object with an integer errorCode and a text description, and both
     * are compared exactly.
     */
    private static void assertError(PluginHarness.Results results, int code, String description) throws Exception {
        PluginResult result = results.get(0);
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        JSONObject error = new JSONObject(result.getMessage());
        assertEquals(code, error.getInt("errorCode"));
        assertEquals(description, error.getString("description"));
    }

    private static AlertDialog awaitDialog() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Idling the main looper on each round runs the tasks posted to it, which is where the
        // dialog is shown. After ten seconds this returns null, and the caller's cast then fails.
        while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private Intent awaitChooser() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // getNextStartedActivity removes each intent as it is read, so other started
            // activities are skipped until the chooser appears.
            Intent started = shadowOf(app.activity).getNextStartedActivity();
            if (started != null && "com.android.keychain.CHOOSER".equals(started.getAction())) {
                return started;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no certificate chooser");
    }

    /** A WebView client certificate request from 127.0.0.1:8443 that keeps how it was answered. */
    private static final class RecordingRequest extends ClientCertRequest {
        /**
         * volatile because the plugin sets the answer from another thread while the test polls it.
         */
        volatile String answer;

        @Override
        public String[] getKeyTypes() {
            return new String[] {"RSA"};
        }

        @Override
        public Principal[] getPrincipals() {
            return null;
        }

        @Override
        public String getHost() {
            return "127.0.0.1";
        }

        @Override
        public int getPort() {
            return 8443;
        }

        @Override
        public void proceed(PrivateKey privateKey, X509Certificate[] chain) {
            answer = "proceed";
        }

        @Override
        public void ignore() {
            answer = "ignore";
        }

        @Override
        public void cancel() {
            answer = "cancel";
        }
    }
}
