/*
 * Static helpers treating a null Short as an absent value: two nulls are equal, one null is
 * unequal, getValue unboxes and throws NullValueException on null, and toString formats through
 * SchemaFormat or prints null.
 */
package com.sap.xscript.core;

public abstract class NullableShort {
	public static boolean equal(Short a, Short b) {
		if (a == null || b == null) {
			return (a == null) == (b == null);
		} else {
			// Compares unboxed short values, so distinct Short objects each holding 300 are equal.
			return NullableShort.getValue(a) == getValue(b);
		}
	}

	public static short getValue(Short value) {
		if (value == null) {
			throw new NullValueException();
		}

		return value;
	}

	public static boolean hasValue(Short nullableValue, short value) {
		// A null nullableValue gives false without calling getValue.
		return nullableValue != null && NullableShort.getValue(nullableValue) == value;
	}

	public static boolean notEqual(Short a, Short b) {
		if (a == null || b == null) {
			return (a == null) != (b == null);
		} else {
			return NullableShort.getValue(a) != getValue(b);
		}
	}

	public static String toString(Short value) {
		return (value == null) ? "null" : SchemaFormat.formatShort(getValue(value));
	}

	public static Short withValue(short value) {
		return value;
	}

	public static boolean isNull(Short value) {
		return value == null;
	}

	public static boolean notNull(Short value) {
		return value != null;
	}

	public static Short nullValue() {
		return null;
	}
}
