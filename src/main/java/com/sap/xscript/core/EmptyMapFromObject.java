package com.sap.xscript.core;

/**
 * This map is always empty and read-only. Every mutator throws ImmutableException.
 */
public class EmptyMapFromObject extends MapFromObject
{
	/* public declarations */
	/**
	 * Constructor.
	 */
	public EmptyMapFromObject()
	{
		super(0);
	}

	/**
	 * Removes all entries from map.
	 */
	@Override
	public void clear()
	{
		throw new ImmutableException();
	}

	/**
	 * Removes specified key from map.
	 */
	@Override
	public boolean delete(Object _key)
	{
		Ignore.valueOf_any(_key);
		// Throws instead of returning false, even for keys that are absent.
		throw new ImmutableException();
	}

	/**
	 * Maps value for key in map.
	 */
	@Override
	public void set(Object _key, Object _value)
	{
		Ignore.valueOf_any(_key);
		Ignore.valueOf_any(_value);
		// Null keys and values are rejected the same way as any others.
		throw new ImmutableException();
	}

	/**
	 * Reads information about map mutability.
	 */
	@Override
	public boolean isMutable()
	{
		return false;
	}
}
