/*
 * Converts between byte arrays and hexadecimal text. format writes two uppercase digits per byte,
 * high nibble first. parse reads pairs in either case and returns null for an odd length or any
 * non-hex character, and convert turns that null into a FormatException.
 */
package com.sap.xscript.core;

public abstract class Base16Binary {
        public static byte[] convert(String value)
    {
        byte[] binary = parse(value);
        if (binary == null)
            throw FormatException.badFormat("base16Binary", value);
        return binary;
    }
    public static String format(byte[] binary)
    {
        int count = binary.length;
        CharBuffer buffer = new CharBuffer((count << 1));
        for (int i = 0; i < count; i += 1)
        {
            // Read as unsigned so negative bytes map to 0..255; for example, byte -1 gives 255,
            // which is written as "FF".
            int value = ByteFunction.toUnsigned(binary[i]);
            char lowerValue = getIntAsChar((value % 16));
            char higherValue = getIntAsChar((value / 16));
            buffer.add(higherValue);
            buffer.add(lowerValue);
        }
        return buffer.toString();
    }
    public static byte[] parse(String value)
    {
        int length = value.length();
        // An odd length cannot form whole bytes.
        if ((length % 2) != 0)
            return null;
        ByteBuffer buffer = new ByteBuffer((length / 2));
        for (int i = 0; i < length; i += 2)
        {
            char higherChar = value.charAt(i);
            char lowerChar = value.charAt((i + 1));
            int higherValue = getCharAsInt(higherChar);
            int lowerValue = getCharAsInt(lowerChar);
            if ((higherValue == -1) || (lowerValue == -1))
                return null;
            // For example, "3a" gives 3*16+10 = 58.
            buffer.add((byte)((higherValue * 16) + lowerValue));
        }
        return buffer.toBinary();
    }
    public static int getCharAsInt(char value)
    {
        // Returns -1 for any character outside 0-9, A-F and a-f, and parse treats that as failure.
        if ((value >= '0') && (value <= '9'))
            return (value - '0');
        else if ((value >= 'A') && (value <= 'F'))
            return ((value - 'A') + 10);
        else if ((value >= 'a') && (value <= 'f'))
            return ((value - 'a') + 10);
        else
            return -1;
    }
    public static char getIntAsChar(int value)
    {
        // Only 0..15 yield a hex digit; for example, 10 maps to 'A'.
        int charValue = (value < 10) ? (value + '0') : ((value - 10) + 'A');
        return (char)(charValue & 65535);
    }
}
