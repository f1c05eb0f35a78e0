/*
 * Callback that takes five typed arguments, in order, and returns nothing.
 */
package com.sap.xscript.core;

public interface Action5<T1, T2, T3, T4, T5> {
    public void call(T1 arg1, T2 arg2, T3 arg3, T4 arg4, T5 arg5);
}
