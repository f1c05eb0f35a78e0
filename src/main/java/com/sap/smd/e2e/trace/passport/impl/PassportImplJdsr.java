/*
 * Adapts the trace library's passport interface to the jdsr DSRPassport. Each setter forwards one
 * field to the wrapped passport, and getEncoded turns it into bytes with EncodeDecode and then
 * into uppercase hex with ConvertHelper.
 */
package com.sap.smd.e2e.trace.passport.impl;

import com.sap.smd.e2e.trace.passport.IGuid;
import com.sap.smd.e2e.trace.passport.IPassport;
import com.sap.smd.jdsr.passport.DSRPassport;
import com.sap.smd.jdsr.passport.EncodeDecode;
import com.sap.smd.jdsr.util.ConvertHelper;

/**
 * IPassport over a DSRPassport: the root context id goes in as bytes, the transaction id as its
 * hex text.
 */
public class PassportImplJdsr implements IPassport {

	/**
	 * Kept without a copy, so changes made through the caller's own reference also appear in
	 * getEncoded.
	 */
	private final DSRPassport passport;

	public PassportImplJdsr() {
		this(new DSRPassport());
	}

	public PassportImplJdsr(DSRPassport passport) {
		this.passport = passport;
	}

	@Override
	public void setTransactionId(IGuid transactionId) {
		passport.setTransIdInternal(transactionId.getHex());
	}

	@Override
	public void setRootContextId(IGuid rootContextId) {
		passport.setRootContextIdBytesInternal(rootContextId.getBytes());
	}

	@Override
	public void setTraceFlag(int traceFlag) {
		passport.setTraceFlagInternal(traceFlag);
	}

	@Override
	public String getEncoded() {
		// Encodes afresh on each call, so later setter calls show up in the next result.
		return ConvertHelper.byteArrayToHex(EncodeDecode.encodeBytePassport(passport));
	}
}
