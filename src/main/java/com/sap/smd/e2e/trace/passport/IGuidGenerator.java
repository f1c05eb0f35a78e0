package com.sap.smd.e2e.trace.passport;

/**
 * Generates GUIDs of 16 or 32 bytes, as bytes or as hex text.
 */
public interface IGuidGenerator {

	/**
	 * A 16-byte GUID has 32 hex digits, and a 32-byte one has 64.
	 */
	byte[] generate16byteGuidBytes();

	byte[] generate32byteGuidBytes();

	String generate16byteGuidHex();

	String generate32byteGuidHex();
}
