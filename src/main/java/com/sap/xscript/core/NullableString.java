/*
 * Static helpers treating a null String as an absent value: two nulls are equal and one null is
 * unequal. Two present strings are equal when StringOperator.compare returns 0, and getValue
 * throws NullValueException on null.
 */
package com.sap.xscript.core;

public abstract class NullableString {
	public static boolean equal(final String a, final String b) {
		if (a == null || b == null) {
			return (a == null) == (b == null);
		} else {
			return StringOperator.compare(getValue(a), NullableString.getValue(b)) == 0;
		}
	}

	public static String getValue(String value) {
		if (value == null) {
			throw new NullValueException();
		}
		return value;
	}

	public static boolean hasValue(String nullableValue, String value) {
		return nullableValue != null && StringOperator.equal(getValue(nullableValue), value);
	}

	/**
	 * Yields the supplied default only for null; an empty string gives 0.
	 */
	public static int lengthWithDefault(String value, int length) {
		return value == null ? length : value.length();
	}

	public static boolean notEqual(String a, String b) {
		if (a == null || b == null) {
			return (a == null) != (b == null);
		} else {
			return StringOperator.compare(getValue(a), NullableString.getValue(b)) != 0;
		}
	}

	public static String toString(String value) {
		// A non-null string is returned unchanged, so a null and the text "null" print alike.
		return (value == null) ? "null" : NullableString.getValue(value);
	}

	public static boolean isNull(String value) {
		return value == null;
	}

	public static boolean notNull(String value) {
		return value != null;
	}

	public static String nullValue() {
		return null;
	}

	public static String withValue(String value) {
		return value;
	}
}
