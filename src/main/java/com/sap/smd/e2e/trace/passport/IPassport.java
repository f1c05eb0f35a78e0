package com.sap.smd.e2e.trace.passport;

/**
 * A SAP passport as sent in the SAP-PASSPORT header of a traced request.
 */
public interface IPassport {

	void setTransactionId(IGuid transactionId);

	void setRootContextId(IGuid rootContextId);

	/**
	 * Any int is accepted here; how much of it is kept is up to the implementation.
	 */
	void setTraceFlag(int traceFlag);

	/**
	 * @return the encoded passport as uppercase hex text
	 */
	String getEncoded();
}
