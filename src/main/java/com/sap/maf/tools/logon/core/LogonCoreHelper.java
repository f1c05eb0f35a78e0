package com.sap.maf.tools.logon.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sap.maf.tools.logon.core.reg.IRegistrationOutcome;
import com.sybase.persistence.DataVault;

/**
 * This class provides static helper methods that take care of calling the proper LogonCoreListener.registrationFinished(..) method, and check if we have network access.
 */
@Deprecated
public final class LogonCoreHelper {
	
	/**
	 * Calls {@link LogonCoreListener2#registrationFinished(IRegistrationOutcome)} if the listener implements the interface, or {@link LogonCoreListener#registrationFinished(boolean, String, int, DataVault.DVPasswordPolicy)}.
	 *  
	 * @param listener the listener to be notified, it may or not implement LogonCoreListener2
	 * @param outcome the registration outcome
	 */
	public static void registrationFinished(LogonCoreListener listener, IRegistrationOutcome outcome) {
		if (listener instanceof LogonCoreListener2) {
			((LogonCoreListener2)listener).registrationFinished(outcome);
		} else {
			// Defaults stay 0 and null unless the outcome type below supplies a code or policy, so
			// a success reaches the listener with code 0.
			int code = 0;
			DataVault.DVPasswordPolicy policy = null;
			// Any outcome other than these two is cast to HttpFailureOutcome, so a new outcome
			// type throws ClassCastException here unless a branch is added.
			if (outcome instanceof RegistrationSuccessOutcome) {
				policy = ((RegistrationSuccessOutcome)outcome).getPolicy();
			} else if (outcome instanceof GenericErrorOutcome) {
				code = ((GenericErrorOutcome)outcome).getErrorCode();
			} else {
				code = ((HttpFailureOutcome)outcome).getStatusCode();
			}
			// Listeners without LogonCoreListener2 never see the detailed error code.
			listener.registrationFinished(outcome.isSuccessful(), outcome.getMessage(), code, policy);
		}
	}
	
	/**
	 * Checks if the device has network access.
	 * 
	 * @param ctx the context of the application
	 * @return true if the device has network access, false otherwise
	 */
	public static boolean isConnected(Context ctx) {
		ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A null NetworkInfo means no active network, so it counts as not connected.
		return info != null && info.isConnected();
	}
	
}
