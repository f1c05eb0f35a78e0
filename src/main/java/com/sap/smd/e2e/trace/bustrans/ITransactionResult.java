package com.sap.smd.e2e.trace.bustrans;

import com.sap.smd.e2e.trace.passport.IGuid;

/**
 * A traced business transaction: the root element of the BusinessTransaction XML.
 */
public interface ITransactionResult {

	/**
	 * Readable as raw bytes or as hex text through IGuid.
	 */
	IGuid getBusTransId();

	String getBusTransName();

	String getClientHost();

	long getStartTimestamp();
}
