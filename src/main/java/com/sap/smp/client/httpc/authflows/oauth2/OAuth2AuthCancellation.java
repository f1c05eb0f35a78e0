package com.sap.smp.client.httpc.authflows.oauth2;

/**
 * Results of conversations cancelled by the OAuth2 flow.
 */
enum OAuth2AuthCancellation {
	/**
	 * No tokens could be acquired, or fresh tokens were refused.
	 */
	UNSUCCESSFUL_AUTH
}
