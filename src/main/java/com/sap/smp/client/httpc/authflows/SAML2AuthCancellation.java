package com.sap.smp.client.httpc.authflows;

/**
 * Results of conversations cancelled by the SAML2 flow.
 */
enum SAML2AuthCancellation {
	/**
	 * Challenged again right after a successful authentication.
	 */
	DOUBLE_CHALLENGE,
	/**
	 * No provider gave a configuration.
	 */
	NO_CONFIG,
	/**
	 * The authentication in the web view failed or was left.
	 */
	UNSUCCESSFUL_AUTH
}
