/*
 * Unboxes a nullable Integer, using the given fallback when it is null, or 0 in zeroIfNull.
 */
package com.sap.xscript.core;

public abstract class IntDefault {
    public static int ifNull(Integer a, int b) {
        return (a == null) ? b : NullableInt.getValue(a);
    }

    public static int zeroIfNull(Integer a) {
        return ifNull(a, 0);
    }
}
