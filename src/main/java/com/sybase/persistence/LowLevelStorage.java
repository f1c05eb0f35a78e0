/*
 * Abstract store of byte values under string keys, each tagged with a type constant, with helpers
 * that store longs and booleans as decimal UTF-8 text.
 */
package com.sybase.persistence;

import java.nio.charset.Charset;
import java.util.Iterator;

abstract class LowLevelStorage {
	static final int DV_DATA_TYPE_UNKNOWN = 0;
	static final int DV_DATA_TYPE_CONFIG = 1;
	static final int DV_DATA_TYPE_STRING = 2;
	static final int DV_DATA_TYPE_BINARY = 3;
	/**
	 * Lists the data types except CONFIG, in the order unknown, binary, string.
	 */
	static final int[] DV_ALL_DATA_TYPES = { DV_DATA_TYPE_UNKNOWN, DV_DATA_TYPE_BINARY, DV_DATA_TYPE_STRING };

	abstract byte[] loadEntry(final String key, final int type);

	abstract void saveEntry(final String key, final byte[] value, final int type);

	abstract Iterator<DataEntry> rawEntries(final boolean config, final boolean data);

	abstract void delete();

	static final byte[] longToEntryValue(final long in) {
		return Long.toString(in).getBytes(Charset.forName("UTF-8"));
	}

	/**
	 * Throws NumberFormatException for text that is not a decimal long; booleans are stored as "1"
	 * or "0", and any non-zero number reads back as true.
	 */
	static final long entryValueToLong(final byte[] in) {
		return Long.parseLong(new String(in, Charset.forName("UTF-8")));
	}

	static final byte[] booleanToEntryValue(final boolean in) {
		return longToEntryValue(in ? 1 : 0);
	}

	static final boolean entryValueToBoolean(final byte[] in) {
		return entryValueToLong(in) != 0;
	}
}
