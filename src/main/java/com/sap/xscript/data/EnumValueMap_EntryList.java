/*
 * A typed list of EnumValueMap_Entry objects built on the untyped storage that ListBase exposes
 * through getUntypedList. Writes go straight into that storage, and reads pass back through
 * Any_as_data_EnumValueMap_Entry.cast to regain the element type. share and from turn another list
 * into a typed one by keeping matching elements and then calling shareWith. slice and copy build a
 * new list from a normalized range, and iteration goes through the GenericList wrapper from
 * toGeneric.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class EnumValueMap_EntryList extends ListBase implements Iterable<EnumValueMap_Entry> {

	public EnumValueMap_EntryList() {
		this(4);
	}

	public EnumValueMap_EntryList(int capacity) {
		super(capacity);
	}

	public void add(EnumValueMap_Entry element) {
		getUntypedList().add(element);
	}

	public void addAll(EnumValueMap_EntryList source) {
		getUntypedList().addAll(source.getUntypedList());
	}

	public EnumValueMap_EntryList addThis(EnumValueMap_Entry element) {
		add(element);
		return this;
	}

	public EnumValueMap_EntryList copy() {
		// Same as slice(0, Integer.MAX_VALUE): the whole range goes into a new list with the same
		// elements in the same order.
		return slice(0);
	}

	public EnumValueMap_Entry first() {
		return Any_as_data_EnumValueMap_Entry.cast(getUntypedList().first());
	}

	public static EnumValueMap_EntryList from(List<EnumValueMap_Entry> list) {
		return share(new GenericList<EnumValueMap_Entry>(list).toAnyList());
	}

	public EnumValueMap_Entry get(int index) {
		return Any_as_data_EnumValueMap_Entry.cast(getUntypedList().get(index));
	}

	public boolean includes(EnumValueMap_Entry element) {
		// indexOf reports absence as -1, so any match found from offset 0 makes this true.
		return indexOf(element) != -1;
	}

	public int indexOf(EnumValueMap_Entry element) {
		return indexOf(element, 0);
	}

	public int indexOf(EnumValueMap_Entry element, int startOffset) {
		return getUntypedList().indexOf(element, startOffset);
	}

	public void insertAll(int index, EnumValueMap_EntryList source) {
		getUntypedList().insertAll(index, source.getUntypedList());
	}

	public void insertAt(int index, EnumValueMap_Entry element) {
		getUntypedList().insertAt(index, element);
	}

	public Iterator<EnumValueMap_Entry> iterator() {
		return toGeneric().iterator();
	}

	public EnumValueMap_Entry last() {
		return Any_as_data_EnumValueMap_Entry.cast(getUntypedList().last());
	}

	public int lastIndexOf(EnumValueMap_Entry element) {
		return lastIndexOf(element, Integer.MAX_VALUE);
	}

	public int lastIndexOf(EnumValueMap_Entry element, int startOffset) {
		return getUntypedList().lastIndexOf(element, startOffset);
	}

   public void set(int index, EnumValueMap_Entry element)  {
      getUntypedList().set(index, element);
   }

	/**
	 * Copies each EnumValueMap_Entry in order into a new list sized to the source length, and sets
	 * notSupported when any element is not one; null counts as not one, because instanceof is
	 * false for null. For a source [e1, x, e2] with x of another type, the result holds [e1, e2]
	 * and shareWith receives true.
	 */
	public static EnumValueMap_EntryList share(ListBase list) {
		UntypedList data = list.getUntypedList();
		int length = data.length();
		EnumValueMap_EntryList result = new EnumValueMap_EntryList(length);
		boolean notSupported = false;
		for (int i = 0; i < length; ++i) {
			Object element = data.get(i);
			if (element instanceof EnumValueMap_Entry) {
				result.add((EnumValueMap_Entry) element);
			} else {
				notSupported = true;
			}
		}
		result.shareWith(list, notSupported);
		return result;
	}

	public EnumValueMap_Entry single() {
		return Any_as_data_EnumValueMap_Entry.cast(getUntypedList().single());
	}

	public EnumValueMap_EntryList slice(int begin) {
		return slice(begin, Integer.MAX_VALUE);
	}

	/**
	 * startRange and endRange normalize begin and end first, so the capacity end - begin and the
	 * range handed to addRange both use the normalized bounds.
	 */
	public EnumValueMap_EntryList slice(int begin, int end) {
		UntypedList source = getUntypedList();
		begin = source.startRange(begin);
		end = source.endRange(end);
		EnumValueMap_EntryList result = new EnumValueMap_EntryList(end - begin);
		result.getUntypedList().addRange(source, begin, end);
		return result;
	}

	public List<EnumValueMap_Entry> toGeneric() {
		return new GenericList<EnumValueMap_Entry>(this);
	}

   /**
    * One static instance that every caller shares.
    */
   public static final EnumValueMap_EntryList empty = new EnumValueMap_EntryList(Integer.MIN_VALUE);
}
