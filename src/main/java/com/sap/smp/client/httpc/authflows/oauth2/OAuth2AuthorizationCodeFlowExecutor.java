package com.sap.smp.client.httpc.authflows.oauth2;

import android.content.Context;
import android.net.Uri;

import com.sap.smp.client.httpc.authflows.webstrategies.OAuth2AuthorizationCompleteCallback;
import com.sap.smp.client.httpc.authflows.webstrategies.WebStrategies;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Future;

/**
 * The authorization code grant: the user authorizes in the web strategy, whose redirect carries the code that is
 * exchanged at the token endpoint.
 */
final class OAuth2AuthorizationCodeFlowExecutor extends BaseOAuth2FlowExecutor {

	OAuth2AuthorizationCodeFlowExecutor(Context context, OAuth2Config config) {
		super(context, config);
	}

	@Override
	Future<OAuth2TokenWrapper> executeFlow() {
		final TokenWrapperFuture future = new TokenWrapperFuture();
		// A fresh state for each flow, so that only the redirect of this request is redeemed.
		final OAuth2AuthCodeGrantConfig codeConfig = new OAuth2AuthCodeGrantConfig((OAuth2AuthCodeGrantConfig) config,
				UUID.randomUUID().toString());
		WebStrategies.inst.resolve(codeConfig.authorizationRequestUrl(null).toString())
				.startOAuth2Authorization(context, codeConfig, new OAuth2AuthorizationCompleteCallback() {
					@Override
					public void onComplete(String fullRedirectUri) {
						// A cancelled authorization or an error redirect carries no code.
						String code = fullRedirectUri == null ? null : Uri.parse(fullRedirectUri).getQueryParameter("code");
						if (code == null) {
							logger.logError("OAuth2 authorization returned no code: " + fullRedirectUri);
							future.setResult(null);
							return;
						}
						if (!codeConfig.state.equals(Uri.parse(fullRedirectUri).getQueryParameter("state"))) {
							logger.logError("OAuth2 authorization returned a code without the state of this request");
							future.setResult(null);
							return;
						}
						Map<String, String> grant = new LinkedHashMap<String, String>();
						grant.put("grant_type", "authorization_code");
						grant.put("code", code);
						grant.put("redirect_uri", codeConfig.redirectUri.toString());
						requestTokens(codeConfig, grant, null, future);
					}
				});
		return future;
	}
}
