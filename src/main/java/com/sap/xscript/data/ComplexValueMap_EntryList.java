/*
 * Gives a typed list of ComplexValueMap_Entry on top of the untyped list kept by ListBase. Reads
 * cast each stored item back to the entry type, while writes pass items straight to the untyped
 * list. share, from, slice and copy each build a new list from another one. Iteration goes through
 * a GenericList view made by toGeneric.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class ComplexValueMap_EntryList extends ListBase implements Iterable<ComplexValueMap_Entry> {
	public ComplexValueMap_EntryList() {
		this(4);
	}

	public ComplexValueMap_EntryList(int lengthHint) {
		super(lengthHint);
	}

	/**
	 * Shared instance made with Integer.MIN_VALUE as its length hint, the same value
	 * ComplexValueMap uses to pick its shared empty map.
	 */
	public static final ComplexValueMap_EntryList empty = new ComplexValueMap_EntryList(Integer.MIN_VALUE);

	public void add(ComplexValueMap_Entry item) {
		getUntypedList().add(item);
	}

	public void addAll(ComplexValueMap_EntryList source) {
		getUntypedList().addAll(source.getUntypedList());
	}

	public ComplexValueMap_EntryList addThis(ComplexValueMap_Entry item) {
		add(item);
		return this;
	}

	public ComplexValueMap_EntryList copy() {
		// Delegates to slice(0), whose end bound is Integer.MAX_VALUE as passed on to endRange.
		return slice(0);
	}

	public ComplexValueMap_Entry first() {
		return Any_as_data_ComplexValueMap_Entry.cast(getUntypedList().first());
	}

	public static ComplexValueMap_EntryList from(List<ComplexValueMap_Entry> source) {
		// Wraps the Java list in a GenericList, converts it with toAnyList and hands the result to
		// share.
		return share(new GenericList<ComplexValueMap_Entry>(source).toAnyList());
	}

	public ComplexValueMap_Entry get(int index) {
		return Any_as_data_ComplexValueMap_Entry.cast(getUntypedList().get(index));
	}

	public boolean includes(ComplexValueMap_Entry item) {
		return indexOf(item) != -1;
	}

	public int indexOf(ComplexValueMap_Entry item) {
		return indexOf(item, 0);
	}

	public int indexOf(ComplexValueMap_Entry item, int from) {
		return getUntypedList().indexOf(item, from);
	}

	public void insertAll(int index, ComplexValueMap_EntryList source) {
		getUntypedList().insertAll(index, source.getUntypedList());
	}

	public void insertAt(int index, ComplexValueMap_Entry item) {
		getUntypedList().insertAt(index, item);
	}

	public Iterator<ComplexValueMap_Entry> iterator() {
		return toGeneric().iterator();
	}

	public ComplexValueMap_Entry last() {
		return Any_as_data_ComplexValueMap_Entry.cast(getUntypedList().last());
	}

	public int lastIndexOf(ComplexValueMap_Entry item) {
		// Passes Integer.MAX_VALUE as the start index to the untyped lastIndexOf.
		return lastIndexOf(item, Integer.MAX_VALUE);
	}

	public int lastIndexOf(ComplexValueMap_Entry item, int startIndex) {
		return getUntypedList().lastIndexOf(item, startIndex);
	}

	public void set(int index, ComplexValueMap_Entry item) {
		getUntypedList().set(index, item);
	}

	public static ComplexValueMap_EntryList share(ListBase source) {
		UntypedList untypedSource = source.getUntypedList();
		int length = untypedSource.length();
		ComplexValueMap_EntryList dest = new ComplexValueMap_EntryList(length);
		// Items that are not ComplexValueMap_Entry are left out of dest but set this flag; for a
		// source of [entry, "x", entry], dest gets two entries and incompatible becomes true.
		boolean incompatible = false;
		for (int i = 0; i < length; i++) {
			Object item = untypedSource.get(i);
			if (item instanceof ComplexValueMap_Entry) {
				dest.add((ComplexValueMap_Entry) item);
			}
			else {
				incompatible = true;
			}
		}
		// Runs after the copy loop so shareWith receives both the filled list and the final flag.
		dest.shareWith(source, incompatible);
		return dest;
	}

	public ComplexValueMap_Entry single() {
		return Any_as_data_ComplexValueMap_Entry.cast(getUntypedList().single());
	}

	public ComplexValueMap_EntryList slice(int startIndex) {
		return slice(startIndex, Integer.MAX_VALUE);
	}

	public ComplexValueMap_EntryList slice(int startIndex, int endIndex) {
		UntypedList untypedSource = getUntypedList();
		// startIndex and endIndex are turned into list positions by startRange and endRange before
		// copying, and the new list's length hint is iEnd minus iBegin.
		int iBegin = untypedSource.startRange(startIndex);
		int iEnd = untypedSource.endRange(endIndex);
		ComplexValueMap_EntryList dest = new ComplexValueMap_EntryList(iEnd - iBegin);
		dest.getUntypedList().addRange(untypedSource, iBegin, iEnd);
		return dest;
	}

	public List<ComplexValueMap_Entry> toGeneric() {
		return new GenericList<ComplexValueMap_Entry>(this);
	}
}
