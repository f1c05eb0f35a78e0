/*
 * Substitutes a fallback for a null or empty byte array. ifEmpty treats null as empty, so both
 * return fallbackValue, and nullIfEmpty maps both to null.
 */
package com.sap.xscript.core;

public abstract class BinaryDefault {
    public static byte[] emptyIfNull(byte[] value)
    {
        return ifNull(value, new byte[0]);
    }
    public static byte[] ifEmpty(byte[] value, byte[] fallbackValue)
    {
        byte[] ensuredValue = ifNull(value, new byte[0]);
        if (ensuredValue.length != 0)
            return ensuredValue;
        else
            return fallbackValue;
    }
    public static byte[] nullIfEmpty(byte[] value)
    {
        return (value == null || value.length == 0) ? null : value;
    }
    public static byte[] ifNull(byte[] value, byte[] fallbackValue)
    {
        return value == null ? fallbackValue : value;
    }
}
