/*
 * Keeps SimpleTypeMap_Entry objects in an untyped list: writes store the object as is, and reads
 * cast it through Any_as_data_SimpleTypeMap_Entry.cast. Bulk operations such as addAll, insertAll
 * and slice hand the inner untyped lists straight through. share and from build a new list from
 * another list's entry elements and pass the source on to shareWith.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class SimpleTypeMap_EntryList
	extends ListBase
	implements Iterable<SimpleTypeMap_Entry> {

	public SimpleTypeMap_EntryList() {

		this(4);
	}

	public SimpleTypeMap_EntryList(final int initialCapacity) {

		super(initialCapacity);
	}

	public void add(final SimpleTypeMap_Entry value) {

		getUntypedList().add(value);
	}

	public void addAll(final SimpleTypeMap_EntryList list) {

		getUntypedList().addAll(list.getUntypedList());
	}

	/**
	 * Returns this list so several adds can be chained in one expression.
	 */
	public SimpleTypeMap_EntryList addThis(final SimpleTypeMap_Entry value) {

		this.add(value);
		return this;
	}

	public SimpleTypeMap_EntryList copy() {

		// Slicing from 0 with no upper bound gives a new list holding the same entries.
		return this.slice(0);
	}

	public SimpleTypeMap_Entry first() {

		return Any_as_data_SimpleTypeMap_Entry.cast(getUntypedList().first());
	}

	public static SimpleTypeMap_EntryList from(final List<SimpleTypeMap_Entry> source) {

		// Wraps the Java list in a GenericList, converts it to an untyped list and hands that to
		// share.
		return SimpleTypeMap_EntryList.share(new GenericList<SimpleTypeMap_Entry>(source).toAnyList());
	}

	public SimpleTypeMap_Entry get(final int index) {

		return Any_as_data_SimpleTypeMap_Entry.cast(getUntypedList().get(index));
	}

	public boolean includes(final SimpleTypeMap_Entry value) {

		// -1 is the not-found result of indexOf.
		return this.indexOf(value) != -1;
	}

	public int indexOf(final SimpleTypeMap_Entry value) {

		return this.indexOf(value, 0);
	}

	public int indexOf(final SimpleTypeMap_Entry value, final int start) {

		// The entry object itself is the search key; how a match is decided is left to
		// UntypedList.indexOf.
		return getUntypedList().indexOf(value, start);
	}

	public void insertAll(final int index, final SimpleTypeMap_EntryList list) {

		getUntypedList().insertAll(index, list.getUntypedList());
	}

	public void insertAt(final int index, final SimpleTypeMap_Entry value) {

		getUntypedList().insertAt(index, value);
	}

	public Iterator<SimpleTypeMap_Entry> iterator() {

		return this.toGeneric().iterator();
	}

	public SimpleTypeMap_Entry last() {

		return Any_as_data_SimpleTypeMap_Entry.cast(this.getUntypedList().last());
	}

	public int lastIndexOf(final SimpleTypeMap_Entry value) {

		// Integer.MAX_VALUE is the largest possible end, so the bound is left to
		// UntypedList.lastIndexOf.
		return this.lastIndexOf(value, Integer.MAX_VALUE);
	}

	public int lastIndexOf(final SimpleTypeMap_Entry value, final int end) {

		return getUntypedList().lastIndexOf(value, end);
	}

	public void set(final int index, final SimpleTypeMap_Entry value) {

		getUntypedList().set(index, value);
	}

	/**
	 * Only SimpleTypeMap_Entry elements are copied into a new list sized to source's length; any
	 * other element, null included, is skipped and sets boxed. Source and that flag are then
	 * passed to shareWith.
	 */
	public static SimpleTypeMap_EntryList share(final ListBase source) {

		final UntypedList sourceList = source.getUntypedList();
		final int length = sourceList.length();
		final SimpleTypeMap_EntryList minimalThis = new SimpleTypeMap_EntryList(length);
		boolean boxed = false;

		for (int index = 0; index < length; index++) {

			final Object object = sourceList.get(index);

			if (object instanceof SimpleTypeMap_Entry) {

				minimalThis.add((SimpleTypeMap_Entry)object);
			} else {

				boxed = true;
			}
		}

		minimalThis.shareWith(source, boxed);
		return minimalThis;
	}

	public SimpleTypeMap_Entry single() {

		return Any_as_data_SimpleTypeMap_Entry.cast(getUntypedList().single());
	}

	public SimpleTypeMap_EntryList slice(final int from) {

		return this.slice(from, Integer.MAX_VALUE);
	}

	public SimpleTypeMap_EntryList slice(final int from, final int to) {

		// The copy is sized end - start from the bounds that startRange and endRange compute for
		// from and to, and is then filled by addRange over that range.
		final UntypedList sourceList = this.getUntypedList();
		final int start = sourceList.startRange(from);
		final int end = sourceList.endRange(to);
		final SimpleTypeMap_EntryList copied = new SimpleTypeMap_EntryList(end - start);

		copied.getUntypedList().addRange(sourceList, start, end);
		return copied;
	}

	public List<SimpleTypeMap_Entry> toGeneric() {

		// Iteration goes through this GenericList view.
		return new GenericList<SimpleTypeMap_Entry>(this);
	}

	public static final SimpleTypeMap_EntryList empty = new SimpleTypeMap_EntryList(Integer.MIN_VALUE);
}
