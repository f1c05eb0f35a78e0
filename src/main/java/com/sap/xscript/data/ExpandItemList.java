package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/**
 * Holds ExpandItem values in the untyped list of ListBase and converts at the edges. Typed reads
 * cast through Any_as_data_ExpandItem, and writes store the element as is. share filters a foreign
 * list down to ExpandItem elements before calling shareWith, from feeds a java.util.List into
 * share, and copy is a full-range slice.
 */
public class ExpandItemList extends ListBase implements Iterable<ExpandItem> {

	public ExpandItemList() {
		this(4);
	}

	public ExpandItemList(int capacity) {
		super(capacity);
	}

	public void add(ExpandItem element) {
		getUntypedList().add(element);
	}

	public void addAll(ExpandItemList source) {
		getUntypedList().addAll(source.getUntypedList());
	}

	public ExpandItemList addThis(ExpandItem element) {
		add(element);
		return this;
	}

	public ExpandItemList copy() {
		return slice(0);
	}

	public ExpandItem first() {
		return Any_as_data_ExpandItem.cast(getUntypedList().first());
	}

	public static ExpandItemList from(List<ExpandItem> list) {
		return share(new GenericList<ExpandItem>(list).toAnyList());
	}

	public ExpandItem get(int index) {
		return Any_as_data_ExpandItem.cast(getUntypedList().get(index));
	}

	public boolean includes(ExpandItem element) {
		return indexOf(element) != -1;
	}

	public int indexOf(ExpandItem element) {
		return indexOf(element, 0);
	}

	public int indexOf(ExpandItem element, int startOffset) {
		return getUntypedList().indexOf(element, startOffset);
	}

	public void insertAll(int index, ExpandItemList source) {
		getUntypedList().insertAll(index, source.getUntypedList());
	}

	public void insertAt(int index, ExpandItem element) {
		getUntypedList().insertAt(index, element);
	}

	public Iterator<ExpandItem> iterator() {
		return toGeneric().iterator();
	}

	public ExpandItem last() {
		return Any_as_data_ExpandItem.cast(getUntypedList().last());
	}

	public int lastIndexOf(ExpandItem element) {
		// Uses Integer.MAX_VALUE as the start offset, so the caller sets no upper bound on the
		// backward search.
		return lastIndexOf(element, Integer.MAX_VALUE);
	}

	public int lastIndexOf(ExpandItem element, int startOffset) {
		return getUntypedList().lastIndexOf(element, startOffset);
	}

   public void set(int index, ExpandItem element)  {
      getUntypedList().set(index, element);
   }

	/**
	 * Only ExpandItem elements survive, in source order. Any other element, null included, sets
	 * notSupported. Example: source [i1, null, i2] gives [i1, i2] and shareWith(list, true). The
	 * result is sized to the full source length even when elements are dropped.
	 */
	public static ExpandItemList share(ListBase list) {
		UntypedList data = list.getUntypedList();
		int length = data.length();
		ExpandItemList result = new ExpandItemList(length);
		boolean notSupported = false;
		for (int i = 0; i < length; ++i) {
			Object element = data.get(i);
			if (element instanceof ExpandItem) {
				result.add((ExpandItem) element);
			} else {
				notSupported = true;
			}
		}
		result.shareWith(list, notSupported);
		return result;
	}

	public ExpandItem single() {
		return Any_as_data_ExpandItem.cast(getUntypedList().single());
	}

	public ExpandItemList slice(int begin) {
		return slice(begin, Integer.MAX_VALUE);
	}

	/**
	 * The normalized end minus the normalized begin gives both the capacity and the span that
	 * addRange copies; slice(0) covers everything through Integer.MAX_VALUE.
	 */
	public ExpandItemList slice(int begin, int end) {
		UntypedList source = getUntypedList();
		begin = source.startRange(begin);
		end = source.endRange(end);
		ExpandItemList result = new ExpandItemList(end - begin);
		result.getUntypedList().addRange(source, begin, end);
		return result;
	}

	public List<ExpandItem> toGeneric() {
		return new GenericList<ExpandItem>(this);
	}

   public static final ExpandItemList empty = new ExpandItemList(Integer.MIN_VALUE);
}
