package com.sap.mp.cordova.plugins.fioriclient.launchpad;

import java.util.Locale;

public enum LaunchpadStatisticsInfoType {
	SUCCESS("success"),
	INTERRUPTED("interrupt"),
	FAILED("fail"),
	UNDEFINED("undefined"); // Only to be used when calling 'recognize' and the given string can not be matched with a valid result.
	
	private final String name; 
	
	/**
	 * Matches the lowercase result names such as "fail", not the constant names; an unmatched
	 * string yields UNDEFINED, and a null argument throws.
	 */
	public static LaunchpadStatisticsInfoType recognize(String _string){
		for(LaunchpadStatisticsInfoType lpsri : values()){
			if(lpsri.toString().toLowerCase(Locale.getDefault()).equals(_string.toLowerCase(Locale.getDefault())))
				return lpsri;
		}
		return UNDEFINED;
	}
	
	private LaunchpadStatisticsInfoType(String _name){
		this.name = _name;
	}
	
	/**
	 * Returns the value stored as the result info, so recognize(x.toString()) gives back x.
	 */
	public String toString(){
		return this.name;
	}
}
