package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/**
 * Represents a list of geometry values.
 */
public class GeometryValueList extends ListBase implements Iterable<GeometryValue> {

	/**
	 * Constructs a new empty {@link GeometryValueList}.
	 */
	public GeometryValueList() {
		// Four is only the initial capacity; the list still starts empty.
		this(4);
	}

	/**
	 * Constructs a new empty {@link GeometryValueList} with the given {@code capacity}.
	 *
	 * @param capacity  the value that is used as expected list capacity
	 */
	public GeometryValueList(int capacity) {
		super(capacity);
	}

	/**
	 * Appends the specified data to the end of this list.
	 *
	 * @param item  the value to be appended to this list
	 */
	public void add(GeometryValue item) {
		getUntypedList().add(item);
	}

	/**
	 * Appends the given {@link GeometryValueList} to the end of this list.
	 *
	 * @param list  the list containing the data that is added to the list
	 */
	public void addAll(GeometryValueList list) {
		getUntypedList().addAll(list.getUntypedList());
	}

	/**
	 * Similar to {@link #add(GeometryValue)}, but returns the list.
	 *
	 * @param item  the value to be appended to this list
	 *
	 * @return the list itself
	 */
	public GeometryValueList addThis(GeometryValue item) {
		add(item);
		return this;
	}

	/**
	 * Returns a plain copy of this list.
	 *
	 * @return the copy of this list
	 */
	public GeometryValueList copy() {
		// slice(0) runs to Integer.MAX_VALUE, which endRange clamps, so the copy holds every item.
		return slice(0);
	}

	/**
	 * Returns the first element of this list.
	 *
	 * @return the first element
	 */
	public GeometryValue first() {
		return Any_as_data_GeometryValue.cast(getUntypedList().first());
	}

	/**
	 * Constructs a {@link GeometryValueList} from a {@link java.util.List}.
	 *
	 * @param list  the generic list
	 *
	 * @return the constructed list
	 */
	public static GeometryValueList from(List<GeometryValue> list) {
		// Goes through share, so any element of the given list that is not a GeometryValue is
		// dropped.
		return share(new GenericList<GeometryValue>(list).toAnyList());
	}

	/**
	 * Fetches the element at the given position.
	 *
	 * @param index  the index of the element to be fetched
	 *
	 * @return the geometry value at the specified position in this list
	 */
	public GeometryValue get(int index) {
		return Any_as_data_GeometryValue.cast(getUntypedList().get(index));
	}

	/**
	 * Returns {@code true} if the list contains the given {@code item}.
	 *
	 * @param item  the value to be searched for
	 *
	 * @return {@code true} if the {@code item} is found; {@code false} otherwise
	 */
	public boolean includes(GeometryValue item) {
		// Relies on the -1 that indexOf returns when the item is not found.
		return indexOf(item) != -1;
	}

	/**
	 * Returns the index of the first occurrence of the given {@code item}.
	 *
	 * @param item  the value to be searched for
	 *
	 * @return the index of the {@code item} or -1 if not found
	 */
	public int indexOf(GeometryValue item) {
		return indexOf(item, 0);
	}

	/**
	 * Returns the index of the first occurrence of the given {@code item} starting the search
	 * from the {@code fromIndex}.
	 *
	 * @param item  the value to be searched for
	 * @param fromIndex  the index of the first position to be included in the search
	 *
	 * @return the index of the {@code item} or -1 if not found
	 */
	public int indexOf(GeometryValue item, int fromIndex) {
		return getUntypedList().indexOf(item, fromIndex);
	}

	/**
	 * Inserts the items of the {@link GeometryValueList} {@code list} at the position {@code index}.
	 *
	 * @param index  the index of the target position
	 * @param list  the list to be inserted
	 */
	public void insertAll(int index, GeometryValueList list) {
		getUntypedList().insertAll(index, list.getUntypedList());
	}

	/**
	 * Inserts the given {@code item} at the position {@code index}.
	 *
	 * @param index  the index of the target position
	 * @param item  the value to be inserted
	 */
	public void insertAt(int index, GeometryValue item) {
		getUntypedList().insertAt(index, item);
	}

