/*
 * Tracks one step of a traced transaction and the requests started within it, guarded by a
 * read-write lock. Each startRequest adds a Message to the step's TransactionStep through the
 * TraceController, tells the parent transaction that a request exists, and keeps the new request
 * in a list. endStep marks the step ended and ends every listed request, after which no further
 * requests can start.
 */
package com.sap.smp.client.supportability.e2e;

import android.util.Log;

import com.sap.smp.client.supportability.E2ETrace;
import com.sap.smp.client.supportability.E2ETraceLevel;
import com.sap.smp.client.supportability.E2ETraceRequest;
import com.sap.smp.client.supportability.E2ETraceStep;
import com.sap.smp.client.supportability.e2e.btxmodel.Message;
import com.sap.smp.client.supportability.e2e.btxmodel.TransactionStep;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

class E2ETraceStepImpl implements E2ETraceStep, E2ETrace {

	private static final String LOG_TAG = "SAP-E2ETraceStep";

	private final List<E2ETraceRequest> requests; 

	private final TraceController btxController;

	private final TransactionStep tStep; 

	private final E2ETraceTransactionImpl transaction;

	private final ReadWriteLock rwl;

	/**
	 * Written only under the write lock; once Ended, it never returns to Started.
	 */
	private volatile StepStatus status;

	E2ETraceStepImpl(E2ETraceTransactionImpl parentTransaction, TransactionStep tStep) {
		this.requests = new ArrayList<E2ETraceRequest>();
		this.status = StepStatus.Started; 
		this.btxController = TraceController.getInstance();
		this.rwl = new ReentrantReadWriteLock();
		this.transaction = parentTransaction;
		this.tStep = tStep;
	}

	@Override
	public void endStep() {
		rwl.writeLock().lock();
		try {
			// Repeated calls return early, so the requests are ended only once per step.
			if (status == StepStatus.Ended) {
				return; 
			}
			this.status = StepStatus.Ended; 
			for (E2ETraceRequest req : this.requests) {
				req.endRequest();
			}
		} finally {
			rwl.writeLock().unlock(); 
		}
	}

	@Override
	public E2ETraceRequest startRequest() {
		rwl.writeLock().lock();
		try {
			if (status == StepStatus.Ended) {
				Log.w(LOG_TAG, "startRequest() was called while this step has already been ended, returning silently.");
				return null;
			}

			// The message, the transaction flag and the list entry are created under one write
			// lock, so an endStep cannot run in between and leave a new request unended.
			final Message msg = this.btxController.addMessage(this.tStep);
			transaction.requestAdded(); 
			final E2ETraceRequestImpl req = new E2ETraceRequestImpl(msg);
			this.requests.add(req);
			return req;			
		} finally {
			rwl.writeLock().unlock();
		}		
	}

	@Override
	public void endRequest(E2ETraceRequest request) {	
		if (request != null)
			request.endRequest();
	}

	@Override
	public List<E2ETraceRequest> getRequests() {
		rwl.readLock().lock();
		try {		
			// The wrapper is a read-only view of the live list, so requests added later also
			// appear in it.
			return Collections.unmodifiableList(requests);
		} finally {
			rwl.readLock().unlock();
		}		
	}

	@Override
	public StepStatus getStatus() {
		rwl.readLock().lock();
		try {
			return status;
		} finally {
			rwl.readLock().unlock();
		}		
	}

	@Override
	public E2ETraceLevel getE2ETraceLevel() {		
		return this.transaction.getTraceManager().getE2ETraceLevel();
	}

	/**
	 * Same as endRequest: a null request is ignored.
	 */
	@Override
	public void endTraceRequest(E2ETraceRequest request) {
		if (request != null)
			request.endRequest();		
	}
}
