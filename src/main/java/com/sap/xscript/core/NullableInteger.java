/*
 * Static helpers treating a null BigInteger as an absent value. Equality calls two nulls equal and
 * a null against a value unequal, and compares through IntegerOperator only when both are present.
 * getValue unwraps and throws NullValueException on null, and toString prints a null as the text
 * null.
 */
package com.sap.xscript.core;

import java.math.BigInteger;

public abstract class NullableInteger {
	public static boolean equal(BigInteger a, BigInteger b) {
		if (a == null || b == null) {
			return (a == null) == (b == null);
		} else {
			return IntegerOperator.equal(NullableInteger.getValue(a), getValue(b));
		}
	}

	public static BigInteger getValue(BigInteger value) {
		if (value == null) {
			throw new NullValueException();
		}
		return value;
	}

	public static boolean hasValue(BigInteger nullableValue, BigInteger value) {
		// The null test runs first, so getValue never throws here and a null nullableValue simply
		// gives false.
		return nullableValue != null && IntegerOperator.equal(NullableInteger.getValue(nullableValue), value);
	}

	public static boolean notEqual(BigInteger a, BigInteger b) {
		if (a == null || b == null) {
			return (a == null) != (b == null);
		} else {
			return IntegerOperator.notEqual(NullableInteger.getValue(a), getValue(b));
		}
	}

	public static String toString(BigInteger value) {
		return (value == null) ? "null" : SchemaFormat.formatInteger(getValue(value));
	}

	public static boolean isNull(BigInteger value) {
		return value == null;
	}

	public static boolean notNull(BigInteger value) {
		return value != null;
	}

	public static BigInteger nullValue() {
		return null;
	}

	public static BigInteger withValue(BigInteger value) {
		return value;
	}
}
