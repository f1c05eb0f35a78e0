package com.sap.smp.client.httpc.authflows;

/**
 * How a SAML2 challenge is recognized and answered.
 */
public class SAML2Config {

	/**
	 * A response header whose presence marks a challenge; <code>null</code> or empty to recognize challenges by the
	 * <code>SAMLRequest</code> form of the response.
	 */
	public String header;

	/**
	 * The URL loaded in the web view; the authentication is complete when the web view comes back to it.
	 */
	public String finishEndpoint;

	/**
	 * The query parameter (<code>name=value</code>) added to the finish endpoint that marks the return to it.
	 */
	public String finishEndpointParam;

	/**
	 * Answers client certificate requests of the web view; may be <code>null</code>.
	 */
	public WebCertificateRequestHandler certificateRequestHandler;
}
