/*
 * Callback that takes two arguments, T1 and T2, and returns nothing.
 */
package com.sap.xscript.core;

public interface Action2<T1, T2> {
    public void call(T1 arg1, T2 arg2);
}
