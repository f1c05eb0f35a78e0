package com.sap.mobile.lib.clientHubSLL;

/**
 *  Resource class. Placeholder for the SLL APK.
 *
 */
public final class R {

	private R() {
		// Private consturctor to prevent unknown instantiation
	}
	
	}
