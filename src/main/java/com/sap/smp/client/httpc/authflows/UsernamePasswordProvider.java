package com.sap.smp.client.httpc.authflows;

import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.httpc.events.ISendEvent;

/**
 * Supplies the credentials of Basic authentication.
 */
public interface UsernamePasswordProvider {

	/**
	 * Asked before a request is sent without credentials.
	 *
	 * @return a {@link UsernamePasswordToken} to send, <code>null</code> to send none, or any other object to cancel
	 *         the conversation.
	 */
	Object onCredentialsNeededUpfront(ISendEvent event);

	/**
	 * Asked when a response challenges for Basic authentication.
	 *
	 * @return a {@link UsernamePasswordToken} to repeat the request with; anything else cancels the conversation.
	 */
	Object onCredentialsNeededForChallenge(IReceiveEvent event);
}
