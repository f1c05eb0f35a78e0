package com.sap.mobile.lib.sdmconfiguration;

/**
 * Typed access to the app's preferences.
 */
@Deprecated
public interface ISDMPreferences {

	/**
	 * Drops the stored value, so that the default applies again.
	 */
	void resetPreference(String key);

	boolean containsPreference(String key);

	/**
	 * Each getter throws SDMPreferencesException when the stored value has another type.
	 */
	Boolean getBooleanPreference(String key) throws SDMPreferencesException;

	Integer getIntPreference(String key) throws SDMPreferencesException;

	Float getFloatPreference(String key) throws SDMPreferencesException;

	Long getLongPreference(String key) throws SDMPreferencesException;

	String getStringPreference(String key) throws SDMPreferencesException;
}
