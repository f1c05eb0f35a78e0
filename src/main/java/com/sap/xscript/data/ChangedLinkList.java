/*
 * Holds ChangedLink objects directly, without wrapping, in the untyped list kept by ListBase.
 * Reads cast each stored element back through Any_as_data_ChangedLink.cast. share and from copy
 * another ListBase item by item and keep only ChangedLink elements. They then tell shareWith
 * whether any element was dropped. copy and slice build a new list whose elements come from this
 * one through addRange.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class ChangedLinkList extends ListBase implements Iterable<ChangedLink>
{
	public void add(ChangedLink x)
	{
		UntypedList list = getUntypedList();
		// The element is stored as is, and a null argument is passed straight to the untyped list.
		Object value = x;
		list.add(value);
	}

	public void addAll(ChangedLinkList other)
	{
		UntypedList myList = getUntypedList();
		UntypedList otherList = other.getUntypedList();
		myList.addAll(otherList);
	}

	public ChangedLinkList addThis(ChangedLink x)
	{
		add(x);
		return this;
	}

	public ChangedLinkList copy()
	{
		return slice(0);
	}

	public ChangedLink first()
	{
		UntypedList list = getUntypedList();
		Object value = list.first();
		return Any_as_data_ChangedLink.cast(value);
	}

	public static ChangedLinkList from(List<ChangedLink> list)
	{
		// Wraps the caller's list and sends it through share, so it is filtered the same way as
		// any other source.
		GenericList<ChangedLink> source = new GenericList<ChangedLink>(list);
		return share(source.toAnyList());
	}

	public ChangedLink get(int index)
	{
		UntypedList myList = getUntypedList();
		Object value = myList.get(index);
		return Any_as_data_ChangedLink.cast(value);
	}

	public boolean includes(ChangedLink value)
	{
		return indexOf(value) != -1;
	}

	public int indexOf(ChangedLink x)
	{
		return indexOf(x, 0);
	}

	public int indexOf(ChangedLink x, int startIndex)
	{
		UntypedList list = getUntypedList();
		Object value = x;
		// ChangedLink does not override equals, so two links with identical fields are still
		// distinct objects to an equals-based search.
		return list.indexOf(value, startIndex);
	}

	public void insertAll(int index, ChangedLinkList source)
	{
		UntypedList myList = getUntypedList();
		UntypedList otherList = source.getUntypedList();
		myList.insertAll(index, otherList);
	}

	public void insertAt(int index, ChangedLink x)
	{
		UntypedList myList = getUntypedList();
		Object value = x;
		myList.insertAt(index, value);
	}

	@Override
	public Iterator<ChangedLink> iterator()
	{
		return toGeneric().iterator();
	}

	public ChangedLink last()
	{
		UntypedList list = getUntypedList();
		Object value = list.last();
		return Any_as_data_ChangedLink.cast(value);
	}

	public int lastIndexOf(ChangedLink x)
	{
		// Passes the largest int as the start index rather than length minus one, leaving the
		// bound to the untyped list.
		return lastIndexOf(x, Integer.MAX_VALUE);
	}

	public int lastIndexOf(ChangedLink x, int startIndex)
	{
		UntypedList list = getUntypedList();
		Object value = x;
		return list.lastIndexOf(value, startIndex);
	}

	public void set(int index, ChangedLink x)
	{
		UntypedList myList = getUntypedList();
		Object value = x;
		myList.set(index, value);
	}

	public static ChangedLinkList share(ListBase source)
	{
		UntypedList sourceList = source.getUntypedList();
		int size = sourceList.length();
		ChangedLinkList result = new ChangedLinkList(size);
		boolean foundMismatch = false;
		for (int i = 0; i < size; i++)
		{
			Object item = sourceList.get(i);
			// Items that are not ChangedLink, null included, are skipped; for example a source of
			// [link A, null, link B] yields [A, B] with foundMismatch true.
			if (item instanceof ChangedLink)
			{
				ChangedLink element = (ChangedLink) item;
				result.add(element);
			}
			else
			{
				foundMismatch = true;
			}
		}
		// Runs after the loop so the flag covers every item of the source.
		result.shareWith(source, foundMismatch);
		return result;
	}

	public ChangedLink single()
	{
		UntypedList list = getUntypedList();
		Object value = list.single();
		return Any_as_data_ChangedLink.cast(value);
	}

	public ChangedLinkList slice(int start)
	{
		return slice(start, Integer.MAX_VALUE);
	}

	public ChangedLinkList slice(int start, int end)
	{
		UntypedList myList = getUntypedList();
		// The bounds are normalized first, so end - start, used as the new capacity, is computed
		// from real positions rather than from the Integer.MAX_VALUE default of slice(start).
		start = myList.startRange(start);
		end = myList.endRange(end);

		ChangedLinkList result = new ChangedLinkList(end - start);
		UntypedList otherList = result.getUntypedList();
		otherList.addRange(myList, start, end);
		return result;
	}

	public List<ChangedLink> toGeneric()
	{
		// iterator goes through this GenericList wrapper, so iteration yields the stored
		// ChangedLink objects.
		return new GenericList<ChangedLink>(this);
	}

	/**
	 * A single shared list, built with capacity Integer.MIN_VALUE instead of through the default
	 * constructor.
	 */
	public static final ChangedLinkList empty = new ChangedLinkList(Integer.MIN_VALUE);

	public ChangedLinkList()
	{
		// The no-argument constructor starts with room for 4 elements.
		this(4);
	}

	public ChangedLinkList(int capacity)
	{
		super(capacity);
	}
}
