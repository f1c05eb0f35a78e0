/*
 * Float predicates, text formatting and narrowing casts. NaN and infinities skip numeric
 * formatting and go straight to SchemaFormat.formatFloat.
 */
package com.sap.xscript.core;

import java.util.Locale;

public abstract class FloatFunction {
    public static boolean isFinite(float a) {
        return !Float.isInfinite(a) && !Float.isNaN(a);
    }

    public static boolean isInfinite(float a) {
        // isFinite(NaN) is false, so the extra NaN test here
        // keeps NaN from being reported as infinite.
        return !isFinite(a) && !isNaN(a);
    }

    public static boolean isNaN(float a) {
        return Float.isNaN(a);
    }

    /**
     * The default of eight fraction digits becomes the pattern "%.8e" in the overload below.
     */
    public static String toExponential(float a) {
        return toExponential(a, 8);
    }

    public static String toExponential(float a, int fractionDigits) {
        if (isNaN(a) || isInfinite(a)) {
            return SchemaFormat.formatFloat(a);
        }
        // For fractionDigits 2 and a = 1234.5f the pattern is "%.2e", which gives "1.23e+03"
        // before prettyExponential reshapes it; Locale.US keeps the decimal separator a dot.
        String s = String.format(Locale.US, "%." + fractionDigits + "e", a);
        return SchemaFormat.prettyExponential(s);
    }

    public static String toFixed(float a, int fractionDigits) {
        if (isNaN(a) || isInfinite(a)) {
            return SchemaFormat.formatFloat(a);
        }
        return DoubleFunction.toFixed(a, fractionDigits);
    }

    public static String toString(float a) {
        return SchemaFormat.formatFloat(a);
    }

    /**
     * Java narrowing truncates the float toward zero to an int and then keeps the low eight bits,
     * so 300.7f becomes 300 and then 44.
     */
    public static byte byteValue(float a) {
        return (byte) a;
    }

    public static int intValue(float a) {
        return (int) a;
    }

    public static long longValue(float a) {
        return (long) a;
    }

    public static short shortValue(float a) {
        return (short) a;
    }
}
