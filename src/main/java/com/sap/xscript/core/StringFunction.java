package com.sap.xscript.core;

import com.sap.xscript.data.StringValue;

import java.util.Locale;

/**
 * Functions on {@code String} values. Index arguments follow JavaScript where the names do: slice
 * counts negative indexes from the end and substr takes a start and a length.
 */
public abstract class StringFunction {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * The text after the first separator, or "" when there is none.
     */
    public static String afterFirst(String text, String separator) {
        // An empty separator is found at 0, so afterFirst(text, "") gives the whole text.
        int index = text.indexOf(separator);
        return index == -1 ? "" : text.substring(index + separator.length());
    }

    /**
     * The text after the last separator, or "" when there is none.
     */
    public static String afterLast(String text, String separator) {
        int index = text.lastIndexOf(separator);
        return index == -1 ? "" : text.substring(index + separator.length());
    }

    /**
     * The text before the first separator, or the whole text when there is none.
     */
    public static String beforeFirst(String text, String separator) {
        int index = text.indexOf(separator);
        return index == -1 ? text : text.substring(0, index);
    }

    /**
     * The text before the last separator, or the whole text when there is none.
     */
    public static String beforeLast(String text, String separator) {
        // With an empty separator lastIndexOf gives text.length(), so the whole text comes back.
        int index = text.lastIndexOf(separator);
        return index == -1 ? text : text.substring(0, index);
    }

    /**
     * Orders by UTF-16 code units, not by locale, so "B" sorts before "a".
     */
    public static int compareTo(String text, String other) {
        return StringOperator.compare(text, other);
    }

    public static boolean endsWith(String text, String suffix) {
        return text.endsWith(suffix);
    }

    public static boolean equalsIgnoreCase(String text, String other) {
        return StringOperator.equalIgnoreCase(text, other);
    }

    public static int hashCode(String text) {
        // A Pearson hash, as for binary values and lists.
        return PearsonHashing.hashString(text);
    }

    public static boolean includes(String text, String pattern) {
        return text.indexOf(pattern) != -1;
    }

    /**
     * True when any character of chars occurs in text.
     */
    public static boolean includesAny(String text, String chars) {
        // An empty chars string gives false.
        int count = chars.length();
        for (int i = 0; i < count; i++) {
            if (text.indexOf(chars.charAt(i)) != -1) {
                return true;
            }
        }
        return false;
    }

    public static boolean includesChar(String text, char c) {
        return text.indexOf(c) != -1;
    }

    public static int indexOf(String text, String pattern) {
        return text.indexOf(pattern);
    }

    /**
     * A negative start acts as 0, and a start past the end gives -1; neither throws.
     */
    public static int indexOf(String text, String pattern, int start) {
        return text.indexOf(pattern, start);
    }

    public static int indexOfChar(String text, char c) {
        return text.indexOf(c);
    }

    public static int indexOfChar(String text, char c, int start) {
        return text.indexOf(c, start);
    }

    public static int lastIndexOf(String text, String pattern) {
        return text.lastIndexOf(pattern);
    }

    /**
     * Prefixes copies of pad until the text is at least width characters long.
     */
    public static String padLeft(String text, int width, String pad) {
        // Only whole copies of pad are added, so the result can pass width: padLeft("7", 4, "ab")
        // gives "abab7".
        CharBuffer buffer = new CharBuffer(width);
        for (int length = text.length(); length < width; length += pad.length()) {
            buffer.append(pad);
        }
        buffer.append(text);
        return buffer.toString();
    }

    /**
     * Appends spaces until the text is at least width characters long.
     */
    public static String padRight(String text, int width) {
        // Text already at or past width comes back unchanged, never cut.
        CharBuffer buffer = new CharBuffer(width);
        buffer.append(text);
        while (buffer.getLength() < width) {
            buffer.add(' ');
        }
        return buffer.toString();
    }

    /**
     * Decodes each %XX escape; runs of escapes are read as UTF-8 bytes. A '%' not followed by two
     * hex digits, and '+', stay as they are.
     */
    public static String percentDecode(String text) {
        // Text without '%' is returned as the same instance.
        if (text.indexOf('%') == -1) {
            return text;
        }
        int length = text.length();
        CharBuffer result = new CharBuffer(length);
        // Each decoded byte takes three chars, so there can be at most length / 3 bytes.
        ByteBuffer bytes = new ByteBuffer(length / 3);
        for (int i = 0; i < length; i++) {
            char c = text.charAt(i);
            // The test i + 2 < length makes sure two chars follow, so "a%4" keeps its '%'.
            int value = c == '%' && i + 2 < length ? hexValue(text, i + 1) : -1;
            if (value != -1) {
                bytes.add((byte) value);
                i += 2;
            } else {
                // Pending bytes are decoded as one run before any plain char, so "%C3%A9" yields
                // one character from both bytes rather than two broken ones.
                if (bytes.getLength() != 0) {
                    result.append(UTF8.toString(bytes.toBinary()));
                    bytes.clear();
                }
                result.add(c);
            }
        }
        if (bytes.getLength() != 0) {
            result.append(UTF8.toString(bytes.toBinary()));
        }
        return result.toString();
    }

