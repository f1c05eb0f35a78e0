package com.sap.smp.client.httpc.listeners;

import com.sap.smp.client.httpc.events.ISendEvent;

/**
 * Supplies a setting of the connection of each request, such as its proxy or hostname verifier.
 *
 * @param <T>
 *            the type of the setting.
 */
public interface IConnectionConfigurationListener<T> {

	/**
	 * @param event
	 *            the request about to be sent.
	 * @return the setting to use, or <code>null</code> for the default.
	 */
	T onConfigRequired(ISendEvent event);
}
