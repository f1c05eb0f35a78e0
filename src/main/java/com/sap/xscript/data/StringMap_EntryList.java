/*
 * Typed list of StringMap_Entry objects, such as those StringMap.entries() returns, built over the
 * untyped list held by ListBase. Reads are cast through Any_as_data_StringMap_Entry, and writes
 * store the entries themselves without wrapping. from() turns a Java list into an untyped list and
 * filters it through share(), while copy() and slice() make new lists over the same entry objects.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class StringMap_EntryList extends ListBase implements Iterable<StringMap_Entry>
{
	/**
	 * Shared instance built with the Integer.MIN_VALUE capacity marker; every caller gets this
	 * same object.
	 */
	public final static StringMap_EntryList empty = new StringMap_EntryList(Integer.MIN_VALUE);

	public StringMap_EntryList()
	{
		this(4);
	}

	public StringMap_EntryList(int capacity)
	{
		super(capacity);
	}

	public void add(StringMap_Entry value)
	{
		getUntypedList().add(value);
	}

	public void addAll(StringMap_EntryList values)
	{
		getUntypedList().addAll(values.getUntypedList());
	}

	public StringMap_EntryList addThis(StringMap_Entry value)
	{
		add(value);
		return this;
	}

	public StringMap_EntryList copy()
	{
		// Copies the whole range into a new list, so adding or removing here leaves the copy
		// alone, but both lists hold the same entry objects, and a setKey on one shows in the
		// other.
		return slice(0);
	}

	public StringMap_Entry first()
	{
		return Any_as_data_StringMap_Entry.cast(getUntypedList().first());
	}

	public static StringMap_EntryList from(List<StringMap_Entry> values)
	{
		GenericList<StringMap_Entry> temp = new GenericList<StringMap_Entry>(values);
		ListBase result = temp.toAnyList();
		return StringMap_EntryList.share(result);
	}

	public StringMap_Entry get(int index)
	{
		return Any_as_data_StringMap_Entry.cast(getUntypedList().get(index));
	}

	public boolean includes(StringMap_Entry value)
	{
		return indexOf(value) != -1;
	}

	public int indexOf(StringMap_Entry value)
	{
		return indexOf(value, 0);
	}

	public int indexOf(StringMap_Entry value, int from)
	{
		return getUntypedList().indexOf(value, from);
	}

	public void insertAll(int index, StringMap_EntryList values)
	{
		getUntypedList().insertAll(index, values.getUntypedList());
	}

	public void insertAt(int index, StringMap_Entry value)
	{
		getUntypedList().insertAt(index, value);
	}

	public Iterator<StringMap_Entry> iterator()
	{
		return toGeneric().iterator();
	}

	public StringMap_Entry last()
	{
		return Any_as_data_StringMap_Entry.cast(getUntypedList().last());
	}

	public int lastIndexOf(StringMap_Entry value)
	{
		// Integer.MAX_VALUE as the start sets no upper limit on where the backward search begins.
		return lastIndexOf(value, Integer.MAX_VALUE);
	}

	public int lastIndexOf(StringMap_Entry value, int from)
	{
		return getUntypedList().lastIndexOf(value, from);
	}

	public void set(int index, StringMap_Entry value)
	{
		getUntypedList().set(index, value);
	}

	public static StringMap_EntryList share(ListBase values)
	{
		UntypedList untypedList = values.getUntypedList();
		int count = untypedList.length();
		StringMap_EntryList result = new StringMap_EntryList(count);

		// set when some element is not a StringMap_Entry
		boolean mismatch = false;
		// Keeps only elements that really are StringMap_Entry; any other element is skipped and
		// sets mismatch, which is then passed with the source list to shareWith. Example: [entry,
		// 5, entry] gives a two-entry list and mismatch true.
		for (int index0 = 0; index0 < count; index0++)
		{
			Object obj = untypedList.get(index0);
			StringMap_Entry member = null;
			if (obj instanceof StringMap_Entry) member = (StringMap_Entry)obj;
			if (member != null)
			{
				result.add(member);
			}
			else mismatch = true;
		}
		result.shareWith(values, mismatch);
		return result;
	}

	public StringMap_Entry single()
	{
		return Any_as_data_StringMap_Entry.cast(getUntypedList().single());
	}

	public StringMap_EntryList slice(int from)
	{
		return slice(from, Integer.MAX_VALUE);
	}

	public StringMap_EntryList slice(int from, int to)
	{
		UntypedList untypedList = getUntypedList();
		// The positions go through startRange and endRange before the new list is sized to end -
		// start.
		int start = untypedList.startRange(from);
		int end = untypedList.endRange(to);
		StringMap_EntryList result = new StringMap_EntryList(end - start);
		result.getUntypedList().addRange(untypedList, start, end);
		return result;
	}

	public List<StringMap_Entry> toGeneric()
	{
		return new GenericList<StringMap_Entry>(this);
	}
}
