package com.sap.xscript.core;

public abstract class CharFunction {

    /**
     * ASCII digits only.
     */
    public static boolean isDigit(char value) {
        return value >= '0' && value <= '9';
    }

    public static boolean isHexDigit(char value) {
        // Relies on getCharAsInt giving -1 for every character that is not a hex digit.
        return Base16Binary.getCharAsInt(value) != -1;
    }

    public static char toUpperCase(char value) {
        return Character.toUpperCase(value);
    }

    /**
     * Characters up to 255 come from StringCache, as in CharBuffer.getRange.
     */
    public static String toString(char value) {
        // The index is at most 255 on the cached branch; larger characters get a new string.
        return value <= 255 ? StringCache.CHAR_VALUES[value] : String.valueOf(value);
    }

    /**
     * For example 'A' gives "{U+0041}".
     */
    public static String unicodePlus(char value) {
        return IntFunction.unicodePlus(value);
    }
}
