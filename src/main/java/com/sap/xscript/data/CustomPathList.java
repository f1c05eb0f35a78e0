/*
 * Typed list of CustomPath over the untyped list from ListBase, shaped like
 * ComplexValueMap_EntryList. Item reads are cast back to CustomPath and writes go straight
 * through. New lists come from share, from, slice and copy.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class CustomPathList extends ListBase implements Iterable<CustomPath> {
	public CustomPathList() {
		this(4);
	}

	public CustomPathList(int lengthHint) {
		super(lengthHint);
	}

	public static final CustomPathList empty = new CustomPathList(Integer.MIN_VALUE);

	public void add(CustomPath item) {
		getUntypedList().add(item);
	}

	public void addAll(CustomPathList source) {
		getUntypedList().addAll(source.getUntypedList());
	}

	public CustomPathList addThis(CustomPath item) {
		add(item);
		return this;
	}

	public CustomPathList copy() {
		return slice(0);
	}

	public CustomPath first() {
		return Any_as_data_CustomPath.cast(getUntypedList().first());
	}

	public static CustomPathList from(List<CustomPath> source) {
		return share(new GenericList<CustomPath>(source).toAnyList());
	}

	public CustomPath get(int index) {
		return Any_as_data_CustomPath.cast(getUntypedList().get(index));
	}

	public boolean includes(CustomPath item) {
		// indexOf returns -1 for a missing item, so this is true only when a match is found.
		return indexOf(item) != -1;
	}

	public int indexOf(CustomPath item) {
		return indexOf(item, 0);
	}

	public int indexOf(CustomPath item, int from) {
		return getUntypedList().indexOf(item, from);
	}

	public void insertAll(int index, CustomPathList source) {
		getUntypedList().insertAll(index, source.getUntypedList());
	}

	public void insertAt(int index, CustomPath item) {
		getUntypedList().insertAt(index, item);
	}

	public Iterator<CustomPath> iterator() {
		// Each call builds a new GenericList view via toGeneric and iterates that.
		return toGeneric().iterator();
	}

	public CustomPath last() {
		return Any_as_data_CustomPath.cast(getUntypedList().last());
	}

	public int lastIndexOf(CustomPath item) {
		return lastIndexOf(item, Integer.MAX_VALUE);
	}

	public int lastIndexOf(CustomPath item, int startIndex) {
		return getUntypedList().lastIndexOf(item, startIndex);
	}

	public void set(int index, CustomPath item) {
		getUntypedList().set(index, item);
	}

	public static CustomPathList share(ListBase source) {
		UntypedList untypedSource = source.getUntypedList();
		int length = untypedSource.length();
		// dest is sized to the full source length, even when skipped items leave it shorter.
		CustomPathList dest = new CustomPathList(length);
		boolean incompatible = false;
		for (int i = 0; i < length; i++) {
			Object item = untypedSource.get(i);
			// Only CustomPath items are copied; any other item sets incompatible, which shareWith
			// then receives together with the source.
			if (item instanceof CustomPath) {
				dest.add((CustomPath) item);
			}
			else {
				incompatible = true;
			}
		}
		dest.shareWith(source, incompatible);
		return dest;
	}

	public CustomPath single() {
		return Any_as_data_CustomPath.cast(getUntypedList().single());
	}

	public CustomPathList slice(int startIndex) {
		return slice(startIndex, Integer.MAX_VALUE);
	}

	public CustomPathList slice(int startIndex, int endIndex) {
		UntypedList untypedSource = getUntypedList();
		int iBegin = untypedSource.startRange(startIndex);
		int iEnd = untypedSource.endRange(endIndex);
		CustomPathList dest = new CustomPathList(iEnd - iBegin);
		// Copies the items from iBegin up to iEnd into the new list, which was sized to iEnd minus
		// iBegin.
		dest.getUntypedList().addRange(untypedSource, iBegin, iEnd);
		return dest;
	}

	public List<CustomPath> toGeneric() {
		return new GenericList<CustomPath>(this);
	}
}
