package com.sap.smp.client.httpc.authflows.oauth2;

import android.net.Uri;

/**
 * An observer of the tokens assigned to a URL.
 */
public interface OAuth2TokenObserver {
	/**
	 * Called with the tokens that have been assigned to the URL.
	 * @param tokens tokens
	 * @param url url
	 */
	void observeTokens(OAuth2TokenWrapper tokens, Uri url);
}
