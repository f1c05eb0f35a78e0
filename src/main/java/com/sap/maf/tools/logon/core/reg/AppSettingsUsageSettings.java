/*
 * Holds three client-usage values set by the constructor and returned unchanged by the getters.
 * With no setters, each instance keeps the values it was created with.
 */
package com.sap.maf.tools.logon.core.reg;

@Deprecated
public class AppSettingsUsageSettings {

	private boolean isAppSpecificClientUsageKeysEnabled;
	private boolean shouldCollectClientUsageReports;
	/**
	 * Stored as given; no unit or range is checked.
	 */
	private int usage3GUploadTime;
	
	public AppSettingsUsageSettings(boolean isAppSpecificClientUsageKeysEnabled, boolean shouldCollectClientUsageReports,
			int usage3GUploadTime) {
		this.isAppSpecificClientUsageKeysEnabled = isAppSpecificClientUsageKeysEnabled;
		this.shouldCollectClientUsageReports = shouldCollectClientUsageReports;
		this.usage3GUploadTime = usage3GUploadTime;
	}
	
	public boolean getIsAppSpecificClientUsageKeysEnabled() {
		return isAppSpecificClientUsageKeysEnabled;
	}
	
	public boolean getShouldCollectClientUsageReports() {
		return shouldCollectClientUsageReports;
	}
	
	public int getUsage3GUploadTime() {
		return usage3GUploadTime;
	}

}
