/*
 * Keeps a list of YearMonthDuration values on top of ListBase's untyped list. Every member works
 * through getUntypedList(), and items read back are cast through Any_as_data_YearMonthDuration.
 * from and share turn another list into a typed one, and slice and copy build new lists from a
 * range. iterator and toGeneric present the items as a standard Java List.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class YearMonthDurationList extends ListBase implements Iterable<YearMonthDuration> {

	public static final YearMonthDurationList empty = new YearMonthDurationList(Integer.MIN_VALUE);

	public YearMonthDurationList() {
		this(4);
	}

	public YearMonthDurationList(int capacity) {
		super(capacity);
	}

	public void add(YearMonthDuration item) {
		getUntypedList().add(item);
	}

	public void addAll(YearMonthDurationList list) {
		getUntypedList().addAll(list.getUntypedList());
	}

	public YearMonthDurationList addThis(YearMonthDuration item) {
		add(item);
		return this;
	}

	public YearMonthDurationList copy() {
		// slice(0) runs from index 0 up to Integer.MAX_VALUE, so the result is a new list with
		// every item in order.
		return slice(0);
	}

	public YearMonthDuration first() {
		return Any_as_data_YearMonthDuration.cast(getUntypedList().first());
	}

	public static YearMonthDurationList from(List<YearMonthDuration> ids) {
		// The Java list is wrapped in a GenericList and converted to an untyped list; share then
		// builds the typed list from it.
		return share(new GenericList<YearMonthDuration>(ids).toAnyList());
	}

	public YearMonthDuration get(int index) {
		return Any_as_data_YearMonthDuration.cast(getUntypedList().get(index));
	}

	public boolean includes(YearMonthDuration item) {
		// An index of -1 from indexOf means the item was not found; any other index means it is
		// present.
		return indexOf(item) != -1;
	}

	public int indexOf(YearMonthDuration item) {
		return indexOf(item, 0);
	}

	public int indexOf(YearMonthDuration item, int start) {
		return getUntypedList().indexOf(item, start);
	}

	public void insertAll(int pos, YearMonthDurationList list) {
		getUntypedList().insertAll(pos, list.getUntypedList());
	}

	public void insertAt(int pos, YearMonthDuration item) {
		getUntypedList().insertAt(pos, item);
	}

	@Override
	public Iterator<YearMonthDuration> iterator() {
		// Every call creates a new GenericList view through toGeneric and iterates that.
		return toGeneric().iterator();
	}

	public YearMonthDuration last() {
		return Any_as_data_YearMonthDuration.cast(getUntypedList().last());
	}

	public int lastIndexOf(YearMonthDuration item) {
		return lastIndexOf(item, Integer.MAX_VALUE);
	}

	public int lastIndexOf(YearMonthDuration item, int end) {
		return getUntypedList().lastIndexOf(item, end);
	}

	public void set(int pos, YearMonthDuration item) {
		getUntypedList().set(pos, item);
	}

	public static YearMonthDurationList share(ListBase arrayBase) {
		// Adds each source item that is a YearMonthDuration to a new list sized to the source
		// length and skips any other item, setting mixed if one was skipped; shareWith then gets
		// the source and that flag. Example: [d1, 5, d2] yields [d1, d2] with mixed true.
		UntypedList untypedList = arrayBase.getUntypedList();
		int length = untypedList.length();
		YearMonthDurationList self = new YearMonthDurationList(length);
		boolean mixed = false;
		for (int i = 0; i < length; i++) {
			Object anyItem = untypedList.get(i);
			if (anyItem instanceof YearMonthDuration) {
				self.add((YearMonthDuration) anyItem);
			} else {
				mixed = true;
			}
		}
		self.shareWith(arrayBase, mixed);
		return self;
	}

	public YearMonthDuration single() {
		return Any_as_data_YearMonthDuration.cast(getUntypedList().single());
	}

	public YearMonthDurationList slice(int start) {
		return slice(start, Integer.MAX_VALUE);
	}

	public YearMonthDurationList slice(int start, int end) {
		UntypedList untypedList = getUntypedList();
		// end - start sizes the new list and addRange copies exactly that span, so both bounds go
		// through the untyped list's range checks first.
		start = untypedList.startRange(start);
		end = untypedList.endRange(end);
		YearMonthDurationList list = new YearMonthDurationList(end - start);
		list.getUntypedList().addRange(untypedList, start, end);
		return list;
	}

	public List<YearMonthDuration> toGeneric() {
		return new GenericList<YearMonthDuration>(this);
	}
}
