package com.sap.xscript.core;

/**
 * This set is always empty and read-only. Every mutator throws ImmutableException.
 */
public class EmptySet extends UntypedSet
{
	/* public declarations */
	/**
	 * Constructor.
	 */
	public EmptySet()
	{
		super(0);
	}

	/**
	 * Adds element to set.
	 */
	@Override
	public void add(Object _value)
	{
		Ignore.valueOf_any(_value);
		throw new ImmutableException();
	}

	/**
	 * Removes all elements from set.
	 */
	@Override
	public void clear()
	{
		throw new ImmutableException();
	}

	/**
	 * Removes element from set.
	 */
	@Override
	public boolean delete(Object _value)
	{
		Ignore.valueOf_any(_value);
		// Throws instead of returning false, even for values that are absent.
		throw new ImmutableException();
	}

	/**
	 * Reads information about set mutability.
	 */
	@Override
	public boolean isMutable()
	{
		return false;
	}
}
