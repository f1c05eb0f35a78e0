package com.sap.smp.client.httpc.authflows;

import com.sap.smp.client.httpc.events.IReceiveEvent;

/**
 * Supplies the one-time password configuration for a response.
 */
public interface OTPConfigProvider {

	/**
	 * @return the configuration, or <code>null</code> if this provider has none for the response.
	 */
	OTPConfig onOTPChallenge(IReceiveEvent event);
}
