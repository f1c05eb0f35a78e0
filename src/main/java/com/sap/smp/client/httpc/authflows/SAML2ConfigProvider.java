package com.sap.smp.client.httpc.authflows;

import com.sap.smp.client.httpc.events.IReceiveEvent;

/**
 * Supplies the SAML2 configuration for a response.
 */
public interface SAML2ConfigProvider {

	/**
	 * @return the configuration, or <code>null</code> if this provider has none for the response.
	 */
	SAML2Config onSAML2Challenge(IReceiveEvent event);
}
