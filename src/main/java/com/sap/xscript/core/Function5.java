/*
 * Callable that takes five arguments, T1 to T5, and returns R.
 */
package com.sap.xscript.core;

public interface Function5<T1, T2, T3, T4, T5, R> {
    R call(T1 arg0, T2 arg1, T3 arg2, T4 arg3, T5 arg4);
}