    /**
     * Encodes every character but the unreserved A-Z, a-z, 0-9, '-', '.', '_' and '~' as %XX
     * escapes of its UTF-8 bytes, so a single quote becomes "%27".
     */
    public static String percentEncode(String text) {
        // Working on UTF-8 bytes turns one non-ASCII character into two to four escapes.
        byte[] bytes = UTF8.toBinary(text);
        int count = bytes.length;
        CharBuffer result = new CharBuffer(count);
        for (int i = 0; i < count; i++) {
            // Java bytes are signed; the unsigned value keeps 0x80 to 0xFF positive, so value >> 4
            // indexes HEX_DIGITS.
            int value = ByteFunction.toUnsigned(bytes[i]);
            if (isUnreserved(value)) {
                result.add((char) value);
            } else {
                appendEscape(result, value);
            }
        }
        return result.toString();
    }

    /**
     * Writes each %XX escape with upper-case hex digits, and decodes those that stand for an
     * unreserved character; everything else stays as it is.
     */
    public static String percentNormal(String text) {
        // No UTF-8 decoding happens here: "%7e" becomes "~", "%2f" becomes "%2F", and a bare '%'
        // stays.
        int length = text.length();
        CharBuffer result = new CharBuffer(length);
        for (int i = 0; i < length; i++) {
            char c = text.charAt(i);
            int value = c == '%' && i + 2 < length ? hexValue(text, i + 1) : -1;
            if (value == -1) {
                result.add(c);
            } else {
                if (isUnreserved(value)) {
                    result.add((char) value);
                } else {
                    appendEscape(result, value);
                }
                i += 2;
            }
        }
        return result.toString();
    }

    /**
     * Removes the suffix once, if the text ends with it.
     */
    public static String removeSuffix(String text, String suffix) {
        // An empty suffix always matches, and the text comes back whole.
        return text.endsWith(suffix) ? text.substring(0, text.length() - suffix.length()) : text;
    }

    /**
     * A count below 1 gives "".
     */
    public static String repeat(String text, int count) {
        // max(0, count) keeps the capacity from going negative, and the loop then does not run.
        CharBuffer buffer = new CharBuffer(IntMath.max(0, count) * text.length());
        for (int i = 0; i < count; i++) {
            buffer.append(text);
        }
        return buffer.toString();
    }

    /**
     * Replaces every occurrence of find, taken literally.
     */
    public static String replaceAll(String text, String find, String replacement) {
        return text.replace(find, replacement);
    }

    public static String slice(String text, int start) {
        return slice(text, start, Integer.MAX_VALUE);
    }

    /**
     * Negative start or end count from the end, like JavaScript slice; for example slice("abcde",
     * 1, -1) gives "bcd". An end at or before the start gives "".
     */
    public static String slice(String text, int start, int end) {
        int length = text.length();
        // length + start can still be negative; the clamps below bring it to 0, so slice("abc",
        // -5) gives "abc".
        int start1 = start < 0 ? (length + start) : start;
        int end1 = end < 0 ? (length + end) : end;
        int min1 = IntMath.min(length, IntMath.max(0, start1));
        int min2 = IntMath.min(length, IntMath.max(0, end1));
        if (min2 <= min1) {
            return "";
        }
        return text.substring(min1, min2);
    }

    public static boolean startsWith(String text, String prefix) {
        return text.startsWith(prefix);
    }

    /**
     * A start outside the text gives false.
     */
    public static boolean startsWith(String text, String prefix, int start) {
        return text.startsWith(prefix, start);
    }

    public static String substr(String text, int start) {
        return substr(text, start, Integer.MAX_VALUE);
    }

    /**
     * Up to length characters from start, like JavaScript substr; a negative start counts from the
     * end.
     */
    public static String substr(String text, int start, int length) {
        int size = text.length();
        int first = start < 0 ? IntMath.max(0, size + start) : IntMath.min(size, start);
        // The long sum keeps first + length from overflowing when length is Integer.MAX_VALUE, as
        // substr(text, start) passes it.
        int last = length <= 0 ? first : (int) Math.min((long) first + length, size);
        return text.substring(first, last);
    }

