/*
 * Wraps a primitive byte as a DataValue. Unlike BooleanValue, both of and ofNullable build a new
 * wrapper on every call, so two wrappers of the same byte are equal by equals and equal but are
 * not the same object. unwrap rejects anything that is not a ByteValue with a CastException, and
 * toNullable and getByte both go through it.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.NullableByte;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.SchemaFormat;

// This class ByteValue implements an immutable byte value wrapper.
public class ByteValue extends DataValue
{
	/**
	 * A shared zero instance; other calls to of still create new objects.
	 */
	public static final ByteValue zero =
		of((byte) 0);

	public static int compare(ByteValue x, ByteValue y)
	{
		byte a = x.getValue();
		byte b = y.getValue();
		// Compares signed values, so -1 sorts before 1 even though its unsigned form is 255.
		// Neither argument may be null.
		return (a == b ? 0 : (a < b ? -1 : +1));
	}

	public static boolean equal(ByteValue x, ByteValue y)
	{
		// Two nulls are equal, but one null and one value are not.
		if (x == null || y == null)
		{
			boolean isNull1 = (x == null);
			boolean isNull2 = (y == null);
			return (isNull1 == isNull2);
		}

		return x.getValue() == y.getValue();
	}

	@Override
	public boolean equals(Object x)
	{
		if (!(x instanceof ByteValue))
		{
			return false;
		}

		// The instanceof check above guarantees that unwrap cannot throw here.
		return unwrap(x) == getValue();
	}

	public static byte getByte(Object value)
	{
		return unwrap(value);
	}

	@Override
	public DataType getDataType()
	{
		return BasicType.BYTE;
	}

	public byte getValue()
	{
		return value_;
	}

	@Override
	public int hashCode()
	{
		// Hashing the formatted text keeps hashCode consistent with equals.
		String text = toString();
		int hash = PearsonHashing.hashString(text);
		return hash;
	}

	public static ByteValue of(byte b)
	{
		return newInstance(b);
	}

	public static ByteValue ofNullable(Byte b)
	{
		if (b == null)
		{
			return null;
		}
		else
		{
			return newInstance(NullableByte.getValue(b));
		}
	}

	@Override
	public int getTypeCode()
	{
		return TYPECODE;
	}

	private ByteValue()
	{
	}

	private static ByteValue newInstance(byte b)
	{
		ByteValue r = new ByteValue();
		r.value_ = b;
		return r;
	}

	public static Byte toNullable(Object value)
	{
		if (value == null)
		{
			return null;
		}

		// A non-null argument that is not a ByteValue makes unwrap throw.
		byte b = unwrap(value);
		return NullableByte.withValue(b);
	}

	@Override
	public String toString()
	{
		byte value = getValue();
		String result = SchemaFormat.formatByte(value);
		return result;
	}

	public static byte unwrap(Object x)
	{
		if (x instanceof ByteValue)
		{
			return ((ByteValue) x).getValue();
		}

		throw CastException.cannotCast(x, "byte");
	}

	private static final int TYPECODE = 5;

	private byte value_ = 0;
}