	/**
	 * Returns an iterator over the elements in this list in proper sequence.
	 *
	 * @return an iterator over the elements in this list in proper sequence
	 */
	@Override
	public Iterator<GeometryValue> iterator() {
		return toGeneric().iterator();
	}

	/**
	 * Returns the last element of this list.
	 *
	 * @return the last element
	 */
	public GeometryValue last() {
		return Any_as_data_GeometryValue.cast(getUntypedList().last());
	}

	/**
	 * Returns the last index of the given {@code item}.
	 *
	 * @param item  the value to be searched for
	 *
	 * @return the index of the {@code item} or -1 if not found
	 */
	public int lastIndexOf(GeometryValue item) {
		// Integer.MAX_VALUE makes the backward search start from the last element.
		return lastIndexOf(item, Integer.MAX_VALUE);
	}

	/**
	 * Returns the last index of the given {@code item} starting the search at the
	 * {@code fromIndex}.
	 *
	 * @param item  the value to be searched for
	 * @param fromIndex  the index of the first position to be included in the search
	 *
	 * @return the index of the {@code item} or -1 if not found
	 */
	public int lastIndexOf(GeometryValue item, int fromIndex) {
		return getUntypedList().lastIndexOf(item, fromIndex);
	}

	/**
	 * Replaces the item of the list at position {@code index} by the given {@code item}.
	 *
	 * @param index  the index of the target position
	 * @param item  the new value
	 */
	public void set(int index, GeometryValue item) {
		getUntypedList().set(index, item);
	}

	/**
	 * Constructs a new {@link GeometryValueList} that shares its elements with the given
	 * {@link ListBase}. Elements of the from-list that are not geometry values are skipped.
	 *
	 * @param from  the list to be shared
	 *
	 * @return the constructed list
	 */
	public static GeometryValueList share(ListBase from) {
		UntypedList list = from.getUntypedList();
		int len = list.length();
		GeometryValueList result = new GeometryValueList(len);
		boolean hasOtherItems = false;
		// Only GeometryValue items are copied, and a null item fails instanceof and counts as
		// another item.
		for (int index = 0; index < len; index++) {
			Object item = list.get(index);
			if (item instanceof GeometryValue)
				result.add((GeometryValue)item);
			else
				hasOtherItems = true;
		}
		// Passes the flag so the shared state records that the source list held items that were
		// skipped.
		result.shareWith(from, hasOtherItems);
		return result;
	}

	/**
	 * Returns the single element of this list. This is a convenience method intended to mark code
	 * that assumes that this list contains exactly one element.
	 *
	 * @return the single element
	 */
	public GeometryValue single() {
		return Any_as_data_GeometryValue.cast(getUntypedList().single());
	}

	/**
	 * Creates a new list containing the items of this list starting from position {@code startIndex}.
	 *
	 * @param startIndex  the index where the slice starts
	 *
	 * @return the constructed list
	 */
	public GeometryValueList slice(int startIndex) {
		return slice(startIndex, Integer.MAX_VALUE);
	}

	/**
	 * Creates a new list containing the items between positions {@code startIndex} and {@code endIndex}-1.
	 *
	 * @param startIndex  the index where the slice starts
	 * @param endIndex  the index where the slice ends
	 *
	 * @return the constructed list
	 */
	public GeometryValueList slice(int startIndex, int endIndex) {
		UntypedList list = getUntypedList();
		int startIdx = list.startRange(startIndex);
		int endIdx = list.endRange(endIndex);
		// The capacity is the clamped range length, for example 5 for startIdx 2 and endIdx 7.
		GeometryValueList result = new GeometryValueList(endIdx - startIdx);
		result.getUntypedList().addRange(list, startIdx, endIdx);
		return result;
	}

	/**
	 * Converts the list to a generic {@link List}.
	 *
	 * @return the generic list including all list elements
	 */
	public List<GeometryValue> toGeneric() {
		return new GenericList<GeometryValue>(this);
	}

	/**
	 * A shared instance built with Integer.MIN_VALUE as its capacity, which ListBase handles in a
	 * way not shown here.
	 */
	public static final GeometryValueList empty = new GeometryValueList(Integer.MIN_VALUE);
}
