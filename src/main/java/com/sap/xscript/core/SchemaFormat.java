/*
 * Converts numbers and booleans to and from text. The format methods render values as strings; the
 * parse methods return null when text is not acceptable. Each to method calls its parse
 * counterpart and turns null into a FormatException naming the type. Byte, short and the unsigned
 * kinds are formatted through formatInt, and unsigned byte and short are held in int and range
 * checked both ways.
 */
package com.sap.xscript.core;

import java.math.BigDecimal;
import java.math.BigInteger;

public abstract class SchemaFormat {
  public static String formatByte(byte value) {
    return formatInt(value);
  }

  public static String formatDecimal(BigDecimal value) {
    return value.toPlainString();
  }

  public static String formatDouble(double value) {
    // Whole numbers from -999 to 999 print as plain integers: 42.0 casts to 42, compares equal and
    // yields "42", while 42.5 fails the equality and falls through. NaN fails the range test, so
    // it never enters.
    if (value >= -999 && value <= 999) {
      int val = (int)value;
      if (val == value) return formatInt(val);
    }
    // NaN and the infinities get fixed spellings. Any other value takes the exponential text, and
    // a trailing e+0 is cut, so an exponent of zero leaves just the mantissa.
    return DoubleFunction.isNaN(value) ? "NaN" : DoubleFunction.isInfinite(value) ? (value < 0 ? "-Infinity" : "Infinity") : StringFunction.removeSuffix(DoubleFunction.toExponential(value), "e+0");
  }

  public static String formatFloat(float value) {
    if (value >= -999 && value <= 999) {
      int val = (int)value;
      if (val == value) return formatInt(val);
    }
    return FloatFunction.isNaN(value) ? "NaN" : FloatFunction.isInfinite(value) ? (value < 0 ? "-Infinity" : "Infinity") : StringFunction.removeSuffix(FloatFunction.toExponential(value), "e+0");
  }

  public static String formatInt(int value) {
    return String.valueOf(value);
  }

  public static String formatInteger(BigInteger value) {
    return value.toString();
  }

  public static String formatLong(long value) {
    return String.valueOf(value);
  }

  public static String formatShort(short value) {
    return formatInt(value);
  }

  public static String formatUnsignedByte(int value) {
    // Only 0..255 is accepted, and otherwise FormatException carries the offending number. For
    // accepted values (value + 256) & 255 equals value, e.g. 200 → 456 & 255 = 200.
    if (value < 0 || value > 255) throw FormatException.badFormat("unsignedByte", IntFunction.toString(value));
    return formatInt(value + 256 & 255);
  }

  public static String formatUnsignedShort(int value) {
    // Same scheme for 0..65535: 1000 → 66536 & 65535 = 1000.
    if (value < 0 || value > 65535) throw FormatException.badFormat("unsignedShort", IntFunction.toString(value));
    return formatInt(value + 65536 & 65535);
  }

  /**
   * Only the exact lowercase spellings match, so "TRUE", "1" or " true" yield null.
   */
  public static Boolean parseBoolean(String value) {
    if (StringOperator.equal(value, "true")) return Boolean.TRUE;
    if (StringOperator.equal(value, "false")) return Boolean.FALSE;
    return null;
  }

  public static Byte parseByte(String value) {
    return NumberParser.parseByte(value);
  }

  public static BigDecimal parseDecimal(String value) {
    // Text rejected by NumberParser.isDecimal gives null, but text it passes that BigDecimal still
    // refuses throws, so the two failure paths differ.
    if (!NumberParser.isDecimal(value)) return null;
    try {
      return new BigDecimal(value);
    }
    catch (Exception e) {
      Ignore.valueOf_any(e);
      throw FormatException.badFormat("decimal", value);
    }
  }

  public static Double parseDouble(String value) {
    try {
      // Any exception from Double.parseDouble, including the NullPointerException for null input,
      // becomes null. The accepted syntax is Java's, so "NaN" and "Infinity" parse.
      return Double.parseDouble(value);
    }
    catch (Exception e) {
      Ignore.valueOf_any(e);
      return null;
    }
  }

  public static Float parseFloat(String value) {
    try {
      return Float.parseFloat(value);
    }
    catch (Exception e) {
      Ignore.valueOf_any(e);
      return null;
    }
  }

  public static Integer parseInt(String value) {
    return NumberParser.parseInt(value);
  }

  public static BigInteger parseInteger(String value) {
    // Same two-stage check as parseDecimal: a failed isInteger test gives null, and a later
    // BigInteger failure throws.
    if (!NumberParser.isInteger(value)) return null;
    try {
      return new BigInteger(value);
    }
    catch (Exception e) {
      Ignore.valueOf_any(e);
      throw FormatException.badFormat("integer", value);
    }
  }

