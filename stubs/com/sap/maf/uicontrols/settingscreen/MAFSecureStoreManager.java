/*
 * Stand-in for the secure store holder of the optional settings-screen library
 * (com.sap.maf.uicontrols.settingscreen), which no registry serves. LogonCore hands it the store once a
 * registration is persisted and takes it back (null) after a deregistration; it keeps the store it was given.
 */
package com.sap.maf.uicontrols.settingscreen;

public final class MAFSecureStoreManager {

	private static final MAFSecureStoreManager INSTANCE = new MAFSecureStoreManager();

	private MAFSecureStore secureStore;

	public static MAFSecureStoreManager getInstance() {
		return INSTANCE;
	}

	/** Sets the store the settings screen uses; null when there is none. */
	public synchronized void setSecureStore(MAFSecureStore store) {
		secureStore = store;
	}
}
