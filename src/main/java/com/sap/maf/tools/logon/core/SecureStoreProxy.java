/*
 * Exposes LogonCore's store reads and writes through the MAFSecureStore interface, rethrowing each
 * checked LogonCoreException as an unchecked IllegalArgumentException that keeps the original as
 * its cause.
 */
package com.sap.maf.tools.logon.core;

import com.sap.maf.uicontrols.settingscreen.MAFSecureStore;

/**
 * A proxy implementation of {@link com.sap.maf.uicontrols.settingscreen.MAFSecureStore} that forwards requests to {@link LogonCore}
 */
@Deprecated
public class SecureStoreProxy implements MAFSecureStore {

	/**
	 * Fetched once when the proxy is built, then reused for every call.
	 */
	private LogonCore lgCore = LogonCore.getInstance();
	
	@Override
	public String getObjectFromStore(String key) {
		try {
			return lgCore.getObjectFromStore(key);
		} catch (LogonCoreException e) {
			throw new IllegalArgumentException("Secure store access error!", e);
		}
	}

	@Override
	public void addObjectToStore(String key, String value) {
		try {
			lgCore.addObjectToStore(key, value);
		} catch (LogonCoreException e) {
			throw new IllegalArgumentException("Secure store access error!", e);
		}
	}

}
