/*
 * Returns the special float values from java.lang.Float. NaN never equals itself, so test for it
 * with Float.isNaN.
 */
package com.sap.xscript.core;

public abstract class FloatConstant {

    public static float nan() {
        return Float.NaN;
    }

    public static float negativeInfinity() {
        return Float.NEGATIVE_INFINITY;
    }

    public static float positiveInfinity() {
        return Float.POSITIVE_INFINITY;
    }
}
