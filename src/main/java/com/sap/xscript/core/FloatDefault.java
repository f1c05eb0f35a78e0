/*
 * Unboxes a nullable Float, using the given fallback when it is null, or 0.0f in zeroIfNull.
 */
package com.sap.xscript.core;

public abstract class FloatDefault {
    public static float ifNull(Float a, float b) {
        return (a == null) ? b : NullableFloat.getValue(a);
    }

    public static float zeroIfNull(Float a) {
        return ifNull(a, 0.0f);
    }
}
