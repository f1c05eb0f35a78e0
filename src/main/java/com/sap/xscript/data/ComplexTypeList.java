/*
 * Typed list of ComplexType held in the UntypedList from ListBase. Elements are stored as they
 * are, without wrapping, and read back through Any_as_data_ComplexType.cast. Copies and slices are
 * built with the untyped range methods. share builds a typed list from any ListBase by keeping
 * only its ComplexType elements. getComparer supplies an ordering by name.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

public class ComplexTypeList extends ListBase implements Iterable<ComplexType> {

    public ComplexTypeList() {

        this(4);
    }

    public ComplexTypeList(int capacity) {

        super(capacity);
    }

    /**
     * Shared empty instance, created by passing Integer.MIN_VALUE to ListBase as the capacity.
     */
    public static final ComplexTypeList empty = new ComplexTypeList(Integer.MIN_VALUE);

    public void add(ComplexType value) {

        getUntypedList().add(value);
    }

    public void addAll(ComplexTypeList values) {

        getUntypedList().addAll(values.getUntypedList());
    }

    public ComplexTypeList addThis(ComplexType value) {

        add(value);

        return this;
    }

    public ComplexTypeList copy() {

        // Copy the whole list as a slice.

        return slice(0);
    }

    public ComplexType first() {

        return Any_as_data_ComplexType.cast(getUntypedList().first());
    }

    public static ComplexTypeList from(java.util.List<ComplexType> values) {

        return share(new GenericList<ComplexType>(values).toAnyList());
    }

    public ComplexType get(int index) {

        return Any_as_data_ComplexType.cast(getUntypedList().get(index));
    }

    public com.sap.xscript.core.Comparer getComparer() {

        // Orders by name through one shared stateless comparer instance.
        return ComplexTypeList_SortByName.singleton;
    }

    public boolean includes(ComplexType value) {

        // Relies on indexOf returning -1 when the type is absent.
        return indexOf(value) != -1;
    }

    public int indexOf(ComplexType value) {

        return indexOf(value, 0);
    }

    public int indexOf(ComplexType value, int from) {

        return getUntypedList().indexOf(value, from);
    }

    public void insertAll(int index, ComplexTypeList values) {

        getUntypedList().insertAll(index, values.getUntypedList());
    }

    public void insertAt(int index, ComplexType value) {

        getUntypedList().insertAt(index, value);
    }

    public java.util.Iterator<ComplexType> iterator() {

        return toGeneric().iterator();
    }

    public ComplexType last() {

        return Any_as_data_ComplexType.cast(getUntypedList().last());
    }

    public int lastIndexOf(ComplexType value) {

        // Passes Integer.MAX_VALUE as the start position, so no real index lies past it.
        return lastIndexOf(value, Integer.MAX_VALUE);
    }

    public int lastIndexOf(ComplexType value, int from) {

        return getUntypedList().lastIndexOf(value, from);
    }

    public void set(int index, ComplexType value) {

        getUntypedList().set(index, value);
    }

    /**
     * Copies every ComplexType element into a new list sized to the source length. Null entries
     * and values of other types fail the instanceof check, are skipped, and set copy to true. For
     * example, [typeA, null, typeB] yields [typeA, typeB] with copy true. The flag is then passed
     * to shareWith.
     */
    public static ComplexTypeList share(ListBase list) {

        // Collect the ComplexType elements and note whether any element was skipped.

        UntypedList original = list.getUntypedList();

        int length = original.length();

        ComplexTypeList share = new ComplexTypeList(length);

        boolean copy = false;

        for (int i = 0; i < length; ++i) {

            Object value = original.get(i);

            if (value instanceof ComplexType) {
                // The same ComplexType object is added, so the source list and the new list share
                // element instances.
                share.add((ComplexType) value);
            }
            else {
                copy = true;
            }
        }

        share.shareWith(list, copy);

        return share;
    }

    public ComplexType single() {

        return Any_as_data_ComplexType.cast(getUntypedList().single());
    }

    public ComplexTypeList slice(int offset) {

        return slice(offset, Integer.MAX_VALUE);
    }

    public ComplexTypeList slice(int offset, int count) {

        // Use the UntypedList implementation to create the slice instead
        // of incrementally filling an empty list.

        UntypedList source = getUntypedList();

        // The start and end indices come from startRange and endRange on the source list, so the
        // new list is sized exactly to endIndex - startIndex.
        int startIndex = source.startRange(offset);
        int endIndex = source.endRange(count);

        ComplexTypeList slice = new ComplexTypeList(endIndex - startIndex);

        slice.getUntypedList().addRange(
            source, startIndex, endIndex);

        return slice;
    }

    public java.util.List<ComplexType> toGeneric() {

        // Both iterator and toGeneric go through a GenericList view over this list.
        return new GenericList<ComplexType>(this);
    }
}
