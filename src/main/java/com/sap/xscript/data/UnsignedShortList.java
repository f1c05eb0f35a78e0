/*
 * Keeps a list of UnsignedShort values on top of ListBase's untyped list. Every member reads or
 * writes getUntypedList(), and items coming back out are cast through Any_as_data_UnsignedShort.
 * from and share build a typed list from another list's items, and slice and copy build new lists
 * from a range. iterator and toGeneric expose the items as a standard Java List.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class UnsignedShortList extends ListBase implements Iterable<UnsignedShort> {

	public static final UnsignedShortList empty = new UnsignedShortList(Integer.MIN_VALUE);

	public UnsignedShortList() {
		this(4);
	}

	public UnsignedShortList(int capacity) {
		super(capacity);
	}

	public void add(UnsignedShort item) {
		getUntypedList().add(item);
	}

	public void addAll(UnsignedShortList list) {
		getUntypedList().addAll(list.getUntypedList());
	}

	public UnsignedShortList addThis(UnsignedShort item) {
		add(item);
		return this;
	}

	public UnsignedShortList copy() {
		// slice(0) asks for index 0 up to Integer.MAX_VALUE, so the result is a new list holding
		// every item in order.
		return slice(0);
	}

	public UnsignedShort first() {
		return Any_as_data_UnsignedShort.cast(getUntypedList().first());
	}

	public static UnsignedShortList from(List<UnsignedShort> ids) {
		// Wraps the Java list in a GenericList, turns that into an untyped list and lets share
		// build the typed result.
		return share(new GenericList<UnsignedShort>(ids).toAnyList());
	}

	public UnsignedShort get(int index) {
		return Any_as_data_UnsignedShort.cast(getUntypedList().get(index));
	}

	public boolean includes(UnsignedShort item) {
		// indexOf gives -1 for an item that is not found, so any other index means the item is
		// present.
		return indexOf(item) != -1;
	}

	public int indexOf(UnsignedShort item) {
		return indexOf(item, 0);
	}

	public int indexOf(UnsignedShort item, int start) {
		return getUntypedList().indexOf(item, start);
	}

	public void insertAll(int pos, UnsignedShortList list) {
		getUntypedList().insertAll(pos, list.getUntypedList());
	}

	public void insertAt(int pos, UnsignedShort item) {
		getUntypedList().insertAt(pos, item);
	}

	@Override
	public Iterator<UnsignedShort> iterator() {
		// Each call builds a fresh GenericList view through toGeneric and iterates that.
		return toGeneric().iterator();
	}

	public UnsignedShort last() {
		return Any_as_data_UnsignedShort.cast(getUntypedList().last());
	}

	public int lastIndexOf(UnsignedShort item) {
		return lastIndexOf(item, Integer.MAX_VALUE);
	}

	public int lastIndexOf(UnsignedShort item, int end) {
		return getUntypedList().lastIndexOf(item, end);
	}

	public void set(int pos, UnsignedShort item) {
		getUntypedList().set(pos, item);
	}

	/**
	 * Copies each source item that is an UnsignedShort into a new list sized to the source length
	 * and skips the rest, setting mixed if anything was skipped; shareWith then receives the
	 * source and that flag. Example: a source of [u1, "x", u2] yields [u1, u2] with mixed true.
	 */
	public static UnsignedShortList share(ListBase arrayBase) {
		UntypedList untypedList = arrayBase.getUntypedList();
		int length = untypedList.length();
		UnsignedShortList self = new UnsignedShortList(length);
		boolean mixed = false;
		for (int i = 0; i < length; i++) {
			Object anyItem = untypedList.get(i);
			if (anyItem instanceof UnsignedShort) {
				self.add((UnsignedShort) anyItem);
			} else {
				mixed = true;
			}
		}
		self.shareWith(arrayBase, mixed);
		return self;
	}

	public UnsignedShort single() {
		return Any_as_data_UnsignedShort.cast(getUntypedList().single());
	}

	public UnsignedShortList slice(int start) {
		return slice(start, Integer.MAX_VALUE);
	}

	public UnsignedShortList slice(int start, int end) {
		UntypedList untypedList = getUntypedList();
		// Both bounds go through the untyped list's range checks first, because end - start sizes
		// the new list and addRange copies exactly that range.
		start = untypedList.startRange(start);
		end = untypedList.endRange(end);
		UnsignedShortList list = new UnsignedShortList(end - start);
		list.getUntypedList().addRange(untypedList, start, end);
		return list;
	}

	public List<UnsignedShort> toGeneric() {
		return new GenericList<UnsignedShort>(this);
	}
}
