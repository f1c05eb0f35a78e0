/*
 * Static helpers treating a null Object as an absent value: two nulls are equal, one null is
 * unequal, and getValue throws NullValueException on null. The JSON and text forms print null
 * themselves and pass any other value on to ObjectFunction.
 */
package com.sap.xscript.core;

public abstract class NullableObject {
	public static boolean equal(Object a, Object b) {
		if (a == null || b == null) {
			return (a == null) == (b == null);
		} else {
			// Reference identity, not equals(): two separately built strings with the same
			// characters compare unequal.
			return NullableObject.getValue(a) == getValue(b);
		}
	}

	public static Object getValue(Object value) {
		if (value == null) {
			throw new NullValueException();
		}
		return value;
	}

	public static boolean hasValue(Object nullableValue, Object value) {
		return nullableValue != null && NullableObject.getValue(nullableValue) == value;
	}

	public static boolean notEqual(Object a, Object b) {
		if (a == null || b == null) {
			return (a == null) != (b == null);
		} else {
			return NullableObject.getValue(a) != getValue(b);
		}
	}

	public static String toJSON(Object value) {
		if (value == null) {
			return "null";
		} else {
			return ObjectFunction.toJSON(value);
		}
	}

	/**
	 * ObjectFunction.toString calls toString on its argument, so null must be handled here first.
	 */
	public static String toString(Object value) {
		if (value == null) {
			return "null";
		} else {
			return ObjectFunction.toString(value);
		}
	}

	public static boolean isNull(Object value) {
		return value == null;
	}

	public static boolean notNull(Object value) {
		return value != null;
	}

	public static Object nullValue() {
		return null;
	}

	public static Object withValue(Object value) {
		return value;
	}
}
