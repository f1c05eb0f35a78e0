/*
 * Wraps a primitive boolean as a DataValue. The constructor and newInstance are private and used
 * only for the two shared instances, so of returns one of those two objects. Static helpers
 * convert between these wrappers, raw Objects and nullable Booleans. unwrap is where every
 * conversion from an Object rejects anything that is not a BooleanValue, by throwing a
 * CastException.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.NullableBoolean;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.SchemaFormat;

public class BooleanValue extends DataValue
{
	// Returns ZERO if the Booleans are equal, <0 if x<y and >0 if x>y.
	public static int compare(final BooleanValue x, final BooleanValue y)
	{
		// False maps to 0 and true to 1, so the result is -1, 0 or +1; for example compare(false,
		// true) gives 0 - 1 = -1. Neither argument may be null.
		int const1 = x.getValue() ? 1 : 0;
		int const2 = y.getValue() ? 1 : 0;
		return const1 - const2;
	}

	public static boolean equal(final BooleanValue x, final BooleanValue y)
	{
		// Two nulls count as equal, but a null and a non-null value do not.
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
		if (!(x instanceof BooleanValue))
		{
			return false;
		}

		// The instanceof check above guarantees that unwrap cannot throw here.
		boolean y = unwrap(x);
		return y == getValue();
	}

	public static boolean getBoolean(Object value)
	{
		return unwrap(value);
	}

	@Override
	public DataType getDataType()
	{
		return BasicType.BOOLEAN;
	}

	public boolean getValue()
	{
		return value_;
	}

	@Override
	public int hashCode()
	{
		// The hash is derived from the formatted text, so equal values hash alike, consistent with
		// equals.
		String text = toString();
		int hash = PearsonHashing.hashString(text);
		return hash;
	}

	public static BooleanValue of(boolean b)
	{
		// Returns a shared instance, so each call with the same argument yields the same object.
		return b ? trueValue : falseValue;
	}

	public static BooleanValue ofNullable(Boolean b)
	{
		// A null Boolean maps to a null wrapper, not to false.
		if (b == null)
		{
			return null;
		}
		else
		{
			return of(NullableBoolean.getValue(b));
		}
	}

	@Override
	public int getTypeCode()
	{
		return TYPECODE;
	}

	private BooleanValue()
	{
	}

	private static BooleanValue newInstance(boolean b)
	{
		BooleanValue r = new BooleanValue();
		r.value_ = b;
		return r;
	}

	public static Boolean toNullable(Object value)
	{
		if (value == null)
		{
			return null;
		}

		boolean b = unwrap(value);
		return NullableBoolean.withValue(b);
	}

	@Override
	public String toString()
	{
		boolean value = getValue();
		String result = SchemaFormat.formatBoolean(value);
		return result;
	}

	public static boolean unwrap(Object x)
	{
		if (x instanceof BooleanValue)
		{
			return ((BooleanValue)x).getValue();
		}

		throw CastException.cannotCast(x, "boolean");
	}

	private static final int TYPECODE = 3;

	/**
	 * These two static instances are the only BooleanValue objects built, and of chooses between
	 * them.
	 */
	private static final BooleanValue falseValue = newInstance(false);

	private static final BooleanValue trueValue = newInstance(true);

	private boolean value_ = false;
}
