/*
 * Declares typed getters and setters for named preferences, plus listeners registered per key.
 * Every read and write declares the checked PreferencesException, so each caller has to handle it.
 */
package com.sap.mobile.lib.configuration;

import android.content.Context;

import java.util.Map;

/**
 * Typed preferences with change notification.
 */
@Deprecated
public interface IPreferences {

	Context getContext();

	void registerPreferenceChangeListener(String key, IPreferenceChangeListener listener);

	String getStringPreference(String key) throws PreferencesException;

	Boolean getBooleanPreference(String key) throws PreferencesException;

	Integer getIntPreference(String key) throws PreferencesException;

	Map<String, ?> getAllPreferences() throws PreferencesException;

	void setIntPreference(String key, int value) throws PreferencesException;

	/**
	 * There is no typed getter for long or float values, so values set here or by
	 * setFloatPreference read back only through getAllPreferences.
	 */
	void setLongPreference(String key, long value) throws PreferencesException;

	void setFloatPreference(String key, float value) throws PreferencesException;

	void setStringPreference(String key, String value) throws PreferencesException;

	void setBooleanPreference(String key, boolean value) throws PreferencesException;
}