    public static String substring(String text, int start) {
        // Unlike slice and substr, these throw IndexOutOfBoundsException on indexes outside the
        // text.
        return text.substring(start);
    }

    public static String substring(String text, int start, int end) {
        return text.substring(start, end);
    }

    /**
     * Boxes the text as a data value, as untyped lists hold it.
     */
    public static Object toAny(String value) {
        return StringValue.ofNullable(value);
    }

    /**
     * Maps each char to the byte of its low eight bits; the inverse of BinaryFunction.toString.
     */
    public static byte[] toBinary(String text) {
        int count = text.length();
        byte[] result = new byte[count];
        for (int i = 0; i < count; i++) {
            result[i] = (byte) (text.charAt(i) & 0xFF);
        }
        return result;
    }

    /**
     * The first char, or char 0 for "".
     */
    public static char toChar(String text) {
        return text.length() == 0 ? (char) 0 : text.charAt(0);
    }

    /**
     * A quoted JSON string literal, escaped as JsonOutputStream writes strings: control characters
     * and 127 to 159 are escaped, '/' and other non-ASCII characters are kept.
     */
    public static String toJSON(String text) {
        int length = text.length();
        CharBuffer buffer = new CharBuffer(length + 2);
        buffer.add('"');
        for (int i = 0; i < length; i++) {
            char c = text.charAt(i);
            if (c == '"' || c == '\\') {
                buffer.add('\\');
                buffer.add(c);
            } else if (c == '\b') {
                buffer.append("\\b");
            } else if (c == '\f') {
                buffer.append("\\f");
            } else if (c == '\n') {
                buffer.append("\\n");
            } else if (c == '\r') {
                buffer.append("\\r");
            } else if (c == '\t') {
                buffer.append("\\t");
            } else if (c < ' ' || (c >= 127 && c <= 159)) {
                buffer.append("\\u00");
                buffer.add(HEX_DIGITS[c >> 4]);
                buffer.add(HEX_DIGITS[c & 15]);
            } else {
                buffer.add(c);
            }
        }
        buffer.add('"');
        return buffer.toString();
    }

    public static String toLowerCase(String text) {
        // Locale.ROOT keeps results independent of the default locale, such as the Turkish dotless
        // i.
        return text.toLowerCase(Locale.ROOT);
    }

    public static String toUpperCase(String text) {
        return text.toUpperCase(Locale.ROOT);
    }

    public static String trim(String text) {
        // Strips chars up to U+0020 at both ends, but not other Unicode spaces.
        return text.trim();
    }

    /**
     * The text with its first character in upper case.
     */
    public static String upperFirst(String text) {
        if (text.length() == 0) {
            return text;
        }
        // The first char can grow into several, so upperFirst("ßa") gives "SSa".
        return CharBuffer.join2(text.substring(0, 1).toUpperCase(Locale.ROOT), text.substring(1));
    }

    /**
     * Escapes the characters that XML text and quoted attribute values cannot hold as they are.
     */
    public static String xmlEscape(String text) {
        int length = text.length();
        CharBuffer buffer = new CharBuffer(length);
        for (int i = 0; i < length; i++) {
            char c = text.charAt(i);
            if (c == '&') {
                buffer.append("&amp;");
            } else if (c == '<') {
                buffer.append("&lt;");
            } else if (c == '>') {
                buffer.append("&gt;");
            } else if (c == '"') {
                buffer.append("&quot;");
            } else if (c == '\'') {
                buffer.append("&apos;");
            } else {
                buffer.add(c);
            }
        }
        return buffer.toString();
    }

    /**
     * value must lie in 0 to 255 so both nibbles index HEX_DIGITS.
     */
    private static void appendEscape(CharBuffer buffer, int value) {
        buffer.add('%');
        buffer.add(HEX_DIGITS[value >> 4]);
        buffer.add(HEX_DIGITS[value & 15]);
    }

    /**
     * The caller makes sure index + 1 is inside the text. The result is 0 to 255, or -1 when
     * either char is not a hex digit.
     */
    private static int hexValue(String text, int index) {
        int high = Base16Binary.getCharAsInt(text.charAt(index));
        int low = Base16Binary.getCharAsInt(text.charAt(index + 1));
        return high == -1 || low == -1 ? -1 : high * 16 + low;
    }

    /**
     * Takes a byte or hex value, not a char; any value from 128 up counts as reserved.
     */
    private static boolean isUnreserved(int c) {
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                || c == '-' || c == '.' || c == '_' || c == '~';
    }
}
