/*
 * Abstract callback returning an Object from a call without arguments.
 */
package com.sap.xscript.core;

public abstract class RunFunction {
	public abstract Object run();
}
