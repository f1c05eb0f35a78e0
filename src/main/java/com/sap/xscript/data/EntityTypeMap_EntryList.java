/*
 * Typed list of EntityTypeMap entries layered over the untyped list from ListBase. Reads cast each
 * stored item back to an entry, and writes pass straight through to the untyped list. share, and
 * from, which relies on it, wrap another list's items, keeping only the ones that are entries.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class EntityTypeMap_EntryList extends ListBase implements Iterable<EntityTypeMap_Entry>
{
	/**
	 * Shared instance created with the Integer.MIN_VALUE sentinel capacity, which is handed
	 * unchanged to the ListBase constructor.
	 */
	public static final EntityTypeMap_EntryList empty = new EntityTypeMap_EntryList(Integer.MIN_VALUE);

	public EntityTypeMap_EntryList()
	{
		this(4);
	}

	public EntityTypeMap_EntryList(int capacity)
	{
		super(capacity);
	}

	public void add(EntityTypeMap_Entry item)
	{
		getUntypedList().add(item);
	}

	public void addAll(EntityTypeMap_EntryList items)
	{
		getUntypedList().addAll(items.getUntypedList());
	}

	public EntityTypeMap_EntryList addThis(EntityTypeMap_Entry item)
	{
		add(item);
		return this;
	}

	public EntityTypeMap_EntryList copy()
	{
		// slice(0) with its Integer.MAX_VALUE end gives a new list holding every item from index 0
		// onward.
		return slice(0);
	}

	public EntityTypeMap_Entry first()
	{
		return Any_as_data_EntityTypeMap_Entry.cast(getUntypedList().first());
	}

	/**
	 * The Java list is wrapped in a GenericList, converted with toAnyList, and passed to share, so
	 * items that are not entries are left out of the result.
	 */
	public static EntityTypeMap_EntryList from(List<EntityTypeMap_Entry> items)
	{
		return share(new GenericList<EntityTypeMap_Entry>(items).toAnyList());
	}

	public EntityTypeMap_Entry get(int i)
	{
		return Any_as_data_EntityTypeMap_Entry.cast(getUntypedList().get(i));
	}

	public boolean includes(EntityTypeMap_Entry item)
	{
		// Uses indexOf from position 0, where -1 means the item was not found.
		return indexOf(item) != -1;
	}

	public int indexOf(EntityTypeMap_Entry item)
	{
		return indexOf(item, 0);
	}

	public int indexOf(EntityTypeMap_Entry item, int position)
	{
		return getUntypedList().indexOf(item, position);
	}

	public void insertAll(int index, EntityTypeMap_EntryList items)
	{
		getUntypedList().insertAll(index, items.getUntypedList());
	}

	public void insertAt(int index, EntityTypeMap_Entry item)
	{
		getUntypedList().insertAt(index, item);
	}

	public Iterator<EntityTypeMap_Entry> iterator()
	{
		// Iterates over a GenericList built around this list by toGeneric, not over the untyped
		// list directly.
		List<EntityTypeMap_Entry> items = toGeneric();
		return items.iterator();
	}

	public EntityTypeMap_Entry last()
	{
		return Any_as_data_EntityTypeMap_Entry.cast(getUntypedList().last());
	}

	public int lastIndexOf(EntityTypeMap_Entry needle)
	{
		// Passes Integer.MAX_VALUE as the position, the same value slice uses for an open end.
		return lastIndexOf(needle, Integer.MAX_VALUE);
	}

	public int lastIndexOf(EntityTypeMap_Entry item, int position)
	{
		return getUntypedList().lastIndexOf(item, position);
	}

	public void set(int i, EntityTypeMap_Entry item)
	{
		getUntypedList().set(i, item);
	}

	public static EntityTypeMap_EntryList share(ListBase a)
	{
		UntypedList aitems = a.getUntypedList();
		int alen = aitems.length();
		EntityTypeMap_EntryList result = new EntityTypeMap_EntryList(alen);

		// set when some item is not an entry, so the result keeps tracking the source
		boolean tracking = false;
		// For example, a source holding entry, string, entry gives a result with the two entries
		// in their original order and tracking set to true.
		for (int i = 0; i < alen; i++)
		{
			Object aitem = aitems.get(i);
			if (aitem instanceof EntityTypeMap_Entry)
				result.add((EntityTypeMap_Entry)aitem);
			else
				tracking = true;
		}

		// Runs after the copy loop, so the sharing link is set up on a list that is already
		// filled.
		result.shareWith(a, tracking);

		return result;
	}

	public EntityTypeMap_Entry single()
	{
		return Any_as_data_EntityTypeMap_Entry.cast(getUntypedList().single());
	}

	public EntityTypeMap_EntryList slice(int start)
	{
		return slice(start, Integer.MAX_VALUE);
	}

	public EntityTypeMap_EntryList slice(int start, int end)
	{
		UntypedList sources = getUntypedList();
		// Both bounds are adjusted by the untyped list before use, so the end - start capacity
		// comes from the adjusted bounds and not from raw arguments such as Integer.MAX_VALUE.
		start = sources.startRange(start);
		end = sources.endRange(end);
		EntityTypeMap_EntryList result = new EntityTypeMap_EntryList(end - start);
		result.getUntypedList().addRange(sources, start, end);
		return result;
	}

	public List<EntityTypeMap_Entry> toGeneric()
	{
		return new GenericList<EntityTypeMap_Entry>(this);
	}
}