  public static Long parseLong(String value) {
    return NumberParser.parseLong(value);
  }

  public static Short parseShort(String value) {
    return NumberParser.parseShort(value);
  }

  public static Integer parseUnsignedByte(String value) {
    Integer res = parseInt(value);
    if (res == null) return null;
    int val = NullableInt.getValue(res);
    // The text is parsed as int first, then anything outside 0..255 becomes null: "300" and "-1"
    // both give null, and "255" gives 255.
    return val < 0 || val > 255 ? null : val;
  }

  public static Integer parseUnsignedShort(String value) {
    Integer res = parseInt(value);
    if (res == null) return null;
    int val = NullableInt.getValue(res);
    return val < 0 || val > 65535 ? null : val;
  }

  // Normalizes exponential notation: drops trailing zeros of the mantissa,
  // drops leading zeros of the exponent and always writes the exponent sign.
  static String prettyExponential(String value) {
    int length = value.length();
    int pos = 0;
    int end;
    String sign = "+";
    int exp_pos = -1;
    // Scans for the first e or E, and expects at least one character after it. A leading + is
    // skipped, a - sets sign, and zeros are skipped so exp_pos lands on the first significant
    // exponent digit.
    while (true) {
      if (pos >= length) break;
      char c = value.charAt(pos);
      if (c == 'e' || c == 'E') {
        exp_pos = pos + 1;
        c = value.charAt(exp_pos);
        if (c == '+') {
          ++exp_pos;
        }
        else if (c == '-') {
          sign = "-";
          ++exp_pos;
        }
        while (exp_pos < length && value.charAt(exp_pos) == '0') {
          ++exp_pos;
        }
        break;
      }
      else {
        ++pos;
      }
    }
    // Trims trailing mantissa zeros, and the decimal point once it is reached; end > 1 keeps the
    // first character. "1.500e+05" trims to "1.5", and "2.0E-003" to "2".
    end = pos;
    while (end > 1 && value.charAt(end - 1) == '0') {
      --end;
      if (value.charAt(end - 1) == '.') {
        --end;
        break;
      }
    }
    // Joins mantissa, lowercase e, sign and exponent digits. An all-zero exponent leaves exp_pos
    // at length and is written as 0: "1.500e+05" → "1.5e+5", "2.0E-003" → "2e-3", "1e+00" →
    // "1e+0".
    return CharBuffer.join4(StringFunction.slice(value, 0, end), "e", sign, exp_pos < length ? StringFunction.slice(value, exp_pos) : "0");
  }

  public static boolean toBoolean(String value) {
    Boolean res = parseBoolean(value);
    // Each to method has this shape: a null parse result becomes a FormatException naming only the
    // type, not the input text.
    if (res == null) throw FormatException.badFormat("boolean");
    return NullableBoolean.getValue(res);
  }

  public static byte toByte(String value) {
    Byte res = parseByte(value);
    if (res == null) throw FormatException.badFormat("byte");
    return NullableByte.getValue(res);
  }

  public static BigDecimal toDecimal(String value) {
    BigDecimal res = parseDecimal(value);
    if (res == null) throw FormatException.badFormat("decimal");
    return res;
  }

  public static double toDouble(String value) {
    Double res = parseDouble(value);
    if (res == null) throw FormatException.badFormat("double");
    return NullableDouble.getValue(res);
  }

  public static float toFloat(String value) {
    Float res = parseFloat(value);
    if (res == null) throw FormatException.badFormat("float");
    return NullableFloat.getValue(res);
  }

  public static int toInt(String value) {
    Integer res = parseInt(value);
    if (res == null) throw FormatException.badFormat("int");
    return NullableInt.getValue(res);
  }

  public static BigInteger toInteger(String value) {
    BigInteger res = parseInteger(value);
    if (res == null) throw FormatException.badFormat("integer");
    return res;
  }

  public static long toLong(String value) {
    Long res = parseLong(value);
    if (res == null) throw FormatException.badFormat("long");
    return NullableLong.getValue(res);
  }

  public static short toShort(String value) {
    Short res = parseShort(value);
    if (res == null) throw FormatException.badFormat("short");
    return NullableShort.getValue(res);
  }

  public static int toUnsignedByte(String value) {
    Integer res = parseUnsignedByte(value);
    if (res == null) throw FormatException.badFormat("unsignedByte");
    return NullableInt.getValue(res);
  }

  public static int toUnsignedShort(String value) {
    Integer res = parseUnsignedShort(value);
    if (res == null) throw FormatException.badFormat("unsignedShort");
    return NullableInt.getValue(res);
  }

  public static String formatBoolean(boolean value) {
    return value ? "true" : "false";
  }

}
