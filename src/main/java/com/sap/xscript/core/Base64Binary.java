/*
 * Encodes and decodes base64, with the standard or URL-safe alphabet for output and both accepted
 * on input. formatPadSafe packs each 3 bytes into a 24-bit value and emits four 6-bit digits, high
 * first, with a shorter last group and optional '=' padding; format gives unpadded standard
 * output. parse accepts padded or unpadded groups of four and returns null on bad input, and
 * convert turns that null into a FormatException.
 */
package com.sap.xscript.core;

public abstract class Base64Binary {
            public static byte[] convert(String value)
    {
        byte[] binary = parse(value);
        if (binary == null)
            throw FormatException.badFormat("base64Binary", value);
        return binary;
    }
    public static String format(byte[] binary)
    {
        return formatPadSafe(binary, false, false);
    }
    public static String formatPadSafe(byte[] binary, boolean padded, boolean urlSafe)
    {
        int count = binary.length;
        // Capacity estimate of four characters per three bytes plus one; for example, 4 bytes
        // gives 16/3+1 = 6.
        CharBuffer buffer = new CharBuffer(((count << 2) / 3) + 1);
        for (int i = 0; i < count; i += 3)
        {
            // A full group of three bytes remains; for example, bytes 77,97,110 form 5071214,
            // which yields digits 19,22,5,46, written "TWFu".
            if (i < (count - 2))
            {
                int value2 = ByteFunction.toUnsigned(binary[i]);
                value2 = (value2 * 256) + ByteFunction.toUnsigned(binary[(i + 1)]);
                value2 = (value2 * 256) + ByteFunction.toUnsigned(binary[(i + 2)]);
                char char4 = getIntAsChar((value2 % 64), urlSafe);
                value2 = (value2 / 64);
                char char3 = getIntAsChar((value2 % 64), urlSafe);
                value2 = (value2 / 64);
                char char2 = getIntAsChar((value2 % 64), urlSafe);
                value2 = (value2 / 64);
                char char1 = getIntAsChar((value2 % 64), urlSafe);
                buffer.add(char1);
                buffer.add(char2);
                buffer.add(char3);
                buffer.add(char4);
            }
            else if (i < (count - 1))
            {
                int value2 = ByteFunction.toUnsigned(binary[i]);
                value2 = (value2 * 256) + ByteFunction.toUnsigned(binary[(i + 1)]);
                value2 = (value2 * 256) + 0;
                value2 = (value2 / 64);
                char char3 = getIntAsChar((value2 % 64), urlSafe);
                value2 = (value2 / 64);
                char char2 = getIntAsChar((value2 % 64), urlSafe);
                value2 = (value2 / 64);
                char char1 = getIntAsChar((value2 % 64), urlSafe);
                buffer.add(char1);
                buffer.add(char2);
                buffer.add(char3);
                if (padded)
                    buffer.add('=');
                break;
            }
            else
            {
                // A single byte remains: dividing by 4096 leaves its 8 bits plus four zero bits,
                // which become two digits, then two '=' when padded.
                int value1 = ByteFunction.toUnsigned(binary[i]);
                value1 = (value1 * 256) + 0;
                value1 = (value1 * 256) + 0;
                value1 = (value1 / 4096);
                char char2 = getIntAsChar((value1 % 64), urlSafe);
                value1 = (value1 / 64);
                char char1 = getIntAsChar((value1 % 64), urlSafe);
                buffer.add(char1);
                buffer.add(char2);
                if (padded)
                {
                    buffer.add('=');
                    buffer.add('=');
                }
            }
        }
        return buffer.toString();
    }
    public static byte[] parse(String value)
    {
        int length = value.length();
        // A remainder of one character cannot carry a whole byte; remainders of two or three are
        // decoded as an unpadded last group.
        if ((length % 4) == 1)
            return null;
        ByteBuffer buffer = new ByteBuffer(((length * 3) / 4));
        for (int i = 0; i < length; i += 4)
        {
            char higherChar1 = value.charAt(i);
            char lowerChar1 = value.charAt((i + 1));
            // Characters past the end are read as '=', so unpadded input decodes the same way as
            // padded input.
            char higherChar2 = (i + 2) < length ? value.charAt((i + 2)) : '=';
            char lowerChar2 = (i + 3) < length ? value.charAt((i + 3)) : '=';
            // Two padding characters: the first two digits hold 12 bits, and the top 8 of them are
            // the single output byte; '=' followed by a non-'=' character is rejected.
            if (higherChar2 == '=')
            {
                if (lowerChar2 != '=')
                    return null;
                int higherValue1 = getCharAsInt(higherChar1);
                int lowerValue1 = getCharAsInt(lowerChar1);
                if ((higherValue1 == -1) || (lowerValue1 == -1))
                    return null;
                // For example, "QQ==": Q is 16, so 16*64+16 = 1040, shifted up 12 bits and divided
                // by 65536 gives 65.
                int bytes = (higherValue1 * 64) + lowerValue1;
                bytes = (bytes * 64) + 0;
                bytes = (bytes * 64) + 0;
                buffer.add((byte)(bytes / (256 * 256)));
            }
            else if (lowerChar2 == '=')
            {
                // One padding character: three digits carry 18 bits, and after the low 8 zero bits
                // are dropped the remaining 16 form two bytes.
                int higherValue1 = getCharAsInt(higherChar1);
                int lowerValue1 = getCharAsInt(lowerChar1);
                int higherValue2 = getCharAsInt(higherChar2);
                if ((higherValue1 == -1) || (lowerValue1 == -1) || (higherValue2 == -1))
                    return null;
                int bytes = (higherValue1 * 64) + lowerValue1;
                bytes = (bytes * 64) + higherValue2;
                bytes = (bytes * 64) + 0;
                bytes = (bytes / 256);
                buffer.add((byte)(bytes / 256));
                buffer.add((byte)(bytes % 256));
            }
            else
            {
                int higherValue1 = getCharAsInt(higherChar1);
                int lowerValue1 = getCharAsInt(lowerChar1);
                int higherValue2 = getCharAsInt(higherChar2);
                int lowerValue2 = getCharAsInt(lowerChar2);
                if ((higherValue1 == -1) || (lowerValue1 == -1)
                        || (higherValue2 == -1) || (lowerValue2 == -1))
                {
                    return null;
                }
                // Four digits make 24 bits, split high to low into three bytes; for example,
                // "TWFu" gives 5071214, that is 77, 97 and 110.
                int bytes = (higherValue1 * 64) + lowerValue1;
                bytes = (bytes * 64) + higherValue2;
                bytes = (bytes * 64) + lowerValue2;
                buffer.add((byte)(bytes / (256 * 256)));
                buffer.add((byte)((bytes / 256) % 256));
                buffer.add((byte)(bytes % 256));
            }
        }
        return buffer.toBinary();
    }
    public static int getCharAsInt(char value)
    {
        // Both '+' and '-' map to 62, and both '/' and '_' map to 63, so standard and URL-safe
        // text both decode; any other character, including '=', gives -1.
        if ((value >= 'A') && (value <= 'Z'))
            return (value - 'A');
        else if ((value >= 'a') && (value <= 'z'))
            return ((value - 'a') + 26);
        else if ((value >= '0') && (value <= '9'))
            return ((value - '0') + 52);
        else if ((value == '+') || (value == '-'))
            return 62;
        else if ((value == '/') || (value == '_'))
            return 63;
        else
            return -1;
    }
    public static char getIntAsChar(int value, boolean urlSafe)
    {
        int charValue;
        // Expects 0..63; urlSafe selects '-' and '_' for 62 and 63 instead of '+' and '/'.
        if (value < 26)
            charValue = (value + 'A');
        else if (value < 52)
            charValue = ((value - 26) + 'a');
        else if (value < 62)
            charValue = ((value - 52) + '0');
        else if (value == 62)
            return urlSafe ? '-' : '+';
        else
            return urlSafe ? '_' : '/';
        return (char)(charValue & 65535);
    }
}
