/*
 * Each constant carries a fixed log text that the constructor stores and getMessage returns.
 * STARTED and STOPPED report a timer change.
 */
package com.sap.mp.cordova.plugins.fioriclient.launchpad;

/**
 * Result of a LaunchpadStatistics call, with a message for the log.
 */
public enum LaunchpadStatisticsReturnType {
	NOT_INITIALIZED("LaunchpadStatistics or Usage is not initialized"),
	STARTED("The launchpad load timer started"),
	STOPPED("The launchpad load timer stopped"),
	NOT_STARTED("No launchpad load timer is running"),
	UNKNOWN_ERROR("The launchpad load timer could not be stopped");

	/**
	 * Final, so a constant's text never changes after construction.
	 */
	private final String message;

	private LaunchpadStatisticsReturnType(String _message){
		this.message = _message;
	}

	public String getMessage(){
		return message;
	}
}
