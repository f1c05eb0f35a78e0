/*
 * Reads typed values from the app's default SharedPreferences. Each getter asks for the stored
 * value with a fixed default, and turns the ClassCastException raised for a value of another type
 * into a logged SDMPreferencesException that keeps the cause.
 */
package com.sap.mobile.lib.sdmconfiguration;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sap.mobile.lib.supportability.SDMLogger;

/**
 * The app's default SharedPreferences, where the preference widgets of
 * com.sap.mobile.lib.sdmuicomponents keep their values. A key without a value reads as false, 0
 * or null.
 */
@Deprecated
public class SDMPreferences implements ISDMPreferences {

	private static final String TAG = "SDMPreferences";

	private final SharedPreferences mSharedPreferences;
	private final SDMLogger mLogger;

	public SDMPreferences(Context context, SDMLogger logger) {
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		mLogger = logger;
	}

	@Override
	public void resetPreference(String key) {
		// commit writes synchronously, so a read right after this sees the default.
		mSharedPreferences.edit().remove(key).commit();
	}

	@Override
	public boolean containsPreference(String key) {
		return mSharedPreferences.contains(key);
	}

	@Override
	public Boolean getBooleanPreference(String key) throws SDMPreferencesException {
		try {
			// A missing key gives false, so only containsPreference tells an absent value from a
			// stored false.
			return Boolean.valueOf(mSharedPreferences.getBoolean(key, false));
		} catch (ClassCastException e) {
			throw failure(key, e);
		}
	}

	@Override
	public Integer getIntPreference(String key) throws SDMPreferencesException {
		try {
			return Integer.valueOf(mSharedPreferences.getInt(key, 0));
		} catch (ClassCastException e) {
			throw failure(key, e);
		}
	}

	@Override
	public Float getFloatPreference(String key) throws SDMPreferencesException {
		try {
			return Float.valueOf(mSharedPreferences.getFloat(key, 0f));
		} catch (ClassCastException e) {
			throw failure(key, e);
		}
	}

	@Override
	public Long getLongPreference(String key) throws SDMPreferencesException {
		try {
			return Long.valueOf(mSharedPreferences.getLong(key, 0L));
		} catch (ClassCastException e) {
			throw failure(key, e);
		}
	}

	@Override
	public String getStringPreference(String key) throws SDMPreferencesException {
		try {
			// Unlike the other getters, a missing key gives null rather than a default.
			return mSharedPreferences.getString(key, null);
		} catch (ClassCastException e) {
			throw failure(key, e);
		}
	}

	/**
	 * Logs the type clash and returns the exception instead of throwing it, so each getter can
	 * write throw failure(...) and still compile.
	 */
	private SDMPreferencesException failure(String key, ClassCastException e) {
		mLogger.e(TAG, "Preference '" + key + "' has another type", e);
		return new SDMPreferencesException("Preference '" + key + "' has another type", e);
	}
}
