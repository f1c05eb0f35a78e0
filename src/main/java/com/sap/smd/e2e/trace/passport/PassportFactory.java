package com.sap.smd.e2e.trace.passport;

import com.sap.smd.e2e.trace.passport.impl.PassportImplJdsr;
import com.sap.smd.jdsr.passport.DSRPassport;
import com.sap.smd.jdsr.passport.EncodeDecode;
import com.sap.smd.jdsr.util.ConvertHelper;

public class PassportFactory {

	private PassportFactory() {

	}

	public static IPassport createPassport() {
		// Creates an empty passport; the methods below build one from an existing passport.
		return new PassportImplJdsr();
	}

	public static IPassport getPassportFromEncodedPassport(String encodedPassport) {
		// The hex text is turned into bytes first, so it is decoded the same way as
		// getPassportFromBytes.
		byte[] passportBytes = ConvertHelper.hexToByteArray(encodedPassport);
		DSRPassport pp = EncodeDecode.decodeBytePassport(passportBytes);
		return new PassportImplJdsr(pp);
	}

	/**
	 * Creates a passport from its raw bytes.
	 * 
	 * @param passportBytes
	 *            raw passport which is a binary obj
	 * @return an IPassport constructed from the raw bytes of the passport.
	 */
	public static IPassport getPassportFromBytes(byte[] passportBytes) {
		DSRPassport pp = EncodeDecode.decodeBytePassport(passportBytes);
		return new PassportImplJdsr(pp);
	}

}
