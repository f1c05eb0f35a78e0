package com.sap.smd.e2e.trace.passport;

/**
 * A GUID, as raw bytes and as hex text.
 */
public interface IGuid {

	byte[] getBytes();

	/**
	 * Two hex digits per byte: 16 bytes give 32 characters.
	 */
	String getHex();
}
