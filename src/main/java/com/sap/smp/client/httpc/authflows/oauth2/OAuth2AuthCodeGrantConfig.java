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
	 * With scope "a b" and no state, the query is
	 * response_type=code&client_id=…&redirect_uri=…&scope=a%20b.
	 */
	public OAuth2AuthCodeGrantConfig(Uri authorizationUrl, Uri tokenUrl, String scope, String clientId, String clientSecret, Uri redirectUri) {
		this.authorizationUrl = authorizationUrl;
		this.tokenUrl = tokenUrl;
		this.scope = scope;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.redirectUri = redirectUri;
	}

	/**
	 * Builds the authorization request.
	 *
	 * @param state the state parameter, or null to send none.
	 * @return the authorization endpoint with the query of a code request.
	 */
	public Uri authorizationRequestUrl(String state) {
		// Uri.Builder encodes each value; the redirect URI is sent in its string form.
		Uri.Builder builder = authorizationUrl.buildUpon()
				.appendQueryParameter("response_type", "code")
				.appendQueryParameter("client_id", clientId)
				.appendQueryParameter("redirect_uri", redirectUri.toString());
		// Scope and state are left out entirely when they are null.
		if (scope != null) {
			builder.appendQueryParameter("scope", scope);
		}
		if (state != null) {
			builder.appendQueryParameter("state", state);
		}
		return builder.build();
	}
}
