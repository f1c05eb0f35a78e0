package com.sap.xscript.core;

/**
 * Operators on {@code String} values. Comparison is by UTF-16 code units, as String.compareTo.
 */
public abstract class StringOperator {

    /**
     * These take non-null strings; a null lhs throws NullPointerException, unlike equal.
     */
    public static int compare(String lhs, String rhs) {
        return lhs.compareTo(rhs);
    }

    public static int compareIgnoreCase(String lhs, String rhs) {
        return lhs.compareToIgnoreCase(rhs);
    }

    /**
     * Two nulls are equal; null and a string are not.
     */
    public static boolean equal(String lhs, String rhs) {
        return lhs == null ? rhs == null : lhs.equals(rhs);
    }

    public static boolean equalIgnoreCase(String lhs, String rhs) {
        // A null rhs gives false.
        return lhs.equalsIgnoreCase(rhs);
    }

    public static boolean lessEqual(String lhs, String rhs) {
        return compare(lhs, rhs) <= 0;
    }

    public static boolean notEqual(String lhs, String rhs) {
        return !equal(lhs, rhs);
    }
}
