package com.sap.smp.client.httpc.authflows.oauth2;

import java.io.Serializable;

/**
 * The wrapper for OAuth2 tokens
 */
public final class OAuth2TokenWrapper implements Serializable {

	/**
	 * The access token
	 */
	public String accessToken;

	/**
	 * The refresh token
	 */
	public String refreshToken;

	/**
	 * Construct a new instance with the given access and refresh tokens.
	 * The access token must be non-null.
	 *
	 * @param accessToken
	 *            the access token.
	 * @param refreshToken
	 *            the refresh token.
	 */
	public OAuth2TokenWrapper(final String accessToken,
			final String refreshToken) {
		super();

		// A null access token is rejected here, but an empty one is accepted; the refresh token
		// may be null.
		if (accessToken == null)
		{
			throw new IllegalArgumentException("Empty access token specified for an OAuth2 token wrapper.");
		}

		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
	}
}
