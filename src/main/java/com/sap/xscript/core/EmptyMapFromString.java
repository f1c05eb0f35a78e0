package com.sap.xscript.core;

/**
 * This string-keyed map is always empty and read-only. Every mutator throws ImmutableException.
 */
public class EmptyMapFromString extends MapFromString
{
	/* public declarations */
	/**
	 * Constructor.
	 */
	public EmptyMapFromString()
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
	public boolean deleteWithString(String _key)
	{
		Ignore.valueOf_string(_key);
		// Throws instead of returning false, even though no key can be present.
		throw new ImmutableException();
	}

	/**
	 * Maps value for key in map.
	 */
	@Override
	public void setWithString(String _key, Object _value)
	{
		Ignore.valueOf_string(_key);
		Ignore.valueOf_any(_value);
		// Rejected regardless of the key or value given.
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
