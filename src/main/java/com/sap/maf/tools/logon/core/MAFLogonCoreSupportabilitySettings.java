package com.sap.maf.tools.logon.core;

import android.content.Context;

import com.sap.mobile.lib.request.RequestSupportabilitySettings;

/**
 * Singleton holding the supportability library settings of the logon core.
 */
@Deprecated
public class MAFLogonCoreSupportabilitySettings {	
	/**
	 * Lazily created without synchronization, so concurrent first calls may build two instances.
	 */
	private static MAFLogonCoreSupportabilitySettings inst;
	private Context ctx;
	private boolean use_new_library;
	/**
	 * Returns singleton instance of the settings class
	 * @return
	 * 		the singleton instance
	 */
	public static MAFLogonCoreSupportabilitySettings getInstance(){
		if(inst == null) inst = new MAFLogonCoreSupportabilitySettings();
		return inst;
	}
	
	private MAFLogonCoreSupportabilitySettings(){
		// Supportability is on by default although ctx is null, so getApplicationContext can
		// return null before useSupportability is called.
		use_new_library = true;
		ctx = null;
	}
	
	/**
	 * Checks if new library is used
	 * @return
	 * 		true if new library is used, false otherwise
	 */
	public boolean isUsingSupportability(){
		return use_new_library;
	}
	
	/**
	 * With this call to supportability settings, the new library is used. 
	 * This can be turned on/off or set during runtime.
	 * @param use_library
	 * 		When true, new library is used, if it is set to false then requests 
	 * 		are not logged by new library.
	 * @param ctx
	 * 		in case use_library is true, then context cannot be null. 
	 * 		Otherwise it can be null.
	 */
	public void useSupportability(boolean use_library, Context ctx){
		// The context is checked before any field changes, so a rejected call leaves the settings
		// untouched.
		if(use_library && ctx == null){
			throw new IllegalArgumentException("Context cannot be null in case new supportability library is used.");
		}
		this.use_new_library = use_library;
		this.ctx = ctx;
		// The request library is given the same values so both settings stay in agreement.
		RequestSupportabilitySettings.getInstance().useSupportability(use_library, ctx);
	}

	/**
	 * Gets application context
	 * @return
	 * 		Returns application context
	 */
	public Context getApplicationContext() {
		return ctx;
	}
}
