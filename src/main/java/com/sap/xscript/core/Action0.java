/*
 * Callback that takes no arguments and returns nothing, run through call.
 */
package com.sap.xscript.core;

public interface Action0 {
    public void call();
}
