/*
 * Static helpers treating a null Long as an absent value: two nulls are equal, one null against a
 * value is unequal, and getValue unboxes and throws NullValueException on null.
 */
package com.sap.xscript.core;

public abstract class NullableLong {
	public static boolean equal(Long a, Long b) {
		if (a == null || b == null) {
			return (a == null) == (b == null);
		} else {
			// Both sides are unboxed to long, so two distinct Long objects each holding 1000
			// compare equal.
			return NullableLong.getValue(a) == getValue(b);
		}
	}

	public static long getValue(Long value) {
		if (value == null) {
			throw new NullValueException();
		}

		return value;
	}

	public static boolean hasValue(Long nullableValue, long value) {
		// A null nullableValue gives false before getValue is reached.
		return nullableValue != null && NullableLong.getValue(nullableValue) == value;
	}

	public static boolean notEqual(Long a, Long b) {
		if (a == null || b == null) {
			return (a == null) != (b == null);
		} else {
			return NullableLong.getValue(a) != getValue(b);
		}
	}

	public static String toString(Long value) {
		return (value == null) ? "null" : SchemaFormat.formatLong(getValue(value));
	}

	public static boolean isNull(Long value) {
		return value == null;
	}

	public static boolean notNull(Long value) {
		return value != null;
	}

	public static Long nullValue() {
		return null;
	}

	public static Long withValue(long value) {
		return value;
	}
}
