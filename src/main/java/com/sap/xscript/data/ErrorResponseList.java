package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/**
 * A list that holds ErrorResponse values and keeps them in the untyped storage of ListBase. Every
 * typed read (get, first, last, single) casts through Any_as_data_ErrorResponse, while writes and
 * searches hand the element to the untyped list unchanged. share, and from through it, rebuild a
 * typed list from any ListBase, and slice is the basis of copy.
 */
public class ErrorResponseList extends ListBase implements Iterable<ErrorResponse> {

	public ErrorResponseList() {
		this(4);
	}

	public ErrorResponseList(int capacity) {
		super(capacity);
	}

	public void add(ErrorResponse element) {
		getUntypedList().add(element);
	}

	public void addAll(ErrorResponseList source) {
		getUntypedList().addAll(source.getUntypedList());
	}

	public ErrorResponseList addThis(ErrorResponse element) {
		add(element);
		return this;
	}

	public ErrorResponseList copy() {
		return slice(0);
	}

	public ErrorResponse first() {
		return Any_as_data_ErrorResponse.cast(getUntypedList().first());
	}

	public static ErrorResponseList from(List<ErrorResponse> list) {
		return share(new GenericList<ErrorResponse>(list).toAnyList());
	}

	public ErrorResponse get(int index) {
		return Any_as_data_ErrorResponse.cast(getUntypedList().get(index));
	}

	public boolean includes(ErrorResponse element) {
		// True whenever indexOf finds the element at any position; -1 is its only 'not found'
		// value.
		return indexOf(element) != -1;
	}

	public int indexOf(ErrorResponse element) {
		return indexOf(element, 0);
	}

	public int indexOf(ErrorResponse element, int startOffset) {
		return getUntypedList().indexOf(element, startOffset);
	}

	public void insertAll(int index, ErrorResponseList source) {
		getUntypedList().insertAll(index, source.getUntypedList());
	}

	public void insertAt(int index, ErrorResponse element) {
		getUntypedList().insertAt(index, element);
	}

	public Iterator<ErrorResponse> iterator() {
		// Iterates over a GenericList built on this list by toGeneric, not over the untyped
		// storage directly.
		return toGeneric().iterator();
	}

	public ErrorResponse last() {
		return Any_as_data_ErrorResponse.cast(getUntypedList().last());
	}

	public int lastIndexOf(ErrorResponse element) {
		return lastIndexOf(element, Integer.MAX_VALUE);
	}

	public int lastIndexOf(ErrorResponse element, int startOffset) {
		return getUntypedList().lastIndexOf(element, startOffset);
	}

   public void set(int index, ErrorResponse element)  {
      getUntypedList().set(index, element);
   }

	/**
	 * Walks the source by index and adds only ErrorResponse elements, in their order. The flag
	 * records whether anything else, including null, was dropped. For a source of length 3 with
	 * one foreign element, the result has capacity 3 but holds two responses, and shareWith is
	 * called with true once the loop has seen every element.
	 */
	public static ErrorResponseList share(ListBase list) {
		UntypedList data = list.getUntypedList();
		int length = data.length();
		ErrorResponseList result = new ErrorResponseList(length);
		boolean notSupported = false;
		for (int i = 0; i < length; ++i) {
			Object element = data.get(i);
			if (element instanceof ErrorResponse) {
				result.add((ErrorResponse) element);
			} else {
				notSupported = true;
			}
		}
		result.shareWith(list, notSupported);
		return result;
	}

	public ErrorResponse single() {
		return Any_as_data_ErrorResponse.cast(getUntypedList().single());
	}

	public ErrorResponseList slice(int begin) {
		return slice(begin, Integer.MAX_VALUE);
	}

	/**
	 * Bounds go through startRange and endRange before use. The result is a new list sized end -
	 * begin and filled by addRange, so adding to it later leaves this list's length unchanged.
	 */
	public ErrorResponseList slice(int begin, int end) {
		UntypedList source = getUntypedList();
		begin = source.startRange(begin);
		end = source.endRange(end);
		ErrorResponseList result = new ErrorResponseList(end - begin);
		result.getUntypedList().addRange(source, begin, end);
		return result;
	}

	public List<ErrorResponse> toGeneric() {
		return new GenericList<ErrorResponse>(this);
	}

   public static final ErrorResponseList empty = new ErrorResponseList(Integer.MIN_VALUE);
}
