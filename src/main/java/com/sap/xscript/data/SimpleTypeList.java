/*
 * Keeps SimpleType objects in an untyped list: writes store the object as is, and reads cast it
 * through Any_as_data_SimpleType.cast. Bulk operations pass the inner untyped lists straight
 * through. share and from build a new list from another list's SimpleType elements, and
 * getComparer supplies an ordering by name.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class SimpleTypeList
	extends ListBase
	implements Iterable<SimpleType> {

	public SimpleTypeList() {

		this(4);
	}

	public SimpleTypeList(final int initialCapacity) {

		super(initialCapacity);
	}

	public void add(final SimpleType value) {

		getUntypedList().add(value);
	}

	public void addAll(final SimpleTypeList list) {

		getUntypedList().addAll(list.getUntypedList());
	}

	/**
	 * Returns this list so several adds can be chained in one expression.
	 */
	public SimpleTypeList addThis(final SimpleType value) {

		this.add(value);
		return this;
	}

	public SimpleTypeList copy() {

		// Slicing from 0 with no upper bound gives a new list of the same elements.
		return this.slice(0);
	}

	public SimpleType first() {

		return Any_as_data_SimpleType.cast(getUntypedList().first());
	}

	public static SimpleTypeList from(final List<SimpleType> source) {

		// Wraps the Java list, converts it to an untyped list and hands that to share.
		return SimpleTypeList.share(new GenericList<SimpleType>(source).toAnyList());
	}

	public SimpleType get(final int index) {

		return Any_as_data_SimpleType.cast(getUntypedList().get(index));
	}

	public Comparer getComparer() {

		// Always the one shared comparer, which orders items by qualified name.
		return SimpleTypeList_SortByName.singleton;
	}

	public boolean includes(final SimpleType value) {

		return this.indexOf(value) != -1;
	}

	public int indexOf(final SimpleType value) {

		return this.indexOf(value, 0);
	}

	public int indexOf(final SimpleType value, final int start) {

		// The object itself is the search key; how a match is decided is left to
		// UntypedList.indexOf.
		return getUntypedList().indexOf(value, start);
	}

	public void insertAll(final int index, final SimpleTypeList list) {

		getUntypedList().insertAll(index, list.getUntypedList());
	}

	public void insertAt(final int index, final SimpleType value) {

		getUntypedList().insertAt(index, value);
	}

	public Iterator<SimpleType> iterator() {

		return this.toGeneric().iterator();
	}

	public SimpleType last() {

		return Any_as_data_SimpleType.cast(this.getUntypedList().last());
	}

	public int lastIndexOf(final SimpleType value) {

		// Integer.MAX_VALUE is the largest possible end, so the bound is left to
		// UntypedList.lastIndexOf.
		return this.lastIndexOf(value, Integer.MAX_VALUE);
	}

	public int lastIndexOf(final SimpleType value, final int end) {

		return getUntypedList().lastIndexOf(value, end);
	}

	public void set(final int index, final SimpleType value) {

		getUntypedList().set(index, value);
	}

	/**
	 * Only SimpleType elements are copied into the new list sized to source's length; any other
	 * element, null included, sets boxed. Source and that flag then go to shareWith.
	 */
	public static SimpleTypeList share(final ListBase source) {

		final UntypedList sourceList = source.getUntypedList();
		final int length = sourceList.length();
		final SimpleTypeList minimalThis = new SimpleTypeList(length);
		boolean boxed = false;

		for (int index = 0; index < length; index++) {

			final Object object = sourceList.get(index);

			if (object instanceof SimpleType) {

				minimalThis.add((SimpleType)object);
			} else {

				boxed = true;
			}
		}

		minimalThis.shareWith(source, boxed);
		return minimalThis;
	}

	public SimpleType single() {

		return Any_as_data_SimpleType.cast(getUntypedList().single());
	}

	public SimpleTypeList slice(final int from) {

		return this.slice(from, Integer.MAX_VALUE);
	}

	public SimpleTypeList slice(final int from, final int to) {

		// The copy is sized end - start from the bounds that startRange and endRange compute, then
		// filled by addRange over that range.
		final UntypedList sourceList = this.getUntypedList();
		final int start = sourceList.startRange(from);
		final int end = sourceList.endRange(to);
		final SimpleTypeList copied = new SimpleTypeList(end - start);

		copied.getUntypedList().addRange(sourceList, start, end);
		return copied;
	}

	public List<SimpleType> toGeneric() {

		// Iteration goes through this GenericList view.
		return new GenericList<SimpleType>(this);
	}

	public static final SimpleTypeList empty = new SimpleTypeList(Integer.MIN_VALUE);
}
