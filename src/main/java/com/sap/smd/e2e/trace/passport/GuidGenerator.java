/*
 * Static entry point that wraps the output of one shared ClassicGuidGenerator in GuidImpl.
 * Business transaction and root context IDs use the 16-byte form and DSR GUIDs the 32-byte form,
 * while getGuid wraps bytes or hex that the caller already has.
 */
package com.sap.smd.e2e.trace.passport;

public class GuidGenerator {

	// by default we use the classic guid generator
	private static IGuidGenerator generator = new ClassicGuidGenerator();

	public static IGuid generateBusinessTransactionId() {
		return new GuidImpl(generator.generate16byteGuidBytes());
	}

	public static IGuid generateRootContextId() {
		return new GuidImpl(generator.generate16byteGuidBytes());
	}

	public static IGuid generateDsrGuid() {
		return new GuidImpl(generator.generate32byteGuidBytes());
	}

	public static IGuid getGuid(byte[] guidBytes) {
		return new GuidImpl(guidBytes);
	}

	public static IGuid getGuid(String hexString) {
		return new GuidImpl(hexString);
	}

}
