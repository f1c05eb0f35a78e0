/*
 * Converts between BigInteger and the primitive and decimal types. Integral primitives go straight
 * through BigInteger.valueOf, while double and float are first turned into text by toFixed with
 * zero fraction digits and then parsed by SchemaFormat.toInteger. Every conversion out of
 * BigInteger formats the value with formatInteger and parses that text with the matching
 * SchemaFormat method, so range and rounding rules are those of SchemaFormat.
 */
package com.sap.xscript.core;

import java.math.BigDecimal;
import java.math.BigInteger;

public abstract class IntegerFunction {
  public static BigInteger fromByte(byte value) {
    return BigInteger.valueOf(value);
  }

  public static BigInteger fromDecimal(BigDecimal value) {
    return DecimalFunction.toInteger(value);
  }

  public static BigInteger fromDouble(double value) {
    return SchemaFormat.toInteger(DoubleFunction.toFixed(value, 0));
  }

  public static BigInteger fromFloat(float value) {
    return SchemaFormat.toInteger(FloatFunction.toFixed(value, 0));
  }

  public static BigInteger fromInt(int value) {
    return BigInteger.valueOf(value);
  }

  public static BigInteger fromLong(long value) {
    return BigInteger.valueOf(value);
  }

  public static BigInteger fromShort(short value) {
    return BigInteger.valueOf(value);
  }

  public static byte toByte(BigInteger value) {
    // The value travels as text, so an out-of-range value is handled by SchemaFormat.toByte and
    // not by a Java narrowing cast; the other narrowing methods work the same way.
    return SchemaFormat.toByte(toString(value));
  }

  public static BigDecimal toDecimal(BigInteger value) {
    return SchemaFormat.toDecimal(toString(value));
  }

  public static double toDouble(BigInteger value) {
    return SchemaFormat.toDouble(toString(value));
  }

  public static float toFloat(BigInteger value) {
    return SchemaFormat.toFloat(toString(value));
  }

  public static int toInt(BigInteger value) {
    return SchemaFormat.toInt(toString(value));
  }

  public static long toLong(BigInteger value) {
    return SchemaFormat.toLong(toString(value));
  }

  public static short toShort(BigInteger value) {
    return SchemaFormat.toShort(toString(value));
  }

  public static String toString(BigInteger value) {
    return SchemaFormat.formatInteger(value);
  }

}
