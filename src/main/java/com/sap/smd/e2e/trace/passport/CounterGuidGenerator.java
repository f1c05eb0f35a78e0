/*
 * Derives every identifier from a single counter shared by all four methods; the counter is
 * incremented before use, so the first value handed out is 2.
 */
package com.sap.smd.e2e.trace.passport;

import com.sap.smd.jdsr.util.ConvertHelper;

/**
 * @see com.sap.smd.e2e.trace.passport.IGuidGenerator
 */
public class CounterGuidGenerator implements IGuidGenerator {
	long counter = 1;

	@Override
	public String generate32byteGuidHex() {
		return ConvertHelper.formatTraceGuid(Long.toHexString(++counter));
	}

	@Override
	public String generate16byteGuidHex() {
		return ConvertHelper.formatTraceGuid(Long.toHexString(++counter)).substring(0, 16);
	}

	@Override
	public byte[] generate32byteGuidBytes() {
		// The hex digits of the count are copied in left-aligned and the rest stays zero; a count
		// of 2 gives '2' in byte 0 followed by zero bytes.
		long generate = ++counter;
		byte[] bytes = new byte[32];
		String s = Long.toHexString(generate);
		System.arraycopy(s.getBytes(), 0, bytes, 0, s.getBytes().length);
		return bytes;
	}

	@Override
	public byte[] generate16byteGuidBytes() {
		long generate = ++counter;
		byte[] bytes = new byte[16];
		String s = Long.toHexString(generate);
		System.arraycopy(s.getBytes(), 0, bytes, 0, s.getBytes().length);
		return bytes;
	}
}
