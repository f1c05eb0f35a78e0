/*
 * Callable that takes six arguments, T1 to T6, and returns R.
 */
package com.sap.xscript.core;

public interface Function6<T1, T2, T3, T4, T5, T6, R> {
    R call(T1 arg0, T2 arg1, T3 arg2, T4 arg3, T5 arg4, T6 arg5);
}
