/*
 * Bounds of the 32-bit int range, equal to Integer.MAX_VALUE and Integer.MIN_VALUE.
 */
package com.sap.xscript.core;

public abstract class IntConstant {
    public static final int MAX_VALUE = 0x7FFFFFFF;

    public static final int MIN_VALUE = 0x80000000;
}
