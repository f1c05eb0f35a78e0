/*
 * Typed list of LocalDateTime over the untyped storage of ListBase: each accessor delegates to
 * getUntypedList, and the reads first, get, last and single cast back through
 * Any_as_data_LocalDateTime. share copies another list's LocalDateTime elements into a new list,
 * then calls shareWith, passing whether any element was of another type. Copies go through slice,
 * and iteration and toGeneric wrap this list in a GenericList.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class LocalDateTimeList extends ListBase implements Iterable<LocalDateTime> {
	/**
	 * One instance shared by all callers, constructed with Integer.MIN_VALUE as its size.
	 */
	public static final LocalDateTimeList empty = new LocalDateTimeList(Integer.MIN_VALUE);

	public LocalDateTimeList() {
		this(4);
	}

	public LocalDateTimeList(int size_) {
		super(size_);
	}

	public void add(LocalDateTime element_) {
		getUntypedList().add(element_);
	}

	public void addAll(LocalDateTimeList list_) {
		getUntypedList().addAll(list_.getUntypedList());
	}

	public LocalDateTimeList addThis(LocalDateTime element_) {
		add(element_);
		return this;
	}

	/**
	 * slice from index 0 to the end, giving a new list with the same elements.
	 */
	public LocalDateTimeList copy() {
		return slice(0);
	}

	public LocalDateTime first() {
		return Any_as_data_LocalDateTime.cast(getUntypedList().first());
	}

	public static LocalDateTimeList from(List<LocalDateTime> list_) {
		// Wraps the java.util list as an any-list, then share builds the typed list from it.
		return share(new GenericList<LocalDateTime>(list_).toAnyList());
	}

	public LocalDateTime get(int index_) {
		return Any_as_data_LocalDateTime.cast(getUntypedList().get(index_));
	}

	public boolean includes(LocalDateTime element_) {
		return indexOf(element_) != -1;
	}

	public int indexOf(LocalDateTime element_) {
		return indexOf(element_, 0);
	}

	public int indexOf(LocalDateTime element_, int start_) {
		return getUntypedList().indexOf(element_, start_);
	}

	public void insertAll(int index_, LocalDateTimeList list_) {
		getUntypedList().insertAll(index_, list_.getUntypedList());
	}

	public void insertAt(int index_, LocalDateTime element_) {
		getUntypedList().insertAt(index_, element_);
	}

	public Iterator<LocalDateTime> iterator() {
		return toGeneric().iterator();
	}

	public LocalDateTime last() {
		return Any_as_data_LocalDateTime.cast(getUntypedList().last());
	}

	public int lastIndexOf(LocalDateTime element_) {
		return lastIndexOf(element_, Integer.MAX_VALUE);
	}

	public int lastIndexOf(LocalDateTime element_, int finish_) {
		return getUntypedList().lastIndexOf(element_, finish_);
	}

	public void set(int index_, LocalDateTime element_) {
		getUntypedList().set(index_, element_);
	}

	public static LocalDateTimeList share(ListBase list_) {
		UntypedList list0_ = list_.getUntypedList();
		int size_ = list0_.length();
		LocalDateTimeList result_ = new LocalDateTimeList(size_);
		boolean ok_ = false;
		// Elements that are not LocalDateTime are left out of the copy, and ok_ records that at
		// least one such element was seen.
		for (int i_ = 0; i_ < size_; ++i_) {
			Object element_ = list0_.get(i_);
			if (element_ instanceof LocalDateTime) {
				result_.add((LocalDateTime)element_);
			}
			else {
				ok_ = true;
			}
		}
		result_.shareWith(list_, ok_);
		return result_; 
	}

	public LocalDateTime single() {
		return Any_as_data_LocalDateTime.cast(getUntypedList().single());
	}

	public LocalDateTimeList slice(int start_) {
		return slice(start_, Integer.MAX_VALUE);
	}

	public LocalDateTimeList slice(int start_, int finish_) {
		UntypedList list0_ = getUntypedList();
		// Bounds are normalized against the list before the result is sized to finish minus start.
		start_ = list0_.startRange(start_);
		finish_ = list0_.endRange(finish_);
		LocalDateTimeList result_ = new LocalDateTimeList(finish_ - start_);
		result_.getUntypedList().addRange(list0_, start_, finish_);
		return result_;
	}

	public List<LocalDateTime> toGeneric() {
		return new GenericList<LocalDateTime>(this);
	}
}
