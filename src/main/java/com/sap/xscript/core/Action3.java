/*
 * Callback that takes three typed arguments, in order, and returns nothing.
 */
package com.sap.xscript.core;

public interface Action3<T1, T2, T3> {
    public void call(T1 arg1, T2 arg2, T3 arg3);
}
