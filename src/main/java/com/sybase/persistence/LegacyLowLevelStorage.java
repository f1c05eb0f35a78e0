/*
 * Minimal storage operations for an older vault format: existence, config entries, data rows,
 * deletion.
 */
package com.sybase.persistence;

import android.database.Cursor;

interface LegacyLowLevelStorage {
	boolean exists();
	
	byte[] loadConfigEntry(final String key);
	void saveConfigEntry(final String key, final byte[] value);
	
	Cursor allDataEntries();
	void delete();
}
