/*
 * Callable that takes no arguments and returns a result of type R.
 */
package com.sap.xscript.core;

public interface Function0<R> {
    R call();
}
