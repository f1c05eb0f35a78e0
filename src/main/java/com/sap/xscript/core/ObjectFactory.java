/*
 * Abstract callback whose create method supplies an object to the caller.
 */
package com.sap.xscript.core;

public abstract class ObjectFactory {
	public abstract Object create();
}
