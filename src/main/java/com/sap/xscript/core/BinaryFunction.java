/*
 * Byte-array helpers. Ordering and hashing go to BinaryOperator and PearsonHashing, indexOf does a
 * plain forward search, slice copies a range with negative indexes counted from the end, and
 * toString maps each byte to the char of its unsigned value.
 */
package com.sap.xscript.core;

public abstract class BinaryFunction {
    public static byte byteAt(byte[] binary, int position)
    {
        return binary[position];
    }
    public static int compareTo(byte[] binary, byte[] binary1)
    {
        return BinaryOperator.compare(binary, binary1);
    }
    public static int hashCode(byte[] binary)
    {
        return PearsonHashing.hashBinary(binary);
    }
    public static int indexOf(byte[] binary, byte[] pattern)
    {
        return indexOf(binary, pattern, 0);
    }
    public static int indexOf(byte[] binary, byte[] pattern, int start)
    {
        int count = binary.length;
        // Start is clamped to 0..length, and an empty pattern matches at that clamped start; for
        // example, length 4 and start 9 gives 4.
        int maxSearch = IntMath.min(count, IntMath.max(0, start));
        int count1 = pattern.length;
        if (count1 == 0)
            return maxSearch;
        for (int i = maxSearch; (i + count1) <= count; i += 1)
        {
            boolean matched = true;
            for (int j = 0; j < count1; j += 1)
            {
                if (binary[(i + j)] != pattern[j])
                {
                    matched = false;
                    break;
                }
            }
            if (matched)
                return i;
        }
        return -1;
    }
    public static byte[] slice(byte[] binary, int start)
    {
        return slice(binary, start, Integer.MAX_VALUE);
    }
    public static byte[] slice(byte[] binary, int start, int end)
    {
        int value = binary.length;
        // Negative bounds count from the end, then both are clamped to 0..length; for example,
        // length 10, start -3 and end MAX_VALUE copy bytes 7..9.
        int start1 = start < 0 ? (value + start) : start;
        int end1 = end < 0 ? (value + end) : end;
        int min1 = IntMath.min(value, IntMath.max(0, start1));
        int min2 = IntMath.min(value, IntMath.max(0, end1));
        if (min2 <= min1)
            return new byte[] { };
        // An explicit request for exactly 0..length returns the same array, not a copy, so caller
        // and result share it.
        if (start == 0 && end == binary.length)
            return binary;
        value = min2 - min1;
        byte[] newBinary = new byte[value];
        System.arraycopy(binary, min1, newBinary, 0, value);
        return newBinary;
    }
    public static String toString(byte[] binary)
    {
        int count = binary.length;
        CharBuffer buffer = new CharBuffer(count);
        for (int i = 0; i < count; i += 1)
        {
            int value = ByteFunction.toUnsigned(binary[i]);
            // Each char gets the 0..255 code of the unsigned byte; for example, byte -1 becomes
            // char 255.
            buffer.add((char)(value & 65535));
        }
        return buffer.toString();
    }
}
