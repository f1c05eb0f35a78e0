/*
 * Connects OAuth2 bearer-token authentication between the HTTP filter chain and the JavaScript
 * side of a Cordova plugin. The request filter adds the current token to requests bound for the
 * configured protected endpoint. The response filter spots a bearer challenge from that endpoint,
 * sends a keep-alive plugin result of type oauth2 to JavaScript, and blocks the network thread on
 * a semaphore until authenticationComplete supplies a token or null. enable must run before any
 * challenge is acted on, and disable wakes any blocked thread.
 */
package com.sap.mp.cordova.plugins.authProxy;

import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.httpc.events.ISendEvent;
import com.sap.smp.client.httpc.filters.IRequestFilter;
import com.sap.smp.client.httpc.filters.IRequestFilterChain;
import com.sap.smp.client.httpc.filters.IResponseFilter;
import com.sap.smp.client.httpc.filters.IResponseFilterChain;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class OAuth2HybridStrategy implements IRequestFilter, IResponseFilter {
    /**
     * Starts with no permits, so acquire in authenticate blocks until authenticationComplete
     * releases one.
     */
    private Semaphore authenticationSemaphore;
    private CallbackContext callbackContext;
    /**
     * Written by the thread calling authenticationComplete and read by the network thread; while
     * it is null, no Authorization header is added.
     */
    private String accessToken;
    private Config config;

    public OAuth2HybridStrategy() {
        authenticationSemaphore = new Semaphore(0);
    }

    public boolean enabled() {
        return callbackContext != null;
    }

    public void enable(Config config, CallbackContext callbackContext) {
        this.config = config;
        this.callbackContext = callbackContext;
    }

    public void disable() {
        // Clearing the callback stops later challenges from being forwarded, and the release lets
        // a thread blocked in authenticate continue with a null token.
        callbackContext = null;
        authenticationComplete(null);
    }

    @Override
    public Object filter(ISendEvent sendEvent, IRequestFilterChain chain) {
        URL requestURL = sendEvent.getRequestURL();
        // The token is sent only when scheme, host and effective port all match the protected
        // endpoint.
        if (accessToken != null && requestURL != null && isProtectedEndpoint(requestURL)) {
            sendEvent.getRequestHeaders().put("Authorization", "Bearer " + accessToken);
        }
        return chain.filter();
    }

    @Override
    public Object filter(IReceiveEvent receiveEvent, IResponseFilterChain chain) throws IOException {
        URL responseURL = receiveEvent.getResponseURL();
        if (responseURL != null && isProtectedEndpoint(responseURL)) {
            if (isChallenge(receiveEvent)) {
                authenticate();
                if (accessToken != null) {
                    // Returned in place of chain.filter() only when a new token arrived; if
                    // authentication ended with null, the challenge response continues down the
                    // chain unchanged.
                    return RESTART_SIGNAL;
                }
            }
        }
        return chain.filter();
    }

    private boolean isChallenge(IReceiveEvent receiveEvent) {
        int statusCode = receiveEvent.getResponseStatusCode();
        if (statusCode == 401) {
            if (receiveEvent.getResponseHeaders().containsKey(WWW_AUTH_HEADER)) {
                // Only the first WWW-Authenticate value is checked, so "Bearer realm=x" counts as
                // a challenge and "Basic realm=x" does not.
                String wwwAuthHeader = (String) ((List) receiveEvent.getResponseHeaders().get(WWW_AUTH_HEADER)).get(0);
                if (wwwAuthHeader != null && wwwAuthHeader.startsWith("Bearer")) {
                    return true;
                }
            }
        } else if (statusCode == 400) {
            // A 400 response counts as a challenge only when the first value of this header is
            // exactly 1000.
            if (receiveEvent.getResponseHeaders().containsKey(SMP_AUTHENTICATION_STATUS_HEADER)) {
                String smpAuthStatusHeader = (String) ((List) receiveEvent.getResponseHeaders().get(SMP_AUTHENTICATION_STATUS_HEADER)).get(0);
                if (smpAuthStatusHeader != null && smpAuthStatusHeader.equals("1000")) {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean isProtectedEndpoint(URL requestURL) {
        return config != null
                && requestURL.getProtocol().equals(config.protectedEndpointURL.getProtocol())
                && requestURL.getHost().equals(config.protectedEndpointURL.getHost())
                && getPort(requestURL) == getPort(config.protectedEndpointURL);
    }

    private int getPort(URL url) {
        int port = url.getPort();
        if (port == -1) {
            port = url.getDefaultPort();
        }
        return port;
    }

    private void authenticate() {
        // Cleared first, so an old token is not resent if JavaScript answers with null or the wait
        // ends without an answer.
        accessToken = null;

        JSONObject data = new JSONObject();
        try {
            data.put("type", "oauth2");
        } catch (JSONException ignored) {

        }

        // With no JavaScript callback there is no one to answer, so nothing is sent and the method
        // returns at once with a null token.
        if (callbackContext != null) {
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, data);
            pluginResult.setKeepCallback(true);
            // Draining before sending discards permits left from earlier answers or disable calls,
            // so acquire waits for the answer to this challenge.
            authenticationSemaphore.drainPermits();
            callbackContext.sendPluginResult(pluginResult);

            // block until authenticationComplete is called
            try {
                // Blocks the filter's thread with no timeout; an interrupt ends the wait silently
                // and leaves whatever token is set.
                authenticationSemaphore.acquire();
            } catch (InterruptedException e) {

            }
        }
    }

    public void authenticationComplete(String accessToken) {
        this.accessToken = accessToken;
        // Always releases, so an answer that arrives before acquire() is not lost; leftover
        // permits are drained before each new challenge is sent.
        authenticationSemaphore.release();
    }

    @Override
    public Object getDescriptor() {
        return null;
    }

    public static class Config {
        public final URL protectedEndpointURL;

        private Config(URL protectedEndpointURL) {
            this.protectedEndpointURL = protectedEndpointURL;
        }

        /**
         * getString throws JSONException when the key is absent, and the URL constructor throws
         * MalformedURLException for a value it cannot parse.
         */
        public static Config fromJSON(JSONObject json) throws JSONException, MalformedURLException {
            String protectedEndpointURLString = json.getString("protectedEndpointURL");
            if (protectedEndpointURLString != null) {
                return new Config(new URL(protectedEndpointURLString));
            }
            return null;
        }
    }

    private static final String WWW_AUTH_HEADER = "WWW-Authenticate";
    private static final String SMP_AUTHENTICATION_STATUS_HEADER = "X-SMP-AUTHENTICATION-STATUS";
}
