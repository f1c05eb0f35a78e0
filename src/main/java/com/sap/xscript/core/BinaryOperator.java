/*
 * Orders byte arrays lexicographically by signed byte value, with a shorter prefix sorting first;
 * every equality and ordering method ends in compare.
 */
package com.sap.xscript.core;

public abstract class BinaryOperator {
    public static int compare(byte[] value, byte[] value1)
    {
        int count = value.length;
        int count1 = value1.length;
        int min = IntMath.min(count, count1);
        for (int i = 0; i < min; i += 1)
        {
            // Bytes compare as signed values, so byte -128 sorts before 1, and the result is their
            // difference.
            int result = value[i] - value1[i];
            if (result != 0)
                return result;
        }
        // With an equal common prefix the shorter array is smaller; for example, lengths 2 and 3
        // give -1.
        return count - count1;
    }
    public static boolean equal(byte[] value, byte[] value1)
    {
        int count = value.length;
        int count1 = value1.length;
        // Different lengths decide the result without scanning any bytes.
        if (count != count1)
            return false;
        return compare(value, value1) == 0;
    }
    public static boolean greaterEqual(byte[] value, byte[] value1)
    {
        return compare(value, value1) >= 0;
    }
    public static boolean greaterThan(byte[] value, byte[] value1)
    {
        return compare(value, value1) > 0;
    }
    public static boolean lessEqual(byte[] value, byte[] value1)
    {
        return compare(value, value1) <= 0;
    }
    public static boolean lessThan(byte[] value, byte[] value1)
    {
        return compare(value, value1) < 0;
    }
    public static boolean notEqual(byte[] value, byte[] value1)
    {
        int count = value.length;
        int count1 = value1.length;
        if (count != count1)
            return true;
        return compare(value, value1) != 0;
    }
}
