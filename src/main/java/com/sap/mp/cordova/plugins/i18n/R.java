package com.sap.mp.cordova.plugins.i18n;

/**
 * Resources needed for the SMP Plugin.
 */
public final class R {

	/**
	 * Private constructor to prevent initialization of resource holder class.
	 */
	private R() {

	}
}
