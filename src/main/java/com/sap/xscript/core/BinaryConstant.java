/*
 * Holds one shared zero-length byte array for callers that need an empty binary value.
 */
package com.sap.xscript.core;

public abstract class BinaryConstant {

    public static final byte[] empty = new byte[0];
}
