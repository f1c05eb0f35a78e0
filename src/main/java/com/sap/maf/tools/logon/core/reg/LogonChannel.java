package com.sap.maf.tools.logon.core.reg;

import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.maf.tools.logon.core.LogonCoreContext;

import java.util.HashMap;

/**
 * The LogonChannel interface defines the methods to be implemented by a mediation channel between a MAF LogonCore instance
 * and a mobile enabling system (MES).
 */
@Deprecated
public interface LogonChannel {
	/**
	 * Implementations may report the outcome asynchronously through the LogonCoreListener instead
	 * of on return.
	 */
	void register(LogonCoreContext ctx);
	void deregister(LogonCoreContext ctx);
	void downloadAppSettings(LogonCoreContext ctx);
	@Deprecated
	void updateAppSettings(LogonCoreContext ctx);
	void updateAppSettings(LogonCoreContext ctx, HashMap<String,String> hashMap);
	/**
	 * May be null until the channel has created or been given settings.
	 */
	AppSettings getApplicationSettings();
	void setApplicationSettings(AppSettings settings);
	LogonCore.Channel getChannelId();
	boolean isUserRegistered();

}
