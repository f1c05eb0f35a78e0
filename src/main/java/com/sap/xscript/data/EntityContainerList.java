package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/**
 * Represents a list of EntityContainer values.
 */
public class EntityContainerList extends ListBase implements Iterable<EntityContainer> {

    /**
     * Constructs a list.
     */
    public EntityContainerList() {
        // Four is only the starting capacity; the list still grows as elements are added.
        this(4);
    }

    /**
     * Constructs a list with the given initial capacity.
     *
     * @param capacity initial capacity
     */
    public EntityContainerList(int capacity) {
        super(capacity);
    }

    /**
     * Gets an empty list.
     *
     * @returns an empty list
     */
    public static final EntityContainerList empty = new EntityContainerList(Integer.MIN_VALUE);

    /**
     * Inserts an element at the end of the list.
     * <p>
     * Increases the list's size by one.
     *
     * @param element the element
     */
    public void add(EntityContainer element) {
        getUntypedList().add(element);
    }

    /**
     * Inserts all the elements in a list at the end of the list.
     * <p>
     * Increases the list's size by the length of the given list.
     *
     * @param list the list
     */
    public void addAll(EntityContainerList list) {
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
    public EntityContainerList addThis(EntityContainer element) {
        add(element);
        return this;
    }

    /**
     * Creates a copy of the list.
     *
     * @returns a copy of the list
     */
    public EntityContainerList copy() {
        // Slicing from 0 gives a new list, but the elements are the same container objects, not
        // copies.
        return slice(0);
    }

    /**
     * Gets the first element in the list.
     *
     * @returns the first element
     */
    public EntityContainer first() {
        // Elements are checked with a cast as they are read, so a wrong element only fails when it
        // is accessed.
        return Any_as_data_EntityContainer.cast(getUntypedList().first());
    }

    /**
     * Creates a new list from a generic Java list.
     * <p>
     * Elements are copied.
     *
     * @param source the generic Java list
     * @returns a new list
     */
    public static EntityContainerList from(List<EntityContainer> source) {
        // The generic list is converted through #share, so any element of a different type is
        // dropped.
        return share(new GenericList<>(source).toAnyList());
    }

    /**
     * Gets the element at the given index.
     *
     * @param index the index
     * @returns the element
     */
    public EntityContainer get(int index) {
        return Any_as_data_EntityContainer.cast(getUntypedList().get(index));
    }

    /**
     * Checks if the list contains the given element.
     * <p>
     * This method compares elements using `===`.
     *
     * @param element the element
     * @returns true if the list contains the given element; otherwise, false
     */
    public boolean includes(EntityContainer element) {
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
    public int indexOf(EntityContainer element) {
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
    public int indexOf(EntityContainer element, int start) {
        // The comparison rule of the untyped list applies; see the doc note on `===` above.
        return getUntypedList().indexOf(element, start);
    }

    /**
     * Inserts all the elements in a list at the given index.
     * <p>
     * Increases the list's size by the length of the given list.
     *
     * @param index the index
     * @param list the list
     */
    public void insertAll(int index, EntityContainerList list) {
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
    public void insertAt(int index, EntityContainer element) {
        getUntypedList().insertAt(index, element);
    }

    /**
     * Converts the list to a generic Java iterator.
     *
     * @returns an iterator
     */
    public Iterator<EntityContainer> iterator() {
        List<EntityContainer> generic = toGeneric();
        return generic.iterator();
    }

    /**
     * Gets the last element in the list.
     *
     * @returns the last element
     */
    public EntityContainer last() {
        return Any_as_data_EntityContainer.cast(getUntypedList().last());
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
    public int lastIndexOf(EntityContainer element) {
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
    public int lastIndexOf(EntityContainer element, int start) {
        return getUntypedList().lastIndexOf(element, start);
    }

    /**
     * Sets the element at the given index.
     * <p>
     * Does not change the list's size.
     *
     * @param index the index
     * @param element the element
     */
    public void set(int index, EntityContainer element) {
        getUntypedList().set(index, element);
    }

    /**
     * Creates a new list from an existing list.
     * <p>
     * Members are copied.
     *
     * @param source the existing list
     * @returns a new list
     */
    public static EntityContainerList share(ListBase source) {
        UntypedList untyped = source.getUntypedList();
        int size = untyped.length();
        // Capacity is set to the source size, so a source holding only containers fills the list
        // without growing it.
        EntityContainerList list = new EntityContainerList(size);
        boolean bad = false;
        for (int i = 0; i < size; i++) {
            Object element = untyped.get(i);
            // Elements of any other type are skipped instead of throwing, so the result can be
            // shorter than the source.
            if (element instanceof EntityContainer) {
                list.add((EntityContainer) element);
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
    public EntityContainer single() {
        return Any_as_data_EntityContainer.cast(getUntypedList().single());
    }

    /**
     * Creates a list from a range of elements in this list.
     * <p>
     * Creates a new list containing `range(start, length)` elements, where `length` is the length of this list.
     *
     * @param start index of the first element
     * @returns a list
     */
    public EntityContainerList slice(int start) {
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
    public EntityContainerList slice(int start, int end) {
        UntypedList untyped = getUntypedList();
        // Both bounds are normalized before use, so the length is worked out from clamped indexes.
        start = untyped.startRange(start);
        end = untyped.endRange(end);
        // For example, start 1 and end 4 give a length of 3, which becomes the capacity of the new
        // list.
        int length = end - start;
        EntityContainerList list = new EntityContainerList(length);
        list.getUntypedList().addRange(untyped, start, end);
        return list;
    }

    /**
     * Converts the list to a generic Java list.
     *
     * @returns a generic list
     */
    public List<EntityContainer> toGeneric() {
        // The result is a generic view made on each call, and #iterator is built from it.
        return new GenericList<>(this);
    }
}
