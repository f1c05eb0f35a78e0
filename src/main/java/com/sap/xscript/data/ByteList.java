/*
 * Holds bytes as ByteValue wrappers in the untyped list kept by ListBase. Each typed method wraps
 * its byte argument with ByteValue.of before delegating, and unwraps results with
 * ByteValue.unwrap, which throws a CastException for an element that is not a ByteValue. share and
 * from build a list from another ListBase element by element. They then register the source
 * through shareWith, passing whether any element was skipped.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class ByteList extends ListBase implements Iterable<Byte>
{
	public void add(byte x)
	{
		UntypedList list = getUntypedList();
		// Each call wraps the byte in a new ByteValue; ByteValue.equals compares by value, not
		// identity.
		Object value = ByteValue.of(x);
		list.add(value);
	}

	public void addAll(ByteList other)
	{
		UntypedList myList = getUntypedList();
		UntypedList otherList = other.getUntypedList();
		myList.addAll(otherList);
	}

	public ByteList addThis(byte x)
	{
		add(x);
		return this;
	}

	public ByteList copy()
	{
		// Slicing from 0 with the default end of Integer.MAX_VALUE copies every element into a new
		// ByteList.
		return slice(0);
	}

	public byte first()
	{
		UntypedList list = getUntypedList();
		Object firstValue = list.first();
		return ByteValue.unwrap(firstValue);
	}

	public static ByteList from(List<Byte> list)
	{
		// The caller's List<Byte> is wrapped, turned into an untyped list and then filtered and
		// copied through share.
		GenericList.OfByte source = new GenericList.OfByte(list);
		return share(source.toAnyList());
	}

	public byte get(int index)
	{
		UntypedList myList = getUntypedList();
		Object value = myList.get(index);
		return ByteValue.unwrap(value);
	}

	public boolean includes(byte value)
	{
		// -1 is the not-found result of indexOf.
		return indexOf(value) != -1;
	}

	public int indexOf(byte x)
	{
		return indexOf(x, 0);
	}

	public int indexOf(byte x, int startIndex)
	{
		UntypedList list = getUntypedList();
		Object value = ByteValue.of(x);
		return list.indexOf(value, startIndex);
	}

	public void insertAll(int index, ByteList source)
	{
		UntypedList myList = getUntypedList();
		UntypedList otherList = source.getUntypedList();
		myList.insertAll(index, otherList);
	}

	public void insertAt(int index, byte x)
	{
		UntypedList myList = getUntypedList();
		Object value = ByteValue.of(x);
		myList.insertAt(index, value);
	}

	@Override
	public Iterator<Byte> iterator()
	{
		return toGeneric().iterator();
	}

	public byte last()
	{
		UntypedList list = getUntypedList();
		Object lastValue = list.last();
		return ByteValue.unwrap(lastValue);
	}

	public int lastIndexOf(byte x)
	{
		// Passes the largest int as the start index rather than length minus one, leaving the
		// bound to the untyped list.
		return lastIndexOf(x, Integer.MAX_VALUE);
	}

	public int lastIndexOf(byte x, int startIndex)
	{
		UntypedList list = getUntypedList();
		Object value = ByteValue.of(x);
		return list.lastIndexOf(value, startIndex);
	}

	public void set(int index, byte x)
	{
		UntypedList myList = getUntypedList();
		Object value = ByteValue.of(x);
		myList.set(index, value);
	}

	public static ByteList share(ListBase source)
	{
		UntypedList sourceList = source.getUntypedList();
		int size = sourceList.length();
		ByteList result = new ByteList(size);
		boolean foundMismatch = false;

		// Elements that are not ByteValue are skipped, not converted, so the result can be shorter
		// than size; for a source of [ByteValue 1, "x", ByteValue 2] the result holds 1 and 2, and
		// foundMismatch is true.
		for (int i = 0; i < size; i++)
		{
			Object item = sourceList.get(i);

			if (item instanceof ByteValue)
			{
				ByteValue element = (ByteValue)item;
				byte value = element.getValue();
				result.add(value);
			}
			else
			{
				foundMismatch = true;
			}
		}

		// Runs after the loop so that the mismatch flag covers every element.
		result.shareWith(source, foundMismatch);
		return result;
	}

	public byte single()
	{
		UntypedList list = getUntypedList();
		Object firstValue = list.single();
		return ByteValue.unwrap(firstValue);
	}

	public ByteList slice(int start)
	{
		return slice(start, Integer.MAX_VALUE);
	}

	public ByteList slice(int start, int end)
	{
		UntypedList myList = getUntypedList();
		// The untyped list normalizes the bounds before they serve as the new capacity and the
		// copied range, so callers may pass Integer.MAX_VALUE as end, as slice(start) does.
		start = myList.startRange(start);
		end = myList.endRange(end);

		ByteList result = new ByteList(end - start);
		UntypedList otherList = result.getUntypedList();
		otherList.addRange(myList, start, end);
		return result;
	}

	/**
	 * Wraps this list in a GenericList.OfByte; iterator goes through it, so iteration yields boxed
	 * Byte values.
	 */
	public List<Byte> toGeneric()
	{
		return new GenericList.OfByte(this);
	}

	public static final ByteList empty = new ByteList(Integer.MIN_VALUE);

	public ByteList()
	{
		// The no-argument constructor starts with room for 4 elements.
		this(4);
	}

	public ByteList(int capacity)
	{
		super(capacity);
	}
}
