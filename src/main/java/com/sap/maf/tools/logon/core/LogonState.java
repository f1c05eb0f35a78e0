package com.sap.maf.tools.logon.core;

import com.sap.maf.tools.logon.core.util.ClientHubAccessHelper;
import com.sap.mobile.lib.clientHubSLL.ClientHub;

/**
 * This class represents data related to application state.
 */
@Deprecated
public class LogonState {

	private boolean _isAfariaCredentialsProvided;
	private boolean isAfaria;
	private boolean isSecureStoreOpen;
	private LogonCore.AfariaStatus afariaState;
	private LogonCore.MCIMStatus mcimState;
	private String appId;
	private boolean isRegistered;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public boolean isAfaria() {
		return isAfaria;
	}

	public void setAfaria(boolean isAfaria) {
		this.isAfaria = isAfaria;
	}

	public LogonCore.AfariaStatus getAfariaState() {
		return afariaState;
	}

	public void setAfariaState(LogonCore.AfariaStatus afariaState) {
		this.afariaState = afariaState;
	}

	public boolean isMCIM() {
		// Computed on every call from the ClientHub library state rather than stored, which is why
		// setMCIM ignores its argument.
		return ClientHubAccessHelper.getInstance().isLibrary() && ClientHub.getInstance().isAvailable();
	}
	
	/**
	 * @deprecated use {@link #isMCIM()} instead
	 * @param isMCIM ignored
	 */
	@Deprecated
	public void setMCIM(boolean isMCIM) {}

	public LogonCore.MCIMStatus getMcimState() {
		// Repeats the isMCIM() check to keep the cached state in step with the library before
		// returning it.
		boolean isMCIM = ClientHubAccessHelper.getInstance().isLibrary() && ClientHub.getInstance().isAvailable();
		if (!isMCIM) {
			// Overwritten whenever the library is unavailable, so a value set through setMcimState
			// is lost here.
			mcimState = LogonCore.MCIMStatus.mcimNotInstalled;
		} else if (mcimState == null || mcimState.equals(LogonCore.MCIMStatus.mcimNotInstalled)) {
			// Once available, an unset or stale not-installed state becomes no-PIN.
			mcimState = LogonCore.MCIMStatus.mcimNoPin;
		}
		return mcimState;
	}

	public void setMcimState(LogonCore.MCIMStatus mcimState) {
		this.mcimState = mcimState;
	}

	public boolean isRegistered() {
		return isRegistered;
	}

	public void setRegistered(boolean isRegistered) {
		this.isRegistered = isRegistered;
	}

	public boolean isSecureStoreOpen() {
		return isSecureStoreOpen;
	}

	public void setSecureStoreOpen(boolean b) {
		isSecureStoreOpen = b;
	}

	/**
	 * By default the returned value is false.
	 * @return true if the Afaria credentials were provided
	 */
	public boolean isAfariaCredentialsProvided() {
		return _isAfariaCredentialsProvided;
	}

	/**
	 * @param b whether the Afaria credentials were provided
	 */
	public void setIsAfariaCredentialsProvided(boolean b) {
		_isAfariaCredentialsProvided = b;
	}

}
