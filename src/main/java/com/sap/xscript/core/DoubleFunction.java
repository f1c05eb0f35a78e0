package com.sap.xscript.core;

import java.util.Locale;

/**
 * Mapping for global functions.
 */
public abstract class DoubleFunction {
	/**
	 * Checks whether float is finite.
	 */
	public static boolean isFinite(double _value) {
		return !(Double.isInfinite(_value)) && !(Double.isNaN(_value));
	}

	/**
	 * Checks whether float is infinite.
	 */
	public static boolean isInfinite(double _value) {
		// NaN is excluded explicitly, because isFinite(NaN) is false too.
		return !(DoubleFunction.isFinite(_value)) && !(DoubleFunction.isNaN(_value));
	}

	/**
	 * Checks whether float is a non-numeric value.
	 */
	public static boolean isNaN(double _value) {
		return Double.isNaN(_value);
	}

	/**
	 * Convert to string in exponential notation.
	 */
	public static String toExponential(double _value) {
		return toExponential(_value, 16);
	}

	/**
	 * Convert to string in exponential notation.
	 */
	public static String toExponential(double _value, int _digits) {
		// NaN and infinities skip String.format. Locale.US keeps '.' as the decimal separator
		// whatever the default locale is.
		return DoubleFunction.isNaN(_value) || DoubleFunction.isInfinite(_value) ? SchemaFormat.formatDouble(_value)
				: SchemaFormat.prettyExponential(String.format(Locale.US, "%." + _digits + "e", _value));
	}

	/**
	 * Convert to string in fixed notation.
	 */
	public static String toFixed(double _value, int _digits) {
		// Rounds half-up to the given digits: 3.14159 with 2 digits gives "3.14".
		return DoubleFunction.isNaN(_value) || DoubleFunction.isInfinite(_value) ? SchemaFormat.formatDouble(_value)
				: String.format(Locale.US, "%." + _digits + "f", _value);
	}

	/**
	 * Convert to string.
	 */
	public static String toString(double _value) {
		return SchemaFormat.formatDouble(_value);
	}

	/**
	 * Truncates to byte.
	 */
	public static byte byteValue(double _value) {
		// A Java cast to byte first truncates to int and then keeps the low 8 bits: 300.7 becomes
		// 300, then 44. NaN gives 0.
		return (byte) _value;
	}

	/**
	 * Truncates to int.
	 */
	public static int intValue(double _value) {
		// Truncates toward zero. NaN gives 0, and out-of-range values saturate at the int limits.
		return (int) _value;
	}

	/**
	 * Truncates to long.
	 */
	public static long longValue(double _value) {
		return (long) _value;
	}

	/**
	 * Truncates to short.
	 */
	public static short shortValue(double _value) {
		return (short) _value;
	}
}
