package com.sap.smp.client.httpc.authflows.oauth2;

import android.net.Uri;

/**
 * The settings of the OAuth2 authorization code grant.
 */
public class OAuth2AuthCodeGrantConfig extends OAuth2Config {

	/**
	 * The authorization endpoint.
	 */
	public final Uri authorizationUrl;

	/**
	 * The token endpoint.
	 */
	public final Uri tokenUrl;

	/**
	 * Space separated scopes, or null.
	 */
	public final String scope;

	public final String clientId;

	/**
	 * The client secret, or null for a public client.
	 */
	public final String clientSecret;

	/**
	 * The URI the authorization endpoint redirects to with the code.
	 */
	public final Uri redirectUri;

	/**
	 * The state that the authorization request of one flow carries, and its redirect must bring back; null for the
	 * settings that a server support delivers.
	 */
	public final String state;

	public OAuth2AuthCodeGrantConfig(Uri authorizationUrl, Uri tokenUrl, String scope, String clientId, String clientSecret, Uri redirectUri) {
		this(authorizationUrl, tokenUrl, scope, clientId, clientSecret, redirectUri, null);
	}

	/**
	 * A copy of the given settings for one flow, whose authorization request carries the given state.
	 */
	OAuth2AuthCodeGrantConfig(OAuth2AuthCodeGrantConfig config, String state) {
		this(config.authorizationUrl, config.tokenUrl, config.scope, config.clientId, config.clientSecret, config.redirectUri, state);
	}

	private OAuth2AuthCodeGrantConfig(Uri authorizationUrl, Uri tokenUrl, String scope, String clientId, String clientSecret, Uri redirectUri, String state) {
		this.authorizationUrl = authorizationUrl;
		this.tokenUrl = tokenUrl;
		this.scope = scope;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.redirectUri = redirectUri;
		this.state = state;
	}

	/**
	 * Builds the authorization request.
	 *
	 * @param state the state parameter, or null to send this config's own state, if it has one.
	 * @return the authorization endpoint with the query of a code request.
	 */
	public Uri authorizationRequestUrl(String state) {
		Uri.Builder builder = authorizationUrl.buildUpon()
				.appendQueryParameter("response_type", "code")
				.appendQueryParameter("client_id", clientId)
				.appendQueryParameter("redirect_uri", redirectUri.toString());
		if (scope != null) {
			builder.appendQueryParameter("scope", scope);
		}
		String requestState = state != null ? state : this.state;
		if (requestState != null) {
			builder.appendQueryParameter("state", requestState);
		}
		return builder.build();
	}
}
