package com.sap.mobile.lib.request;

import android.content.Context;

/**
 * @deprecated This class is no longer needed.
 * 
 *
 */
@Deprecated
public class RequestSupportabilitySettings
{

	//global singleton instance for this class
	private static RequestSupportabilitySettings inst = null;
	
	/**
	 * Until useSupportability(true, ...) is called, callers in this package log through the
	 * Android log.
	 */
	private boolean use_new_library = false;
	
	private Context ctx = null;
	
	private RequestSupportabilitySettings(){}
	
	/**
	 * @deprecated
	 * @return
	 */
	public static RequestSupportabilitySettings getInstance()
	{
		//lazy initialisation of this class
		if(RequestSupportabilitySettings.inst == null)
		{
			// Created on first call and kept for the life of the process; every caller shares its
			// state.
			RequestSupportabilitySettings.inst = new RequestSupportabilitySettings();
		}
		
		return RequestSupportabilitySettings.inst;
	}
	
	/**
	 * @deprecated
	 * @return
	 */
	public boolean isUsingSupportability() {
		return use_new_library;
	}
	
	/**
	 * @deprecated
	 * @param use_new_library
	 * @param ctx
	 */
	public void useSupportability(boolean use_new_library, Context ctx) {

		// A null context is rejected only when the new library is switched on. With false, ctx is
		// still overwritten, even with null.
		if(use_new_library && ctx == null)
		{
			//invalid parameters throw exception
			throw new IllegalArgumentException("Context cannot be null in case new supportability library is used.");
		}
		this.use_new_library = use_new_library;
		this.ctx = ctx;
	}
	
	/**
	 * @deprecated
	 * @return
	 */
	public Context getApplicationContext()
	{
		//no need to check for null here as this can never be null if use_new_library is set true
		//via useSupportability method.
		return this.ctx;
	}
	
}
