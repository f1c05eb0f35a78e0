/*
 * Tests the authentication flows that CommonAuthFlowsConfigurator installs on an
 * HttpConversationManager: basic, SAML2, OTP and OAuth2. A LoopbackServer plays both the protected
 * resource and the login or token endpoints, and it answers with challenges until the expected
 * cookie, header or token arrives. For flows that need a browser, startedActivity waits for the
 * Activity the conversation launches and builds it. The test then acts as its web view, either
 * with browse or by calling the WebViewClient directly. Conversations that need such an Activity
 * are begun with ConversationRecorder.start, and await is called only after the Activity has been
 * driven.
 */
package com.sap.smp.client.httpc.authflows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sap.smp.client.httpc.ConversationRecorder;
import com.sap.smp.client.httpc.HttpConversationManager;
import com.sap.smp.client.httpc.LoopbackServer;
import com.sap.smp.client.httpc.authflows.oauth2.OAuth2AuthActivity;
import com.sap.smp.client.httpc.authflows.oauth2.OAuth2AuthCodeGrantConfig;
import com.sap.smp.client.httpc.authflows.oauth2.OAuth2Config;
import com.sap.smp.client.httpc.authflows.oauth2.OAuth2ServerSupport;
import com.sap.smp.client.httpc.authflows.oauth2.OAuth2TokenWrapper;
import com.sap.smp.client.httpc.authflows.observers.IBasicAuthCredentialsObserver;
import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.httpc.events.ISendEvent;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AuthFlowsTest {

    /**
     * Robolectric's application, used for managers, configurators and to read the started-activity
     * queue.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Replaced before each test, so handlers from one test never answer another.
     */
    private LoopbackServer server;

    @Before
    public void startServer() throws IOException {
        // A fresh server per test keeps earlier paths and their state out of this test.
        server = new LoopbackServer();
    }

    @After
    public void stopServer() {
        // Runs after every test, even a failed one, and releases the port.
        server.close();
    }

    /** Answers the protected path with its text once the cookie is sent, else with the challenge. */
    private void protect(String path, final String cookie, final String text, final HttpHandler challenge) {
        server.handle(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (String.valueOf(exchange.getRequestHeaders().get("Cookie")).contains(cookie)) {
                    LoopbackServer.respond(exchange, 200, text);
                } else {
                    challenge.handle(exchange);
                }
            }
        });
    }

    /** Waits for the auth Activity the conversation starts, checks it and runs it with the intent. */
    private <T extends Activity> ActivityController<T> startedActivity(Class<T> type) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about ten seconds, because the Activity appears only
        // after the running conversation has met its challenge; the first intent found ends the
        // loop.
        Intent intent = null;
        for (int i = 0; i < 200 && intent == null; i++) {
            Thread.sleep(50);
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("no activity started", intent);
        // The started component must be the expected Activity class before setup takes it through
        // its lifecycle with that very intent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The web view that an auth Activity shows. */
    private static WebView webView(Activity activity) {
        // The web view is expected to be the first child of the Activity's content view.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Does what the web view would: loads the URL the Activity loaded and reports the page it ends on. */
    private static void browse(Activity activity) throws IOException {
        WebView webView = webView(activity);
        // HttpURLConnection follows redirects by default, so after the 200 check getURL is the
        // final URL of the chain, which is what a real web view would report as the finished page.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        assertEquals(200, page.getResponseCode());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, page.getURL().toString());
    }

    @Test
    public void basicChallengeIsAnsweredFromTheProviderAndTheRequestRepeated() throws Exception {
        server.handle("/basic", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Only this exact Authorization value is accepted; anything else gets a 401 with a
                // Basic challenge for realm "test".
                if ("Basic YWxpY2U6c2VjcmV0".equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    LoopbackServer.respond(exchange, 200, "welcome");
                } else {
                    exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"test\"");
                    LoopbackServer.respond(exchange, 401, "login");
                }
            }
        });
        final List<String> seen = new ArrayList<String>();
        // The provider gives no credentials up front, so the first request goes out without them;
        // it answers the challenge with alice's token. Each call is logged to check the order.
        HttpConversationManager manager = new CommonAuthFlowsConfigurator(context).supportBasicAuthUsing(new UsernamePasswordProvider() {
            @Override
            public Object onCredentialsNeededUpfront(ISendEvent event) {
                seen.add("upfront");
                return null;
            }

            @Override
            public Object onCredentialsNeededForChallenge(IReceiveEvent event) {
                seen.add("challenge " + event.getResponseStatusCode());
                return new UsernamePasswordToken("alice", "secret");
            }
        }).configure(new HttpConversationManager(context));
        manager.addObserver(new IBasicAuthCredentialsObserver() {
            @Override
            public void observeCredentials(String managerName, String conversationName, URL url, UsernamePasswordToken token) {
                seen.add("sent " + token.username + " to " + url.getPath());
            }
        });

        ConversationRecorder recorder = ConversationRecorder.run(manager.create(server.url("/basic")));
        assertEquals(200, recorder.status);
        assertEquals("welcome", recorder.body);
        // The expected order is the up-front query, then the challenge with its 401, then the
        // observer seeing alice's credentials sent to /basic.
        assertEquals("[upfront, challenge 401, sent alice to /basic]", seen.toString());
    }

    @Test
    public void saml2ChallengeStartsTheActivityAndItsCompletionRestartsTheRequest() throws Exception {
        // Without the cookie the resource answers 200 with an HTML form holding a SAMLRequest
        // field, and that page acts as the challenge.
        protect("/saml-data", "saml=ok", "saml data", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                LoopbackServer.respond(exchange, 200, "text/html",
                        "<html><form method=\"post\"><input type=\"hidden\" name=\"SAMLRequest\" value=\"x\"/></form></html>".getBytes("UTF-8"));
            }
        });
        server.handle("/finish", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Sets the saml cookie in every case, but answers 400 unless the query is exactly
                // the configured finish parameter, so browse fails if the Activity loaded the
                // endpoint without it.
                boolean param = "finishEndpointParam=done".equals(exchange.getRequestURI().getQuery());
                exchange.getResponseHeaders().add("Set-Cookie", "saml=ok; Path=/");
                LoopbackServer.respond(exchange, param ? 200 : 400, "finished");
            }
        });
        final SAML2Config config = new SAML2Config();
        config.finishEndpoint = server.url("/finish").toString();
        config.finishEndpointParam = "finishEndpointParam=done";
        HttpConversationManager manager = new CommonAuthFlowsConfigurator(context).supportSaml2AuthUsing(new SAML2ConfigProvider() {
            @Override
            public SAML2Config onSAML2Challenge(IReceiveEvent event) {
                return config;
            }
        }).configure(new HttpConversationManager(context));

        // Started rather than run, so the test can drive the Activity while the conversation
        // waits.
        ConversationRecorder recorder = ConversationRecorder.start(manager.create(server.url("/saml-data")));
        ActivityController<SAML2AuthActivity> controller = startedActivity(SAML2AuthActivity.class);
        // The Activity must receive the configured finish endpoint under the key built from the
        // package name plus ".FinishEndpoint".
        assertEquals(config.finishEndpoint, controller.getIntent().getStringExtra(context.getPackageName() + ".FinishEndpoint"));
        browse(controller.get());
        // Returns once the conversation is done; the restarted request must carry the saml=ok
        // cookie for the resource to answer with its data.
        recorder.await();
        assertEquals("saml data", recorder.body);
        // Completing the flow is expected to finish the Activity itself; the controller then tears
        // down its lifecycle.
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void otpChallengeStartsTheActivityAndItsCompletionRestartsTheRequest() throws Exception {
        protect("/otp-data", "otp=ok", "otp data", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // This query marks the login page. It sets the otp cookie and redirects to the
                // resource with finished=true, and every other request without the cookie gets a
                // 401 tagged by the header.
                if ("redirecttooriginalurl=false".equals(exchange.getRequestURI().getQuery())) {
                    // The login page, once the password is entered, leads to the finish page.
                    exchange.getResponseHeaders().add("Set-Cookie", "otp=ok; Path=/");
                    exchange.getResponseHeaders().add("Location", "/otp-data?finished=true");
                    LoopbackServer.respond(exchange, 302, null, null);
                } else {
                    exchange.getResponseHeaders().add("x-smp-authentication", "otp-challenge");
                    LoopbackServer.respond(exchange, 401, "one-time password needed");
                }
            }
        });
        HttpConversationManager manager = new CommonAuthFlowsConfigurator(context).supportOTPUsing(new OTPConfigProvider() {
            @Override
            public OTPConfig onOTPChallenge(IReceiveEvent event) {
                // The four strings line up with what the handler uses: the header name and value
                // of the challenge, the finished=true query of the redirect, and the
                // redirecttooriginalurl=false query of the login page.
                return new OTPConfig("x-smp-authentication", "otp-challenge", "finished=true", "redirecttooriginalurl=false");
            }
        }).configure(new HttpConversationManager(context));

        ConversationRecorder recorder = ConversationRecorder.start(manager.create(server.url("/otp-data")));
        ActivityController<OTPAuthActivity> controller = startedActivity(OTPAuthActivity.class);
        // The intent extras are keyed by the package name followed by the OTPResponseFilter class
        // name, and the finish endpoint is expected to be the original resource URL.
        String prefix = context.getPackageName() + "." + OTPResponseFilter.class.getName();
        assertEquals(server.url("/otp-data").toString(), controller.getIntent().getStringExtra(prefix + ".FinishEndpoint"));
        // browse requires the redirect chain to end in a 200, so the followed request to
        // /otp-data?finished=true must carry the otp cookie.
        browse(controller.get());
        recorder.await();
        assertEquals("otp data", recorder.body);
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    /**
     * Decodes an application/x-www-form-urlencoded string. Each pair is split at its first '=',
     * and a key without '=' maps to "". A repeated key keeps its last value, so "a=1&b&a=2" gives
     * {a=2, b=""}.
     */
    private static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : encoded.split("&")) {
            String[] parts = pair.split("=", 2);
            form.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        return form;
    }

    @Test
    public void oauth2CodeIsExchangedForTokensThatAreStoredAndRefreshed() throws Exception {
        // The redirect URI is never loaded from the server; the test hands it to the web view
        // client, which is expected to intercept it.
        final String redirect = server.url("/callback").toString();
        // The only bearer token /resource accepts. The token endpoint sets it whenever it issues a
        // token, and the test sets it to "revoked" later to force a refresh.
        final AtomicReference<String> validToken = new AtomicReference<String>();
        server.handle("/resource", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                boolean valid = ("Bearer " + validToken.get()).equals(exchange.getRequestHeaders().getFirst("Authorization"));
                LoopbackServer.respond(exchange, valid ? 200 : 401, valid ? "resource" : "token needed");
            }
        });
        server.handle("/authorize", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
                // A valid authorize request carries response_type=code, client_id app and the
                // redirect URI; any state is echoed back next to code C1, and an invalid one is
                // redirected with an error instead.
                boolean valid = "code".equals(query.get("response_type")) && "app".equals(query.get("client_id")) && redirect.equals(query.get("redirect_uri"));
                String state = query.containsKey("state") ? "&state=" + query.get("state") : "";
                exchange.getResponseHeaders().add("Location", redirect + (valid ? "?code=C1" + state : "?error=invalid_request"));
                LoopbackServer.respond(exchange, 302, null, null);
            }
        });
        server.handle("/token", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = form(LoopbackServer.body(exchange));
                String answer = null;
                // Requires client_id app and a form-encoded body. Code C1 with the right redirect
                // URI yields AT1 plus refresh token RT1, RT1 yields AT2 without a new refresh
                // token, and anything else gets 400 invalid_grant.
                if (!"app".equals(form.get("client_id"))
                        || !"application/x-www-form-urlencoded".equals(exchange.getRequestHeaders().getFirst("Content-Type"))) {
                    answer = null;
                } else if ("authorization_code".equals(form.get("grant_type")) && "C1".equals(form.get("code")) && redirect.equals(form.get("redirect_uri"))) {
                    validToken.set("AT1");
                    answer = "{\"access_token\":\"AT1\",\"refresh_token\":\"RT1\",\"token_type\":\"bearer\"}";
                } else if ("refresh_token".equals(form.get("grant_type")) && "RT1".equals(form.get("refresh_token"))) {
                    validToken.set("AT2");
                    answer = "{\"access_token\":\"AT2\",\"token_type\":\"bearer\"}";
                }
                LoopbackServer.respond(exchange, answer == null ? 400 : 200, "application/json",
                        (answer == null ? "{\"error\":\"invalid_grant\"}" : answer).getBytes("UTF-8"));
            }
        });
        final OAuth2Config config = new OAuth2AuthCodeGrantConfig(Uri.parse(server.url("/authorize").toString()),
                Uri.parse(server.url("/token").toString()), null, "app", null, Uri.parse(redirect));
        CommonAuthFlowsConfigurator configurator = new CommonAuthFlowsConfigurator(context).supportOAuth2Using(new OAuth2ServerSupport() {
            @Override
            public Future<Boolean> isSupportedEndpoint(Uri url) {
                // Only endpoints on this server's port are claimed, so the second server used at
                // the end is left to the plain conversation.
                return CompletableFuture.completedFuture(url.getPort() == server.port());
            }

            @Override
            public boolean canRecognizeChallengeInResponse(IReceiveEvent response) {
                // Any 401 counts as an OAuth2 challenge, including the one /resource sends for a
                // missing or revoked token.
                return response.getResponseStatusCode() == 401;
            }

            @Override
            public Future<OAuth2Config> configForChallenge(IReceiveEvent response) {
                return CompletableFuture.completedFuture(config);
            }

            @Override
            public Uri transformRequestUrlToStorageUrl(Uri url) {
                // The identity mapping stores tokens under the resource URL itself, which is why
                // the test looks them up by that Uri.
                return url;
            }
        });
        HttpConversationManager manager = configurator.configure(new HttpConversationManager(context));
        Uri resource = Uri.parse(server.url("/resource").toString());

        // a code that comes without this request's state is not redeemed
        ConversationRecorder forged = ConversationRecorder.start(manager.create(server.url("/resource")));
        ActivityController<OAuth2AuthActivity> forgedController = startedActivity(OAuth2AuthActivity.class);
        WebView forgedView = webView(forgedController.get());
        // The callback carries code C1 but no state. The client is expected to intercept it and
        // still end the conversation in the response filter without redeeming the code.
        assertTrue(shadowOf(forgedView).getWebViewClient().shouldOverrideUrlLoading(forgedView, redirect + "?code=C1"));
        assertEquals("response filter", forged.await().ending);
        forgedController.pause().stop().destroy();

        ConversationRecorder recorder = ConversationRecorder.start(manager.create(server.url("/resource")));
        ActivityController<OAuth2AuthActivity> controller = startedActivity(OAuth2AuthActivity.class);
        WebView webView = webView(controller.get());
        // Redirects are not followed so that Location can be read; it holds code C1 plus the state
        // the Activity put into the authorize URL, and is handed to the web view client as the
        // browser would.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, page.getHeaderField("Location")));
        // The code exchange sets AT1, so the restarted request gets the resource, and the token
        // manager is expected to hold AT1 for that URL.
        assertEquals("resource", recorder.await().body);
        assertEquals("AT1", configurator.getTokenManager().tokensForUrl(resource).get().accessToken);
        controller.pause().stop().destroy();

        // After revocation the next request gets a 401. The client must refresh with RT1 and retry
        // with AT2 without starting another Activity, keeping RT1 because the refresh answer
        // carries none.
        validToken.set("revoked");
        assertEquals("resource", ConversationRecorder.run(manager.create(server.url("/resource"))).body);
        OAuth2TokenWrapper refreshed = configurator.getTokenManager().tokensForUrl(resource).get();
        assertEquals("AT2", refreshed.accessToken);
        assertEquals("RT1", refreshed.refreshToken);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // a 4xx of an endpoint that no server support claims is passed on as it is
        try (LoopbackServer other = new LoopbackServer()) {
            // Nothing is registered on the second server; the test expects its 404 to come back as
            // an ordinary response ending.
            ConversationRecorder notFound = ConversationRecorder.run(manager.create(other.url("/missing")));
            assertEquals("response", notFound.ending);
            assertEquals(404, notFound.status);
        }
    }
}
