/*
 * Abstract callback running an action with no argument and no result.
 */
package com.sap.xscript.core;

public abstract class RunAction {
	public abstract void run();
}
