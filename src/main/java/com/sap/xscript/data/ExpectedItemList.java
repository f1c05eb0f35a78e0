package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/**
 * A package-private typed list of ExpectedItem built on the untyped storage of ListBase. get,
 * first, last and single cast back through Any_as_data_ExpectedItem. The add, insert, set and
 * search methods pass elements to the untyped list unchanged. share keeps matching elements from
 * another list and then calls shareWith, from routes a java.util.List through share, and copy and
 * slice produce new lists from a normalized range.
 */
class ExpectedItemList extends ListBase implements Iterable<ExpectedItem> {

	public ExpectedItemList() {
		this(4);
	}

	public ExpectedItemList(int capacity) {
		super(capacity);
	}

	public void add(ExpectedItem element) {
		getUntypedList().add(element);
	}

	public void addAll(ExpectedItemList source) {
		getUntypedList().addAll(source.getUntypedList());
	}

	public ExpectedItemList addThis(ExpectedItem element) {
		// Fluent form of add that returns this list, so additions can be chained.
		add(element);
		return this;
	}

	public ExpectedItemList copy() {
		// Delegates to slice(0), which widens the end to Integer.MAX_VALUE before normalization,
		// so the whole list is taken.
		return slice(0);
	}

	public ExpectedItem first() {
		return Any_as_data_ExpectedItem.cast(getUntypedList().first());
	}

	public static ExpectedItemList from(List<ExpectedItem> list) {
		return share(new GenericList<ExpectedItem>(list).toAnyList());
	}

	public ExpectedItem get(int index) {
		return Any_as_data_ExpectedItem.cast(getUntypedList().get(index));
	}

	public boolean includes(ExpectedItem element) {
		return indexOf(element) != -1;
	}

	public int indexOf(ExpectedItem element) {
		return indexOf(element, 0);
	}

	public int indexOf(ExpectedItem element, int startOffset) {
		return getUntypedList().indexOf(element, startOffset);
	}

	public void insertAll(int index, ExpectedItemList source) {
		getUntypedList().insertAll(index, source.getUntypedList());
	}

	public void insertAt(int index, ExpectedItem element) {
		getUntypedList().insertAt(index, element);
	}

	public Iterator<ExpectedItem> iterator() {
		return toGeneric().iterator();
	}

	public ExpectedItem last() {
		return Any_as_data_ExpectedItem.cast(getUntypedList().last());
	}

	public int lastIndexOf(ExpectedItem element) {
		return lastIndexOf(element, Integer.MAX_VALUE);
	}

	public int lastIndexOf(ExpectedItem element, int startOffset) {
		return getUntypedList().lastIndexOf(element, startOffset);
	}

   public void set(int index, ExpectedItem element)  {
      getUntypedList().set(index, element);
   }

	/**
	 * Keeps each ExpectedItem in order and records, in notSupported, whether any element,
	 * including null, failed the instanceof test. With [a, b] all matching, the result is [a, b]
	 * and shareWith gets false; with one foreign element it gets true. The flag is passed only
	 * after the whole source has been scanned.
	 */
	public static ExpectedItemList share(ListBase list) {
		UntypedList data = list.getUntypedList();
		int length = data.length();
		ExpectedItemList result = new ExpectedItemList(length);
		boolean notSupported = false;
		for (int i = 0; i < length; ++i) {
			Object element = data.get(i);
			if (element instanceof ExpectedItem) {
				result.add((ExpectedItem) element);
			} else {
				notSupported = true;
			}
		}
		result.shareWith(list, notSupported);
		return result;
	}

	public ExpectedItem single() {
		return Any_as_data_ExpectedItem.cast(getUntypedList().single());
	}

	public ExpectedItemList slice(int begin) {
		return slice(begin, Integer.MAX_VALUE);
	}

	/**
	 * Both bounds are normalized through the source before the new list is sized to end - begin
	 * and filled with addRange.
	 */
	public ExpectedItemList slice(int begin, int end) {
		UntypedList source = getUntypedList();
		begin = source.startRange(begin);
		end = source.endRange(end);
		ExpectedItemList result = new ExpectedItemList(end - begin);
		result.getUntypedList().addRange(source, begin, end);
		return result;
	}

	public List<ExpectedItem> toGeneric() {
		return new GenericList<ExpectedItem>(this);
	}

   public static final ExpectedItemList empty = new ExpectedItemList(Integer.MIN_VALUE);
}
