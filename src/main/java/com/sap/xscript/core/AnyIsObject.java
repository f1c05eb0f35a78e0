/*
 * Reports whether a value counts as an object, which means it is not null.
 */
package com.sap.xscript.core;

public abstract class AnyIsObject {
    public static boolean check(Object value) {
        return value != null;
    }
}
