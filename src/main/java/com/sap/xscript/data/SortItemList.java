/*
 * Typed list of SortItem values layered over the untyped list held by ListBase. Each accessor
 * forwards to getUntypedList(), and reads are cast back through Any_as_data_SortItem. Plain Java
 * lists come in through from(), which converts them to an untyped list and then filters that list
 * in share(). copy() and the slice overloads build new lists that hold the same SortItem objects,
 * and iteration goes through the GenericList wrapper made by toGeneric().
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class SortItemList extends ListBase implements Iterable<SortItem>
{
	/**
	 * Shared instance built with the Integer.MIN_VALUE capacity marker instead of a real size;
	 * every caller gets this same object.
	 */
	public final static SortItemList empty = new SortItemList(Integer.MIN_VALUE);

	public SortItemList()
	{
		this(4);
	}

	public SortItemList(int capacity)
	{
		super(capacity);
	}

	public void add(SortItem value)
	{
		getUntypedList().add(value);
	}

	public void addAll(SortItemList values)
	{
		getUntypedList().addAll(values.getUntypedList());
	}

	public SortItemList addThis(SortItem value)
	{
		add(value);
		return this;
	}

	public SortItemList copy()
	{
		// Copies the whole range, so changing the new list's order or length leaves this one
		// alone, though both lists hold the same SortItem objects.
		return slice(0);
	}

	public SortItem first()
	{
		return Any_as_data_SortItem.cast(getUntypedList().first());
	}

	public static SortItemList from(List<SortItem> values)
	{
		GenericList<SortItem> temp = new GenericList<SortItem>(values);
		ListBase result = temp.toAnyList();
		return SortItemList.share(result);
	}

	public SortItem get(int index)
	{
		return Any_as_data_SortItem.cast(getUntypedList().get(index));
	}

	public boolean includes(SortItem value)
	{
		return indexOf(value) != -1;
	}

	public int indexOf(SortItem value)
	{
		return indexOf(value, 0);
	}

	public int indexOf(SortItem value, int from)
	{
		return getUntypedList().indexOf(value, from);
	}

	public void insertAll(int index, SortItemList values)
	{
		getUntypedList().insertAll(index, values.getUntypedList());
	}

	public void insertAt(int index, SortItem value)
	{
		getUntypedList().insertAt(index, value);
	}

	public Iterator<SortItem> iterator()
	{
		return toGeneric().iterator();
	}

	public SortItem last()
	{
		return Any_as_data_SortItem.cast(getUntypedList().last());
	}

	public int lastIndexOf(SortItem value)
	{
		// Integer.MAX_VALUE as the start sets no upper limit on where the backward search begins.
		return lastIndexOf(value, Integer.MAX_VALUE);
	}

	public int lastIndexOf(SortItem value, int from)
	{
		return getUntypedList().lastIndexOf(value, from);
	}

	public void set(int index, SortItem value)
	{
		getUntypedList().set(index, value);
	}

	public static SortItemList share(ListBase values)
	{
		UntypedList untypedList = values.getUntypedList();
		int count = untypedList.length();
		SortItemList result = new SortItemList(count);

		// set when some element is not a SortItem
		boolean mismatch = false;
		// Keeps only elements that really are SortItem; any other element is skipped and sets
		// mismatch, which is passed with the source list to shareWith. Example: [item, "x", item]
		// gives two items and mismatch true.
		for (int index0 = 0; index0 < count; index0++)
		{
			Object obj = untypedList.get(index0);
			SortItem member = null;
			if (obj instanceof SortItem) member = (SortItem)obj;
			if (member != null)
			{
				result.add(member);
			}
			else mismatch = true;
		}
		result.shareWith(values, mismatch);
		return result;
	}

	public SortItem single()
	{
		return Any_as_data_SortItem.cast(getUntypedList().single());
	}

	public SortItemList slice(int from)
	{
		return slice(from, Integer.MAX_VALUE);
	}

	public SortItemList slice(int from, int to)
	{
		UntypedList untypedList = getUntypedList();
		// The positions go through startRange and endRange before the new list is sized to end -
		// start.
		int start = untypedList.startRange(from);
		int end = untypedList.endRange(to);
		SortItemList result = new SortItemList(end - start);
		result.getUntypedList().addRange(untypedList, start, end);
		return result;
	}

	public List<SortItem> toGeneric()
	{
		return new GenericList<SortItem>(this);
	}
}
