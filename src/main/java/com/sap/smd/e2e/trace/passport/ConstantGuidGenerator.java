/*
 * Returns the same fixed digit strings, or their default-charset bytes, on every call, so all
 * identifiers it produces are identical; the strings are 16 and 32 characters long to match the
 * method names.
 */
package com.sap.smd.e2e.trace.passport;

/**
 * @see com.sap.smd.e2e.trace.passport.IGuidGenerator
 */
public class ConstantGuidGenerator implements IGuidGenerator {

	@Override
	public byte[] generate16byteGuidBytes() {
		return "1234567890123456".getBytes();
	}

	@Override
	public byte[] generate32byteGuidBytes() {
		return "12345678901234567890123456789012".getBytes();
	}

	@Override
	public String generate16byteGuidHex() {
		return "1234567890123456";
	}

	@Override
	public String generate32byteGuidHex() {
		return "12345678901234567890123456789012";
	}

}
