/*
 * Static sinks that accept a value of one type and do nothing, so a call can consume an
 * expression's result explicitly. Each value type has its own distinct method name instead of an
 * overload.
 */
package com.sap.xscript.core;

import java.math.BigDecimal;
import java.math.BigInteger;

/** a few empty static functions to ignore the output of functions */
public abstract class Ignore {
    /**
     * Accepts any reference, including null; nothing is stored or checked.
     */
    public static void valueOf_any(Object any) {
    }

    public static void valueOf_binary(byte[] binary) {
    }

    /**
     * The primitive sinks take unboxed values, so passing a null wrapper to one throws
     * NullPointerException at the call site; the nullable variants accept null.
     */
    public static void valueOf_boolean(boolean boolean_) {
    }

    public static void valueOf_byte(byte byte_) {
    }

    public static void valueOf_char(char char_) {
    }

    public static void valueOf_decimal(BigDecimal decimal) {
    }

    public static void valueOf_double(double double_) {
    }

    /**
     * Takes an error value without throwing it.
     */
    public static void valueOf_error(RuntimeException error) {
    }

    public static void valueOf_float(float float_) {
    }

    public static void valueOf_int(int int_) {
    }

    public static void valueOf_integer(BigInteger integer) {
    }

    public static void valueOf_long(long long_) {
    }

    /**
     * valueOf_nullableBinary and valueOf_binary both take byte[] and differ only in name.
     */
    public static void valueOf_nullableBinary(byte[] nullableBinary) {
    }

    public static void valueOf_nullableBoolean(Boolean nullableBoolean) {
    }

    public static void valueOf_nullableByte(Byte nullableByte) {
    }

    public static void valueOf_nullableChar(Character nullableChar) {
    }

    public static void valueOf_nullableDecimal(BigDecimal nullableDecimal) {
    }

    public static void valueOf_nullableDouble(Double nullableDouble) {
    }

    public static void valueOf_nullableFloat(Float nullableFloat) {
    }

    public static void valueOf_nullableInt(Integer nullableInt) {
    }

    public static void valueOf_nullableInteger(BigInteger nullableInteger) {
    }

    public static void valueOf_nullableLong(Long nullableLong) {
    }

    public static void valueOf_nullableShort(Short nullableShort) {
    }

    public static void valueOf_nullableString(String nullableString) {
    }

    public static void valueOf_short(short short_) {
    }

    public static void valueOf_string(String string) {
    }
}
