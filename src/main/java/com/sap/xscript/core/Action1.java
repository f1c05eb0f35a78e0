/*
 * Callback that takes one argument of type T1 and returns nothing.
 */
package com.sap.xscript.core;

public interface Action1<T1> {
    public void call(T1 arg1);
}
