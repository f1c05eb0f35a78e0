package com.sap.smp.client.httpc.utils;

import com.sap.smp.client.httpc.events.ICancellationEvent;
import com.sap.smp.client.httpc.listeners.IConversationFlowListener;

import java.io.IOException;

/**
 * This class has empty implementation of all listener methods. Convenient for deriving listeners that care only for one or two of all events.
 */
public class EmptyFlowListener implements IConversationFlowListener {

	/**
	 * Empty on purpose: subclasses override only the callbacks they need.
	 */
	@Override
	public void onCompletion() {
	}

	@Override
	public void onMaximumRestartsReached(ICancellationEvent e) {
	}

	@Override
	public void onCommunicationError(IOException ioe) {
	}

	@Override
	public void onCancellationByRequestFilter(ICancellationEvent e) {
	}

	@Override
	public void onCancellationByRequestListener(ICancellationEvent e) {
	}

	@Override
	public void onCancellationByResponseFilter(ICancellationEvent e) {
	}

	@Override
	public void onExternalCancellation(ICancellationEvent e) {
	}

}
