package com.sap.xscript.core;

/**
 * This list is always empty and read-only. Every mutator throws ImmutableException, even those
 * that would change nothing on an empty list, such as clear, reverse and sort.
 */
public class EmptyList extends UntypedList
{
	/* public declarations */
	/**
	 * Default constructor.
	 */
	public EmptyList()
	{
		super(0);
	}

	/**
	 * Appends value to list.
	 */
	public void append(Object _value)
	{
		Ignore.valueOf_any(_value);
		// Arguments are never inspected, so null or out-of-range values still get
		// ImmutableException.
		throw new ImmutableException();
	}

	/**
	 * Adds all values from list to list.
	 */
	public void appendAll(UntypedList _list)
	{
		Ignore.valueOf_any(_list);
		throw new ImmutableException();
	}

	/**
	 * Adds values from list with specified range to list.
	 */
	public void appendRange(UntypedList _list, int _from, int _to)
	{
		Ignore.valueOf_any(_list);
		Ignore.valueOf_int(_from);
		Ignore.valueOf_int(_to);
		// The range arguments are not checked; the call is rejected no matter what they are.
		throw new ImmutableException();
	}

	/**
	 * Removes all entries from list.
	 */
	@Override
	public void clear()
	{
		// Throws even though there is nothing to remove.
		throw new ImmutableException();
	}

	/**
	 * Inserts all values from list at specified position in list.
	 */
	@Override
	public void insertAll(int _index, UntypedList _list)
	{
		Ignore.valueOf_int(_index);
		Ignore.valueOf_any(_list);
		throw new ImmutableException();
	}

	/**
	 * Inserts value at specified position in list.
	 */
	@Override
	public void insertAt(int _index, Object _value)
	{
		Ignore.valueOf_int(_index);
		Ignore.valueOf_any(_value);
		throw new ImmutableException();
	}

	/**
	 * Removes last value of list.
	 */
	@Override
	public Object pop()
	{
		// Removing from this list fails as immutable, not as empty.
		throw new ImmutableException();
	}

	/**
	 * Appends values to list.
	 */
	@Override
	public int push(Object _value)
	{
		Ignore.valueOf_any(_value);
		// Throws before returning, so no new length is ever reported.
		throw new ImmutableException();
	}

	/**
	 * Removes specified value from list.
	 */
	@Override
	public void removeAt(int _index)
	{
		Ignore.valueOf_int(_index);
		throw new ImmutableException();
	}

	/**
	 * Removes values from list.
	 */
	@Override
	public void removeRange(int _index, int _count)
	{
		Ignore.valueOf_int(_index);
		Ignore.valueOf_int(_count);
		throw new ImmutableException();
	}

	/**
	 * Reverses positions of elements in list.
	 */
	@Override
	public void reverse()
	{
		throw new ImmutableException();
	}

	/**
	 * Sets element of list.
	 */
	@Override
	public void set(int _index, Object _value)
	{
		Ignore.valueOf_int(_index);
		Ignore.valueOf_any(_value);
		throw new ImmutableException();
	}

	/**
	 * Removes first value of list.
	 */
	@Override
	public Object shift()
	{
		// Like pop, this fails as immutable rather than empty.
		throw new ImmutableException();
	}

	/**
	 * Sorts elements.
	 */
	@Override
	public void sort()
	{
		// Sorting is refused even though an empty list is trivially sorted.
		throw new ImmutableException();
	}

	/**
	 * Sorts elements with comparer.
	 */
	@Override
	public void sortWith(Comparer _comparer)
	{
		Ignore.valueOf_any(_comparer);
		throw new ImmutableException();
	}

	/**
	 * Reads information about list mutability.
	 */
	@Override
	public boolean isMutable()
	{
		// Callers can check this to avoid the exceptions above.
		return false;
	}
}
