/*
 * Callable that takes one argument of type T1 and returns R.
 */
package com.sap.xscript.core;

public interface Function1<T1, R> {
    R call(T1 arg0);
}
