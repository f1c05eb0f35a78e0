package com.sap.mp.cordova.plugins.core;

/**
 * Fixes for the weak default SecureRandom (OpenSSL PRNG not seeded) of Android 4.1 to 4.3 (API 16-18).
 * The app's minimum SDK is 19, whose platform PRNG needs no fix, so apply() installs nothing.
 */
public final class PRNGFixes {

	/**
	 * Only the static apply is used, so there are no instances.
	 */
	private PRNGFixes() {
	}

	/**
	 * Applies the fixes where the platform needs them: on no platform the app runs on.
	 */
	public static void apply() {
	}
}
