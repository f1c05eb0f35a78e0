/*
 * Callable that takes three arguments, T1 to T3, and returns R.
 */
package com.sap.xscript.core;

public interface Function3<T1, T2, T3, R> {
    R call(T1 arg0, T2 arg1, T3 arg2);
}
