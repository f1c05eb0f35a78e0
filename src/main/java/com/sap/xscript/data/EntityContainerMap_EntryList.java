package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/**
 * A list of EntityContainerMap_Entry elements.
 */
public class EntityContainerMap_EntryList extends ListBase implements Iterable<EntityContainerMap_Entry> {

    /**
     * Constructs a list.
     */
    public EntityContainerMap_EntryList() {
        // Four is only the starting capacity; the list still grows as elements are added.
        this(4);
    }

    /**
     * Constructs a list with the given initial capacity.
     *
     * @param capacity initial capacity
     */
    public EntityContainerMap_EntryList(int capacity) {
        super(capacity);
    }

    /**
     * Gets an empty list.
     *
     * @returns an empty list
     */
    public static final EntityContainerMap_EntryList empty = new EntityContainerMap_EntryList(Integer.MIN_VALUE);

    /**
     * Inserts an element at the end of the list.
     * <p>
     * Increases the list's size by one.
     *
     * @param element the element
     */
    public void add(EntityContainerMap_Entry element) {
        getUntypedList().add(element);
    }

    /**
     * Inserts all the elements in a list at the end of the list.
     * <p>
     * Increases the list's size by the length of the given list.
     *
     * @param list the list
     */
    public void addAll(EntityContainerMap_EntryList list) {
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
    public EntityContainerMap_EntryList addThis(EntityContainerMap_Entry element) {
        add(element);
        return this;
    }

    /**
     * Creates a copy of the list.
     *
     * @returns a copy of the list
     */
    public EntityContainerMap_EntryList copy() {
        // The copy holds the same entry objects, so changing an entry also changes it in the
        // original.
        return slice(0);
    }

    /**
     * Gets the first element in the list.
     *
     * @returns the first element
     */
    public EntityContainerMap_Entry first() {
        // Elements are checked with a cast as they are read, so a wrong element only fails when it
        // is accessed.
        return Any_as_data_EntityContainerMap_Entry.cast(getUntypedList().first());
    }

    /**
     * Creates a new list from a generic Java list.
     * <p>
     * Elements are copied.
     *
     * @param source the generic Java list
     * @returns a new list
     */
    public static EntityContainerMap_EntryList from(List<EntityContainerMap_Entry> source) {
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
    public EntityContainerMap_Entry get(int index) {
        return Any_as_data_EntityContainerMap_Entry.cast(getUntypedList().get(index));
    }

    /**
     * Checks if the list contains the given element.
     * <p>
     * This method compares elements using `===`.
     *
     * @param element element
     * @returns true if the list contains the given element; otherwise, false
     */
    public boolean includes(EntityContainerMap_Entry element) {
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
    public int indexOf(EntityContainerMap_Entry element) {
        return indexOf(element, 0);
    }

    /**
     * Searches the list for the given element and returns the first index of the element.
     * <p>
     * Starts searching the list from the given starting index.
     * <br>This method compares elements using `===`.
     *
     * @param element the element to search for
     * @param fromIndex index from which to start search
     * @returns the first index of the element, or -1 if the element is not found
     */
    public int indexOf(EntityContainerMap_Entry element, int fromIndex) {
        // The search starts at fromIndex, which is passed on as given; the untyped list handles
        // the range.
        return getUntypedList().indexOf(element, fromIndex);
    }

    /**
     * Inserts all the elements in a list at the given index.
     * <p>
     * Increases the list's size by the length of the given list.
     *
     * @param index the index
     * @param list the list
     */
    public void insertAll(int index, EntityContainerMap_EntryList list) {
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
    public void insertAt(int index, EntityContainerMap_Entry element) {
        getUntypedList().insertAt(index, element);
    }

    /**
     * Converts the list to a generic Java iterator.
     *
     * @returns an iterator
     */
    public Iterator<EntityContainerMap_Entry> iterator() {
        List<EntityContainerMap_Entry> generic = toGeneric();
        return generic.iterator();
    }

    /**
     * Gets the last element in the list.
     *
     * @returns the last element
     */
    public EntityContainerMap_Entry last() {
        return Any_as_data_EntityContainerMap_Entry.cast(getUntypedList().last());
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
    public int lastIndexOf(EntityContainerMap_Entry element) {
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
     * @param fromIndex index from which to start search
     * @returns the last index of the element, or -1 if the element is not found
     */
    public int lastIndexOf(EntityContainerMap_Entry element, int fromIndex) {
        return getUntypedList().lastIndexOf(element, fromIndex);
    }

    /**
     * Sets the element at the given index.
     * <p>
     * Does not change the list's size.
     *
     * @param index the index
     * @param element the element
     */
    public void set(int index, EntityContainerMap_Entry element) {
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
    public static EntityContainerMap_EntryList share(ListBase source) {
        UntypedList untyped = source.getUntypedList();
        int size = untyped.length();
        // Capacity is set to the source size, so a source holding only entries fills the list
        // without growing it.
        EntityContainerMap_EntryList list = new EntityContainerMap_EntryList(size);
        boolean bad = false;
        for (int i = 0; i < size; i++) {
            Object element = untyped.get(i);
            // Elements of any other type are skipped instead of throwing, so the result can be
            // shorter than the source.
            if (element instanceof EntityContainerMap_Entry) {
                list.add((EntityContainerMap_Entry) element);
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
    public EntityContainerMap_Entry single() {
        return Any_as_data_EntityContainerMap_Entry.cast(getUntypedList().single());
    }

    /**
     * Creates a list from a range of elements in this list.
     * <p>
     * Creates a new list containing `range(start, length)` elements, where `length` is the length of this list.
     *
     * @param start index of the first element
     * @returns a list
     */
    public EntityContainerMap_EntryList slice(int start) {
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
    public EntityContainerMap_EntryList slice(int start, int end) {
        UntypedList untyped = getUntypedList();
        // Both bounds are normalized before use, so the length is worked out from clamped indexes.
        start = untyped.startRange(start);
        end = untyped.endRange(end);
        // For example, start 0 and end 2 give a length of 2, which becomes the capacity of the new
        // list.
        int length = end - start;
        EntityContainerMap_EntryList list = new EntityContainerMap_EntryList(length);
        list.getUntypedList().addRange(untyped, start, end);
        return list;
    }

    /**
     * Converts the list to a generic Java list.
     *
     * @returns a generic list
     */
    public List<EntityContainerMap_Entry> toGeneric() {
        // The result is a generic view made on each call, and #iterator is built from it.
        return new GenericList<>(this);
    }
}
