/*
 * Declares accessors for each fixed field of a passport, plus methods that fill it from another
 * passport or from encoded bytes, clear it, or check it. The root context and connection ids can
 * be read both as bytes and as hex text.
 */
package com.sap.smd.jdsr.statistics;

/**
 * The fields of a DSR passport: trace flag, component and user, action, transaction, root
 * context and connection ids, and the variable items of the applications.
 */
public interface DsrIPassport
{
	byte[] getNetPassport();

	String getTransId();

	void setTraceFlag(int traceFlag);

	int getTraceFlag();

	int getService();

	int getActionType();

	String getCompName();

	String getPrevCompName();

	String getAction();

	String getUserId();

	int getConnectionCounter();

	String getClientNumber();

	int getSystemType();

	byte[] getRootContextIdBytes();

	byte[] getConnectionIdBytes();

	String getConnectionIdHex();

	String getRootContextIdHex();

	/**
	 * Variable items are keyed by an application id and a variable id. These adders take the value
	 * as bytes, an int, text or GUID bytes.
	 */
	void addVarItemBytes(int applId, int varId, byte[] value);

	void addVarItemInteger(int applId, int varId, int value);

	void addVarItemString(int applId, int varId, String value);

	void addVarItemGUID(int applId, int varId, byte[] value);

	void addSATToTraceFlag();

	void clear();

	boolean isSATSetInTraceFlag();

	boolean isValid();

	void removeSATFromFraceFlag();

	boolean setAction(String action);

	void setActionType(int actionType);

	boolean setByNetPassport(byte[] passportData);

	void setByPassport(DsrIPassport passport);

	boolean setCompName(String systemId);

	void setConnectionCounter(int connectionCounter);

	void setConnectionIdBytes(byte[] connectionId);

	boolean setPrevCompName(String prevSystemId);

	void setService(int serviceType);

	boolean setTransId(String transId);

	boolean setUserId(String userId);
}
