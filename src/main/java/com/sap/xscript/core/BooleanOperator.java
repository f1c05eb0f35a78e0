/*
 * Compares booleans with false before true; compare returns -1, 0 or 1.
 */
package com.sap.xscript.core;

public abstract class BooleanOperator {
    public static int compare(boolean value, boolean value1)
    {
        return (value ? 1 : 0) - (value1 ? 1 : 0);
    }
    public static boolean equal(boolean value, boolean value1)
    {
        // XOR with true negates the difference, so equal inputs give true.
        return value ^ value1 ^ true;
    }
    public static boolean notEqual(boolean value, boolean value1)
    {
        return value ^ value1;
    }
}
