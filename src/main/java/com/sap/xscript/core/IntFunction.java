/*
 * Converts int values to text in radix 2 to 36, with uppercase letters for digits above 9, and
 * wraps a code point as "{U+hhhh}". Radix 10 goes to SchemaFormat; other radixes go through a
 * digit loop.
 */
package com.sap.xscript.core;

public abstract class IntFunction {
  static void checkRadix(int value) {
    Assert.isTrue(value >= 2 && value <= 36, "Radix must be between 2 and 36.");
  }

  static char toDigit(int value) {
    Assert.isTrue(value >= 0 && value < 36, "/data/home/builduser/xMDP/workspace/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/core/BasicFunctions.xs:1738:9");
    // Digits 0 to 9 map to '0' to '9' and 10 to 35 map to 'A' to 'Z', so 11 gives 'B'.
    return (char)(0xFFFF & (value < 10 ? 48 + value : 55 + value));
  }

  public static String toString(int value) {
    return toString(value, 10);
  }

  public static String toString(int value, int radix) {
    // Radix 10 is handed to SchemaFormat.formatInt before any radix check runs.
    if (radix == 10) {
      return SchemaFormat.formatInt(value);
    }
    checkRadix(radix);
    if (value == 0) {
      return "0";
    }
    // Negating MIN_VALUE overflows, so the last digit is split off: value / radix can be negated
    // safely, and -(value % radix) is the last digit, e.g. radix 16 gives "-8000000" + "0".
    if (value == Integer.MIN_VALUE) {
      return toString(value / radix, radix) + toDigit(-(value % radix));
    }
    CharBuffer buffer = new CharBuffer();
    final boolean minus = value < 0;
    if (minus) {
      value = -value;
    }
    // Digits come out least significant first: -10 in radix 2 collects "0101", then "-", and the
    // reverse gives "-1010".
    while (value > 0) {
      int i = value % radix;
      value = value / radix;
      buffer.add(toDigit(i));
    }
    if (minus) {
      buffer.add('-');
    }
    buffer.reverse();
    return buffer.toString();
  }

  public static String unicodePlus(int value) {
    CharBuffer buffer = new CharBuffer(8);
    buffer.append("{U+");
    // For 65 the hex text "41" is handed to padLeft with width 4 and "0", giving "{U+0041}".
    buffer.append(StringFunction.padLeft(toString(value, 16), 4, "0"));
    buffer.append("}");
    return buffer.toString();
  }

}
