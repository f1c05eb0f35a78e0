/*
 * Callable that takes two arguments, T1 and T2, and returns R.
 */
package com.sap.xscript.core;

public interface Function2<T1, T2, R> {
    R call(T1 arg0, T2 arg1);
}
