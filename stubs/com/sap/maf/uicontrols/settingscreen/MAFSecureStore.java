/*
 * Stand-in for the secure store interface of the optional settings-screen library
 * (com.sap.maf.uicontrols.settingscreen), which no registry serves. The logon core's SecureStoreProxy
 * implements it; the settings screen reads and writes its values through it.
 */
package com.sap.maf.uicontrols.settingscreen;

public interface MAFSecureStore {

	String getObjectFromStore(String key);

	void addObjectToStore(String key, String value);
}
