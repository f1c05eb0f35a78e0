/*
 * Set of strings over the untyped set held by SetBase. Each string is stored as a StringValue, so
 * add, delete and has all wrap their argument the same way. values() copies the members into a new
 * StringList sized to the set.
 */
package com.sap.xscript.data;

public class StringSet extends SetBase
{
	public final static StringSet empty = new StringSet(Integer.MIN_VALUE);

	public StringSet()
	{
		this(16);
	}

	public StringSet(int capacity)
	{
		super(capacity);
	}

	public void add(final String value)
	{
		getUntypedSet().add(StringValue.of(value));
	}

	public StringSet addThis(final String value)
	{
		add(value);
		return this;
	}

	public boolean delete(final String value)
	{
		return getUntypedSet().delete(StringValue.of(value));
	}

	public boolean has(final String value)
	{
		return getUntypedSet().has(StringValue.of(value));
	}

	public StringList values()
	{
		StringList result = new StringList(size());
		getUntypedSet().copyValuesTo(result.getUntypedList());
		return result;
	}
}
