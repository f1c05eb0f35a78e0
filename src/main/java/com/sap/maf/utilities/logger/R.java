package com.sap.maf.utilities.logger;

/**
 * Empty placeholder for the resource class of this package.
 */
public final class R {
	private R(){}
}
