/*
 * Boxes a single short as a DataValue. Instances come only from create, reached through of and
 * ofNullable, which sets the value once. Equality, hashing and comparison all go by that numeric
 * value.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.NullableShort;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.SchemaFormat;

public class ShortValue
	extends DataValue {

	private ShortValue() {

		super();
	}

	/**
	 * Returns -1, 0 or 1, e.g. 3 against 7 gives -1 and 7 against 3 gives 1; both arguments must
	 * be non-null.
	 */
	public static int compare(final ShortValue lhs, final ShortValue rhs) {

		final short left = lhs.getValue();
		final short right = rhs.getValue();

		return left == right ? 0 : left < right ? -1 : 1;
	}

	public boolean equals(final Object object) {

		return object instanceof ShortValue && ShortValue.unwrap(object) == this.getValue();
	}

	public static boolean equal(final ShortValue lhs, final ShortValue rhs) {

		// Two nulls count as equal and one null as unequal; otherwise the two shorts are compared.
		return lhs == null || rhs == null ? lhs == null == (rhs == null) : lhs.getValue() == rhs.getValue();
	}

	public DataType getDataType() {

		return BasicType.SHORT;
	}

	public static short getShort(final Object object) {

		return ShortValue.unwrap(object);
	}

	public int getTypeCode() {

		return 6;
	}

	public short getValue() {

		return value_;
	}

	public int hashCode() {

		// Hashes the formatted text, so equal values give equal strings and thus equal hash codes,
		// matching equals.
		return PearsonHashing.hashString(toString());
	}

	public static ShortValue of(final short value) {

		return ShortValue.create(value);
	}

	public static ShortValue ofNullable(final Short value) {

		return value == null ? null : ShortValue.create(NullableShort.getValue(value));
	}

	public static Short toNullable(final Object object) {

		return object == null ? null : NullableShort.withValue(ShortValue.unwrap(object));
	}

	public String toString() {

		return SchemaFormat.formatShort(this.getValue());
	}

	public static short unwrap(final Object object) {

		// Null also fails instanceof, so a null object throws CastException here too.
		if (!(object instanceof ShortValue)) {

			throw CastException.cannotCast(object, "short");
		}

		return ((ShortValue)object).getValue();
	}

	private static ShortValue create(final short value) {

		final ShortValue result = new ShortValue();

		result.value_ = value;
		return result;
	}

	private short value_ = 0;

	/**
	 * of builds a new box on each call, so zero equals a later ShortValue.of((short)0) without
	 * being the same object.
	 */
	final public static ShortValue zero = ShortValue.of((short)0);
}
