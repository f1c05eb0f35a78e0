package com.sap.smp.client.httpc.observers;

/**
 * Marker of the observers a conversation manager holds; filters find them by type.
 *
 * @see com.sap.smp.client.httpc.events.IBaseEvent#getObserversByType(Class)
 */
public interface IObserver {
}
