/*
 * Keeps preferences in one private SharedPreferences file and reads them back with a type check
 * that falls back to built-in defaults. After each set it notifies the listeners registered for
 * that key. Notification copies the key's listener list under the object lock and calls the
 * listeners on the copy outside the lock, so a listener that registers another listener does not
 * disturb the loop. Reads take no lock.
 */
package com.sap.mobile.lib.configuration;

import android.content.Context;
import android.content.SharedPreferences;

import com.sap.mobile.lib.supportability.ILogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Preferences of the request library, kept in the app's SharedPreferences file
 * {@value #PREFERENCES_NAME}. A key that was never set reads as its default (see
 * {@link #DEFAULTS}), or null if it has none.
 */
@Deprecated
public class Preferences implements IPreferences {

	public static final String PREFERENCES_NAME = "com.sap.mobile.lib.configuration.Preferences";

	private static final String TAG = "Preferences";

	/**
	 * The values of the keys the request library reads: its default connection handler, no
	 * passport, one minute timeouts, ports 80 and 443, no proxy and no SNI socket factory.
	 */
	private static final Map<String, Object> DEFAULTS = new HashMap<String, Object>();

	static {
		DEFAULTS.put("CONNECTIVITY_HANDLER_CLASS_NAME", "com.sap.mobile.lib.request.SocketConnectionHandler");
		DEFAULTS.put("SAPPASSPORT_ENABLED", Boolean.FALSE);
		DEFAULTS.put("CONNECTIVITY_CONNECTION_TIMEOUT", Integer.valueOf(60000));
		DEFAULTS.put("CONNECTIVITY_SOCKET_CONNECTION_TIMEOUT", Integer.valueOf(60000));
		DEFAULTS.put("CONNECTIVITY_HTTP_PORT", Integer.valueOf(80));
		DEFAULTS.put("CONNECTIVITY_HTTPS_PORT", Integer.valueOf(443));
		DEFAULTS.put("CONNECTIVITY_PROXY_HOST", "");
		DEFAULTS.put("CONNECTIVITY_PROXY_PORT", Integer.valueOf(0));
		DEFAULTS.put("BYPASS_PROXY", "");
		DEFAULTS.put("REQUEST_ENABLE_SNI_TLS_FACTORY", Boolean.FALSE);
	}

	private final Context mContext;
	private final ILogger mLogger;
	private final SharedPreferences mSharedPreferences;
	/**
	 * A key's list is created on its first registration and is never removed. Registering the same
	 * listener twice adds it twice, so it is then called twice per change.
	 */
	private final Map<String, List<IPreferenceChangeListener>> mListeners = new HashMap<String, List<IPreferenceChangeListener>>();

	public Preferences(Context context, ILogger logger) {
		// A null context fails here because the file is opened from it. A null logger is allowed,
		// because get checks for null before it logs.
		if (context == null) {
			throw new IllegalArgumentException("Argument 'context' must not be null.");
		}
		mContext = context;
		mLogger = logger;
		mSharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	@Override
	public Context getContext() {
		return mContext;
	}

	@Override
	public synchronized void registerPreferenceChangeListener(String key, IPreferenceChangeListener listener) {
		List<IPreferenceChangeListener> listeners = mListeners.get(key);
		if (listeners == null) {
			listeners = new ArrayList<IPreferenceChangeListener>();
			mListeners.put(key, listeners);
		}
		listeners.add(listener);
	}

	@Override
	public String getStringPreference(String key) throws PreferencesException {
		return (String) get(key, String.class);
	}

	@Override
	public Boolean getBooleanPreference(String key) throws PreferencesException {
		return (Boolean) get(key, Boolean.class);
	}

	@Override
	public Integer getIntPreference(String key) throws PreferencesException {
		return (Integer) get(key, Integer.class);
	}

	@Override
	public Map<String, ?> getAllPreferences() throws PreferencesException {
		// Returns only the stored map, without DEFAULTS, so keys that were never set are missing
		// here even though the typed getters return defaults for them.
		return mSharedPreferences.getAll();
	}

	@Override
	public void setIntPreference(String key, int value) throws PreferencesException {
		// Each setter commits before it notifies, so a listener that reads the key back sees the
		// new value.
		mSharedPreferences.edit().putInt(key, value).commit();
		changed(key, Integer.valueOf(value));
	}

	@Override
	public void setLongPreference(String key, long value) throws PreferencesException {
		mSharedPreferences.edit().putLong(key, value).commit();
		changed(key, Long.valueOf(value));
	}

	@Override
	public void setFloatPreference(String key, float value) throws PreferencesException {
		mSharedPreferences.edit().putFloat(key, value).commit();
		changed(key, Float.valueOf(value));
	}

	@Override
	public void setStringPreference(String key, String value) throws PreferencesException {
		// Passing null to putString removes the key, so later reads fall back to the default.
		// Listeners still receive null.
		mSharedPreferences.edit().putString(key, value).commit();
		changed(key, value);
	}

	@Override
	public void setBooleanPreference(String key, boolean value) throws PreferencesException {
		mSharedPreferences.edit().putBoolean(key, value).commit();
		changed(key, Boolean.valueOf(value));
	}

	private Object get(String key, Class<?> type) throws PreferencesException {
		// The value is read through getAll so that its real type can be checked. For example, a
		// key written with setLongPreference and read with getIntPreference finds a Long, fails
		// the Integer isInstance check below and throws PreferencesException.
		Object value = mSharedPreferences.getAll().get(key);
		if (value == null) {
			// The default is used only when nothing is stored, and it is type-checked as well. An
			// unset CONNECTIVITY_HTTP_PORT reads as 80 through getIntPreference, but
			// getStringPreference on that key throws.
			value = DEFAULTS.get(key);
		}
		// When there is no stored value and no default, the value is null, which skips the check
		// and is returned as null.
		if (value != null && !type.isInstance(value)) {
			String message = "Preference '" + key + "' is a " + value.getClass().getSimpleName() + ", not a "
					+ type.getSimpleName();
			if (mLogger != null) {
				mLogger.e(TAG, message);
			}
			throw new PreferencesException(message);
		}
		return value;
	}

	private void changed(String key, Object value) {
		List<IPreferenceChangeListener> listeners;
		synchronized (this) {
			listeners = mListeners.get(key);
			if (listeners == null) {
				return;
			}
			listeners = new ArrayList<IPreferenceChangeListener>(listeners);
		}
		for (IPreferenceChangeListener listener : listeners) {
			listener.onPreferenceChanged(key, value);
		}
	}
}
