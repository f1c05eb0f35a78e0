package com.sap.smp.client.httpc.authflows.oauth2;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * The refresh token grant: new tokens for a refresh token, without the user.
 */
final class OAuth2RefreshTokenFlowExecutor extends BaseOAuth2FlowExecutor {

	private final String refreshToken;

	OAuth2RefreshTokenFlowExecutor(String refreshToken, OAuth2Config config, Context context) {
		super(context, config);
		this.refreshToken = refreshToken;
	}

	@Override
	Future<OAuth2TokenWrapper> executeFlow() {
		// Only the authorization code config names a token endpoint.
		if (!(config instanceof OAuth2AuthCodeGrantConfig)) {
			// This resolves at once to null, the same as a failed flow.
			return new CompletedFuture<OAuth2TokenWrapper>(null);
		}
		TokenWrapperFuture future = new TokenWrapperFuture();
		Map<String, String> grant = new LinkedHashMap<String, String>();
		grant.put("grant_type", "refresh_token");
		grant.put("refresh_token", refreshToken);
		// The current refresh token is kept if the answer brings no new one.
		requestTokens((OAuth2AuthCodeGrantConfig) config, grant, refreshToken, future);
		return future;
	}
}
