package com.sap.smp.client.httpc.authflows;

/**
 * How a one-time password challenge is recognized and answered.
 */
public class OTPConfig {

	/**
	 * The response header that marks a challenge.
	 */
	public final String header;

	/**
	 * The value of the header that marks a challenge (compared without regard to case).
	 */
	public final String headerValue;

	/**
	 * The query parameter (<code>name=value</code>) of the page that ends the login in the web view.
	 */
	public final String finishEndpointParam;

	/**
	 * The query parameter (<code>name=value</code>) added to the login URL loaded in the web view.
	 */
	public final String redirectToOriginalUrl;

	/**
	 * No checks: finishEndpointParam is matched as a substring of page URLs, and
	 * redirectToOriginalUrl is appended to the login URL as given, so it must already be encoded.
	 */
	public OTPConfig(String header, String headerValue, String finishEndpointParam, String redirectToOriginalUrl) {
		this.header = header;
		this.headerValue = headerValue;
		this.finishEndpointParam = finishEndpointParam;
		this.redirectToOriginalUrl = redirectToOriginalUrl;
	}
}
