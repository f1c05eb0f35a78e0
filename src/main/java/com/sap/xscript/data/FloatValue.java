package com.sap.xscript.data;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.FloatFunction;
import com.sap.xscript.core.NullableFloat;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.SchemaFormat;

/**
 * A float wrapped as a data value, created only through of, ofNullable and the private
 * newWithValue. value_ is assigned only in newWithValue, so a FloatValue keeps its float after
 * creation. unwrap is the shared conversion from an untyped object, and the lists in this package
 * use it.
 */
public class FloatValue extends DataValue {

	private FloatValue() {
	}

	/**
	 * A null argument throws NullPointerException at getValue. When either value is NaN, both
	 * comparisons are false, so the result is 1.
	 */
	public static int compare(FloatValue left, FloatValue right) {
		float leftValue = left.getValue();
		float rightValue = right.getValue();
		return leftValue == rightValue ? 0 : (leftValue < rightValue ? -1 : 1);
	}

	/**
	 * Two nulls are equal and one null is not. Two NaNs count as equal here, while NaN against any
	 * number does not.
	 */
	public static boolean equal(FloatValue left, FloatValue right) {
		if (left == null || right == null) {
			return (left == null) == (right == null);
		}
		float leftValue = left.getValue();
		float rightValue = right.getValue();
		if (FloatFunction.isNaN(leftValue) || FloatFunction.isNaN(rightValue)) {
			return FloatFunction.isNaN(leftValue) == FloatFunction.isNaN(rightValue);
		}
		return leftValue == rightValue;
	}

	@Override
	public boolean equals(Object other) {
		// Compares with ==, so unlike equal, a NaN FloatValue is never equal to another, not even
		// to itself.
		return other instanceof FloatValue && unwrap(other) == getValue();
	}

	public DataType getDataType() {
		return BasicType.FLOAT;
	}

	public static float getFloat(Object data) {
		return unwrap(data);
	}

	public float getValue() {
		return value_;
	}

	@Override
	public int hashCode() {
		// Hashes the text from toString, so the hash follows SchemaFormat.formatFloat.
		return PearsonHashing.hashString(toString());
	}

	public static FloatValue of(float value) {
		return newWithValue(value);
	}

	public static FloatValue ofNullable(Float value) {
		// A null Float maps to a null FloatValue rather than to zero.
		return value == null ? null : newWithValue(NullableFloat.getValue(value));
	}

	public static Float toNullable(Object value) {
		// null maps to null; any other non-FloatValue object makes unwrap throw CastException.
		return value == null ? null : NullableFloat.withValue(unwrap(value));
	}

	@Override
	public String toString() {
		return SchemaFormat.formatFloat(getValue());
	}

	/// Conversion from float to string, with NaN and infinities written as "NaN", "INF" and "-INF".
	public String toString3() {
		float floatValue = getValue();
		if (FloatFunction.isNaN(floatValue)) {
			return "NaN";
		}

		if (FloatFunction.isInfinite(floatValue)) {
			return floatValue < 0f ? "-INF" : "INF";
		}

		return SchemaFormat.formatFloat(getValue());
	}

	public static float unwrap(Object data) {
		if (!(data instanceof FloatValue)) {
			throw CastException.cannotCast(data, "float");
		}
		return ((FloatValue) data).getValue();
	}

	public int getTypeCode() {
		return 11;
	}

	private float value_ = 0.0f;
	
	private static FloatValue newWithValue(float value) {
		FloatValue floatValue = new FloatValue();
		floatValue.value_ = value;
		return floatValue;
	}
	public static final FloatValue zero = FloatValue.of(0.0f);
}
