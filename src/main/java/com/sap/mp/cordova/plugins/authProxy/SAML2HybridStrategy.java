/*
 * Plugs SAML2 authentication into the HTTP client by acting as its config provider, strategy
 * resolver and web strategy at once. On a SAML2 challenge, the client gets the config set by
 * enable, resolves to this object and calls startSaml2Authentication. That method stores the
 * client's completion callback and sends a keep-alive plugin result of type saml2 to JavaScript.
 * JavaScript reports back through authenticationComplete, which finishes the stored callback;
 * unlike the OAuth2 strategy, no thread blocks while waiting.
 */
package com.sap.mp.cordova.plugins.authProxy;

import android.content.Context;

import com.sap.smp.client.httpc.authflows.SAML2Config;
import com.sap.smp.client.httpc.authflows.SAML2ConfigProvider;
import com.sap.smp.client.httpc.authflows.WebCertificateRequestHandler;
import com.sap.smp.client.httpc.authflows.webstrategies.SAML2AuthenticationCompleteCallback;
import com.sap.smp.client.httpc.authflows.webstrategies.SAML2WebStrategy;
import com.sap.smp.client.httpc.authflows.webstrategies.SAML2WebStrategyResolver;
import com.sap.smp.client.httpc.events.IReceiveEvent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class SAML2HybridStrategy implements SAML2ConfigProvider, SAML2WebStrategyResolver, SAML2WebStrategy {
    private CallbackContext callbackContext;
    private SAML2AuthenticationCompleteCallback authenticationCompleteCallback;
    private SAML2Config config;

    public void enable(SAML2Config config, CallbackContext callbackContext) {
        this.config = config;
        this.callbackContext = callbackContext;
    }

    public void disable() {
        // After disable, onSAML2Challenge returns null, any new start fails at once, and a pending
        // callback is failed.
        config = null;
        callbackContext = null;
        authenticationComplete(false);
    }

    public void authenticationComplete(boolean success) {
        if (authenticationCompleteCallback != null) {
            authenticationCompleteCallback.onComplete(success);
            // Cleared so a second report for the same challenge finds nothing to complete.
            authenticationCompleteCallback = null;
        }
    }

    @Override
    public SAML2Config onSAML2Challenge(IReceiveEvent event) {
        return config;
    }

    @Override
    public void startSaml2Authentication(Context context, String originURL, String token, WebCertificateRequestHandler webCertificateRequestHandler, SAML2AuthenticationCompleteCallback callback) {
        if (callbackContext != null) {
            // A challenge still waiting on JavaScript is failed before the new one takes its
            // place.
            if (authenticationCompleteCallback != null) {
                authenticationCompleteCallback.onComplete(false);
            }

            JSONObject data = new JSONObject();
            try {
                data.put("type", "saml2");
            } catch (JSONException ignored) {
                callback.onComplete(false);
                return;
            }

            authenticationCompleteCallback = callback;
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, data);
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);
        } else {
            // Without a JavaScript callback the flow cannot run, so the client is told it failed.
            callback.onComplete(false);
        }
    }

    @Override
    public SAML2WebStrategy resolve(String originURL, String token) {
        return this;
    }
}
