/*
 * Casts any value to a non-nullable Object, throwing CastException when it is null.
 */
package com.sap.xscript.core;

public abstract class AnyAsObject {
    public static Object cast(Object value) {
        if (value == null)
            throw CastException.withMessage("Cannot cast null value to non-nullable object.");
        return value;
    }
}
