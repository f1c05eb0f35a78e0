/*
 * Unwraps a nullable Boolean, returning the fallback, false or true when it is null.
 */
package com.sap.xscript.core;

public abstract class BooleanDefault {
    public static boolean falseIfNull(Boolean value)
    {
        return ifNull(value, false);
    }
    public static boolean ifNull(Boolean value, boolean fallbackValue)
    {
        return value == null ? fallbackValue : NullableBoolean.getValue(value);
    }
    public static boolean trueIfNull(Boolean value)
    {
        return ifNull(value, true);
    }
}
