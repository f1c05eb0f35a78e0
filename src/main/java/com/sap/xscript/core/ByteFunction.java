package com.sap.xscript.core;

public abstract class ByteFunction {

    /**
     * The signed value is passed on, so a byte with all bits set gives the text of -1.
     */
    public static String toString(byte value) {
        return IntFunction.toString(value);
    }

    public static int toUnsigned(byte value) {
        // Reinterprets the bits as unsigned, e.g. -1 gives 255.
        return value & 0xFF;
    }
}
