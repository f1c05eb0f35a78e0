package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/**
 * Represents a list of doubles.
 */
public class DoubleList extends ListBase implements Iterable<Double> {

    /**
     * Constructs a list.
     */
    public DoubleList() {
        // Four is only the starting capacity; the list still grows as elements are added.
        this(4);
    }

    /**
     * Constructs a list with the given initial capacity.
     *
     * @param capacity initial capacity
     */
    public DoubleList(int capacity) {
        super(capacity);
    }

    /**
     * Gets an empty list.
     *
     * @returns an empty list
     */
    public static final DoubleList empty = new DoubleList(Integer.MIN_VALUE);

    /**
     * Inserts an element at the end of the list.
     * <p>
     * Increases the list's size by one.
     *
     * @param element the element
     */
    public void add(double element) {
        // Each double is boxed as a DoubleValue, and the getters depend on that, since unwrap
        // throws on any other element.
        getUntypedList().add(DoubleValue.of(element));
    }

    /**
     * Inserts all the elements in a list at the end of the list.
     * <p>
     * Increases the list's size by the length of the given list.
     *
     * @param list the list
     */
    public void addAll(DoubleList list) {
        getUntypedList().addAll(list.getUntypedList());
    }

    /**
     * Inserts an element at the end of the list and returns the list.
     * <p>
     * Increases the list's size by one.
     *
     * @param element the element
     * @returns the list
     */
    public DoubleList addThis(double element) {
        add(element);
        return this;
    }

    /**
     * Creates a copy of the list.
     *
     * @returns a copy of the list
     */
    public DoubleList copy() {
        // Slicing from 0 to the end gives a new list with its own storage, so changing the copy
        // does not change this list.
        return slice(0);
    }

    /**
     * Gets the first element in the list.
     *
     * @returns the first element
     */
    public double first() {
        return DoubleValue.unwrap(getUntypedList().first());
    }

    /**
     * Creates a new list from a generic Java list.
     * <p>
     * Elements are copied.
     *
     * @param source the generic Java list
     * @returns a new list
     */
    public static DoubleList from(List<Double> source) {
        // The Java list is wrapped and then passed through #share, so every element is converted
        // into a new list.
        return share(new GenericList.OfDouble(source).toAnyList());
    }

    /**
     * Gets the element at the given index.
     *
     * @param index the index
     * @returns the element
     */
    public double get(int index) {
        return DoubleValue.unwrap(getUntypedList().get(index));
    }

    /**
     * Checks if the list contains the given element.
     * <p>
     * This method compares elements using `===`.
     *
     * @param element the element
     * @returns true if the list contains the given element; otherwise, false
     */
    public boolean includes(double element) {
        return indexOf(element) != -1;
    }

    /**
     * Searches the list for the given element and returns the first index of the element.
     * <p>
     * Searches the list from the first element.
     * <br>This method compares elements using `===`.
     *
     * @param element the element to search for
     * @returns the first index of the element, or -1 if the element is not found
     */
    public int indexOf(double element) {
        return indexOf(element, 0);
    }

    /**
     * Searches the list for the given element and returns the first index of the element.
     * <p>
     * Starts searching the list from the given starting index.
     * <br>This method compares elements using `===`.
     *
     * @param element the element to search for
     * @param start the index to start from
     * @returns the first index of the element, or -1 if the element is not found
     */
    public int indexOf(double element, int start) {
        // The search value is boxed first, so matching depends on how the untyped list compares
        // DoubleValue objects.
        return getUntypedList().indexOf(DoubleValue.of(element), start);
    }

