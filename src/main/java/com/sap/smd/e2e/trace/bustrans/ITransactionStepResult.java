package com.sap.smd.e2e.trace.bustrans;

/**
 * A step of a traced business transaction: a TransactionStep element of its XML.
 */
public interface ITransactionStepResult {

	String getName();

	String getRequestType();

	long getStartTime();

	/**
	 * The flag as text, while IPassport.setTraceFlag takes it as an int.
	 */
	String getTraceFlagAsString();

	String getTransactionStepId();
}
