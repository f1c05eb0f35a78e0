package com.sap.mobile.lib.configuration;

/**
 * Told when a preference it registered for is set.
 */
@Deprecated
public interface IPreferenceChangeListener {

	/**
	 * Called on the thread that set the value, after it was committed, with primitives boxed.
	 */
	void onPreferenceChanged(String key, Object value);
}
