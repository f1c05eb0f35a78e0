package com.sap.smp.client.httpc.authflows;

/**
 * Descriptors of the authentication flow filters.
 */
enum FilterDescriptors {
	/**
	 * Returned by the filters' getDescriptor; OTP_RESPF is the one of OTPResponseFilter.
	 */
	BASIC_AUTH_REQF, BASIC_AUTH_RESPF, SAML2_RESPF, OTP_RESPF
}
