/*
 * Manages one traced business transaction as a sequence of steps, at most one of them active at a
 * time, backed by a BusinessTransaction model. startStep ends any still-running active step before
 * adding the next TransactionStep. endTransaction ends the active step and clears the root context
 * ID on the client log manager. getBTX ends the transaction and then serializes the model through
 * the TraceController. Status and the active step are guarded by a read-write lock.
 */
package com.sap.smp.client.supportability.e2e;

import android.content.Context;
import android.util.Log;

import com.sap.smp.client.supportability.E2ETraceException;
import com.sap.smp.client.supportability.E2ETraceStep;
import com.sap.smp.client.supportability.E2ETraceTransaction;
import com.sap.smp.client.supportability.Supportability;
import com.sap.smp.client.supportability.e2e.btxmodel.BusinessTransaction;
import com.sap.smp.client.supportability.e2e.btxmodel.TransactionStep;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

class E2ETraceTransactionImpl implements E2ETraceTransaction  {

	private static final String LOG_TAG = "SAP-E2ETraceTransaction";

	private final E2ETraceManagerImpl enclosingManager; 
	private final BusinessTransaction bt; 
	private final TraceController btxController;
	private final Context ctx;		
	private final ReadWriteLock rwl;

	volatile private TransactionStatus status; 	
	volatile private E2ETraceStepImpl activeStep;

	/**
	 * Set by steps when any request starts; getBTX uses it to log a validation error when the
	 * transaction has no request.
	 */
	private boolean requestAdded; 
	
		
	E2ETraceTransactionImpl(E2ETraceManagerImpl manager, BusinessTransaction bt, Context ctx) {
		this.enclosingManager = manager;
		this.btxController = TraceController.getInstance();
		this.status = TransactionStatus.Started; 
		this.bt = bt;		
		this.ctx = ctx;
		this.rwl = new ReentrantReadWriteLock();
	}

	@Override
	public void endTransaction() {
		rwl.writeLock().lock();
		try {
			// Ending is idempotent: the log context and the active step are reset only on the
			// first call.
			if (status == TransactionStatus.Ended) {
				return; 
			}			
			this.status = TransactionStatus.Ended;
			Supportability.getInstance().getClientLogManager(ctx).setRootContextId(null);
			if (null != activeStep)
				activeStep.endStep();
		} finally {
			rwl.writeLock().unlock();
		}
	}

	@Override
	public String getBTX() throws E2ETraceException {			
		// Ending first stops further steps and requests from being added to the model that is
		// about to be serialized.
		endTransaction();
		// The BTX is still generated when no request was added; the failure is only logged.
		if (!requestAdded)
			Log.e(LOG_TAG, "BTX validation failure: at least one request shall be part of the BTX.");
		// Serialization errors are wrapped in an E2ETraceException that names the transaction.
		try {
			return btxController.generateBTX(this.bt);
		} catch (BTXSerializationException e) {
			throw new E2ETraceException("BTX generation failed for transaction: " + bt.getName(), e);
		}
	}



	@Override
	public E2ETraceStep getActiveStep() {		
		rwl.readLock().lock();
		try {		
			return activeStep; 
		} finally {
			rwl.readLock().unlock();
		}			
	}

	@Override
	public E2ETraceStep startStep() {
		rwl.writeLock().lock();
		try {
			if (status == TransactionStatus.Ended) {
				Log.w(LOG_TAG, "Step could not be started as the active transaction has already been ended.");
				return null; 
			} 

			// An unended previous step is ended, so only the newest step can take requests.
			if (null != activeStep && activeStep.getStatus() != E2ETraceStep.StepStatus.Ended) {
				Log.w(LOG_TAG, "startStep() was called while the currently active step is in started status. Ending it and starting a new step.");
				activeStep.endStep();
			}			
			// Step numbering follows the model's step count, so the third step gets the
			// transaction ID with the suffix -3.
			final TransactionStep tStep = btxController.createStep(this.bt);
			activeStep = new E2ETraceStepImpl(this, tStep);				
			return activeStep; 			
		} finally {
			rwl.writeLock().unlock();
		}				
	}

	/**
	 * Null is ignored, and any step, not only the active one, can be ended here.
	 */
	@Override
	public void endStep(E2ETraceStep step) {
		if (step != null)
			step.endStep();		
	}

	@Override
	public TransactionStatus getStatus() {
		rwl.readLock().lock();
		try {
			return status; 
		} finally {
			rwl.readLock().unlock();
		}		
	}

	E2ETraceManagerImpl getTraceManager() {
		return this.enclosingManager; 
	}
	
	void requestAdded() {
		this.requestAdded = true; 
	}

	boolean containsRequest() {
		return this.requestAdded; 
	}
}
