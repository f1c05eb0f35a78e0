package com.sap.smp.client.httpc.events;

import com.sap.smp.client.httpc.IContext;
import com.sap.smp.client.httpc.observers.IObserver;

import java.util.Collection;

/**
 * Common part of the events of a conversation.
 */
public interface IBaseEvent {

	/**
	 * @return <code>true</code> if the conversation has been cancelled by another thread.
	 */
	boolean isCancelledExternally();

	/**
	 * @return the context shared by all conversations of the manager.
	 */
	IContext getManagerContext();

	/**
	 * @return the context of this conversation, kept across its restarts.
	 */
	IContext getConversationContext();

	/**
	 * @param observerClass
	 *            the type of the observers wanted.
	 * @return the observers of the manager that are of the given type; possibly empty.
	 */
	<T extends IObserver> Collection<T> getObserversByType(Class<T> observerClass);
}
