/*
 * Stores short values in an untyped list as ShortValue boxes: each write wraps the short with
 * ShortValue.of, and each read unwraps the element with ShortValue.unwrap, which throws
 * CastException when the element is not a ShortValue. Bulk operations such as addAll, insertAll
 * and slice pass the inner untyped lists straight through. The static share and from build a new
 * list from another list's ShortValue elements.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class ShortList
	extends ListBase
	implements Iterable<Short> {

	public ShortList() {

		this(4);
	}

	public ShortList(final int initialCapacity) {

		super(initialCapacity);
	}

	public void add(final short value) {

		getUntypedList().add(ShortValue.of(value));
	}

	public void addAll(final ShortList list) {

		getUntypedList().addAll(list.getUntypedList());
	}

	/**
	 * Returns this list so calls can be chained, e.g. new
	 * ShortList().addThis((short)1).addThis((short)2) holds 1 then 2.
	 */
	public ShortList addThis(final short value) {

		this.add(value);
		return this;
	}

	/**
	 * Slicing from 0 with no upper bound gives a new list holding the same elements.
	 */
	public ShortList copy() {

		return this.slice(0);
	}

	public short first() {

		return ShortValue.unwrap(getUntypedList().first());
	}

	/**
	 * Wraps the Java list in GenericList.OfShort, converts it to an untyped list and hands that to
	 * share, so only elements that end up as ShortValue are copied.
	 */
	public static ShortList from(final List<Short> source) {

		return ShortList.share(new GenericList.OfShort(source).toAnyList());
	}

	public short get(final int index) {

		return ShortValue.unwrap(getUntypedList().get(index));
	}

	public boolean includes(final short value) {

		// -1 is the not-found result of indexOf.
		return this.indexOf(value) != -1;
	}

	public int indexOf(final short value) {

		return this.indexOf(value, 0);
	}

	/**
	 * The search key is a new ShortValue box; ShortValue.equals compares numeric values, so a
	 * stored box that is a different object can still match it.
	 */
	public int indexOf(final short value, final int start) {

		return getUntypedList().indexOf(ShortValue.of(value), start);
	}

	public void insertAll(final int index, final ShortList list) {

		getUntypedList().insertAll(index, list.getUntypedList());
	}

	public void insertAt(final int index, final short value) {

		getUntypedList().insertAt(index, ShortValue.of(value));
	}

	public Iterator<Short> iterator() {

		return this.toGeneric().iterator();
	}

	public short last() {

		return ShortValue.unwrap(this.getUntypedList().last());
	}

	public int lastIndexOf(final short value) {

		// Integer.MAX_VALUE is the largest possible end, so the bound is left to
		// UntypedList.lastIndexOf.
		return this.lastIndexOf(value, Integer.MAX_VALUE);
	}

	public int lastIndexOf(final short value, final int end) {

		return getUntypedList().lastIndexOf(ShortValue.of(value), end);
	}

	public void set(final int index, final short value) {

		getUntypedList().set(index, ShortValue.of(value));
	}

	/**
	 * Copies each ShortValue element of source into a new list sized to source's length; an
	 * element of any other type, null included, is not copied but sets boxed. Source and that flag
	 * are then passed to shareWith.
	 */
	public static ShortList share(final ListBase source) {

		final UntypedList sourceList = source.getUntypedList();
		final int length = sourceList.length();
		final ShortList minimalThis = new ShortList(length);
		boolean boxed = false;

		for (int index = 0; index < length; index++) {

			final Object object = sourceList.get(index);

			if (object instanceof ShortValue) {

				minimalThis.add(ShortValue.unwrap(object));
			} else {

				boxed = true;
			}
		}

		minimalThis.shareWith(source, boxed);
		return minimalThis;
	}

	public short single() {

		return ShortValue.unwrap(getUntypedList().single());
	}

	public ShortList slice(final int from) {

		return this.slice(from, Integer.MAX_VALUE);
	}

	public ShortList slice(final int from, final int to) {

		// The copy is sized end - start from the bounds that startRange and endRange compute for
		// from and to, and is then filled by addRange over that same range.
		final UntypedList sourceList = this.getUntypedList();
		final int start = sourceList.startRange(from);
		final int end = sourceList.endRange(to);
		final ShortList copied = new ShortList(end - start);

		copied.getUntypedList().addRange(sourceList, start, end);
		return copied;
	}

	/**
	 * Iteration goes through this GenericList.OfShort view, which yields Short objects.
	 */
	public List<Short> toGeneric() {

		return new GenericList.OfShort(this);
	}

	public static final ShortList empty = new ShortList(Integer.MIN_VALUE);
}
