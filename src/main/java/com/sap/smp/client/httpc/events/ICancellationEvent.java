package com.sap.smp.client.httpc.events;

/**
 * Event of a conversation that has ended without a response reaching the response listener.
 */
public interface ICancellationEvent extends IBaseEvent {

	/**
	 * @return the object a filter or listener returned to end the conversation, or <code>null</code>.
	 */
	Object getResult();
}