    /**
     * Inserts all the elements in a list at the given index.
     * <p>
     * Increases the list's size by the length of the given list.
     *
     * @param index the index
     * @param list the list
     */
    public void insertAll(int index, DoubleList list) {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    /**
     * Inserts an element at the given index.
     * <p>
     * Increases the list's size by one.
     *
     * @param index the index
     * @param element the element
     */
    public void insertAt(int index, double element) {
        getUntypedList().insertAt(index, DoubleValue.of(element));
    }

    /**
     * Converts the list to a generic Java iterator.
     *
     * @returns an iterator
     */
    public Iterator<Double> iterator() {
        // Iteration goes through a generic view made on each call instead of reading the storage
        // directly.
        List<Double> generic = toGeneric();
        return generic.iterator();
    }

    /**
     * Gets the last element in the list.
     *
     * @returns the last element
     */
    public double last() {
        return DoubleValue.unwrap(getUntypedList().last());
    }

    /**
     * Searches the list for the given element and returns the last index of the element.
     * <p>
     * Searches the list from the last element.
     * <br>This method compares elements using `===`.
     *
     * @param element the element to search for
     * @returns the last index of the element, or -1 if the element is not found
     */
    public int lastIndexOf(double element) {
        // Integer.MAX_VALUE stands for the end of the list, so the backward search starts at the
        // last element.
        return lastIndexOf(element, Integer.MAX_VALUE);
    }

    /**
     * Searches the list for the given element and returns the last index of the element.
     * <p>
     * Starts searching the list from the given starting index.
     * <br>This method compares elements using `===`.
     *
     * @param element the element to search for
     * @param start the index to start from
     * @returns the last index of the element, or -1 if the element is not found
     */
    public int lastIndexOf(double element, int start) {
        return getUntypedList().lastIndexOf(DoubleValue.of(element), start);
    }

    /**
     * Sets the element at the given index.
     * <p>
     * Does not change the list's size.
     *
     * @param index the index
     * @param element the element
     */
    public void set(int index, double element) {
        getUntypedList().set(index, DoubleValue.of(element));
    }

    /**
     * Creates a new list from an existing list.
     * <p>
     * Members are copied.
     *
     * @param source the existing list
     * @returns a new list
     */
    public static DoubleList share(ListBase source) {
        UntypedList untyped = source.getUntypedList();
        int size = untyped.length();
        // Capacity is set to the source size, so a source holding only doubles fills the list
        // without growing it.
        DoubleList list = new DoubleList(size);
        boolean bad = false;
        for (int i = 0; i < size; i++) {
            Object element = untyped.get(i);
            // An element that is not a DoubleValue is skipped instead of throwing, so the new list
            // can be shorter than the source.
            if (element instanceof DoubleValue) {
                list.add(DoubleValue.unwrap(element));
            }
            else {
                // Skipped elements are remembered so that shareWith can be told the copy was
                // incomplete.
                bad = true;
            }
        }

        // The bad flag is passed on, so shareWith learns whether any source element was dropped.
        list.shareWith(source, bad);
        return list;
    }

    /**
     * Gets the list's only element.
     * <p>
     * Throws an exception if the list has zero elements or more than one element.
     *
     * @returns the list's only element
     */
    public double single() {
        return DoubleValue.unwrap(getUntypedList().single());
    }

    /**
     * Creates a list from a range of elements in this list.
     * <p>
     * Creates a new list containing `range(start, length)` elements, where `length` is the length of this list.
     *
     * @param start index of the first element
     * @returns a list
     */
    public DoubleList slice(int start) {
        // Integer.MAX_VALUE as the end means up to the end, and #endRange clamps it to the list
        // length.
        return slice(start, Integer.MAX_VALUE);
    }

    /**
     * Creates a list from a range of elements in this list.
     * <p>
     * Creates a new list containing the elements starting at index `start` up to but not including index `end`.
     *
     * @param start index of the first element
     * @param end index one past the last element
     * @returns a list
     */
    public DoubleList slice(int start, int end) {
        UntypedList untyped = getUntypedList();
        // Both bounds are normalized before use, so length is worked out from clamped indexes and
        // not from the raw arguments.
        start = untyped.startRange(start);
        end = untyped.endRange(end);
        // For example, start 2 and end 5 give a length of 3, which becomes the capacity of the new
        // list.
        int length = end - start;
        DoubleList list = new DoubleList(length);
        list.getUntypedList().addRange(untyped, start, end);
        return list;
    }

    /**
     * Converts the list to a generic Java list.
     *
     * @returns a generic list
     */
    public List<Double> toGeneric() {
        return new GenericList.OfDouble(this);
    }
}
