package com.sap.mobile.lib.request;

/**
 * Request module constants
 *
 */
@Deprecated
public interface IRequestConstants {

	/**
	 * Request module Identity for supportability
	 */
	final String LOGGER_ID = "com.sap.smp.request";

}
