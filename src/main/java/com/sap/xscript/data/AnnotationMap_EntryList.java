/*
 * Typed list of AnnotationMap_Entry objects over ListBase's untyped storage, which
 * AnnotationMap.entries uses for key and value pairs. Items are stored as is and cast back on
 * every read through Any_as_data_AnnotationMap_Entry. copy delegates to slice, and from delegates
 * to share. Unlike AnnotationList, it does not override getComparer.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class AnnotationMap_EntryList extends ListBase implements Iterable< AnnotationMap_Entry > {

    /**
     * Shared instance made with the Integer.MIN_VALUE marker capacity, which is passed on to
     * ListBase.
     */
    public final static AnnotationMap_EntryList empty = new AnnotationMap_EntryList(Integer.MIN_VALUE);

    /**
     * Starts with room for four entries.
     */
    public AnnotationMap_EntryList() {
        this(4);
    }

    public AnnotationMap_EntryList(int capacity) {
        super(capacity);
    }

    public void add(AnnotationMap_Entry item) {
        getUntypedList().add(item);
    }

    public void addAll(AnnotationMap_EntryList list) {
        getUntypedList().addAll(list.getUntypedList());
    }

    public AnnotationMap_EntryList addThis(AnnotationMap_Entry item) {
        add(item);
        return this;
    }

    public AnnotationMap_EntryList copy() {
        return slice(0);
    }

    public AnnotationMap_Entry first() {
        return Any_as_data_AnnotationMap_Entry.cast(getUntypedList().first());
    }

    public static AnnotationMap_EntryList from(List< AnnotationMap_Entry > list) {
        // Elements of the Java list that are not entries are dropped from the typed result by
        // share.
        return share(new GenericList< AnnotationMap_Entry >(list).toAnyList());
    }

    public AnnotationMap_Entry get(int index) {
        return Any_as_data_AnnotationMap_Entry.cast(getUntypedList().get(index));
    }

    public boolean includes(AnnotationMap_Entry value) {
        // Relies on indexOf returning -1 when the entry is absent; the match is whatever
        // UntypedList.indexOf uses, since the entry type defines no equality of its own.
        return AnnotationMap_EntryList.this.indexOf(value) != -1;
    }

    public int indexOf(AnnotationMap_Entry value) {
        return indexOf(value, 0);
    }

    public int indexOf(AnnotationMap_Entry value, int from) {
        return getUntypedList().indexOf(value, from);
    }

    public void insertAll(int index, AnnotationMap_EntryList list) {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    public void insertAt(int index, AnnotationMap_Entry item) {
        getUntypedList().insertAt(index, item);
    }

    public Iterator< AnnotationMap_Entry > iterator() {
        // Each call wraps this list in a new GenericList and returns that wrapper's iterator.
        return toGeneric().iterator();
    }

    public AnnotationMap_Entry last() {
        return Any_as_data_AnnotationMap_Entry.cast(getUntypedList().last());
    }

    public int lastIndexOf(AnnotationMap_Entry value) {
        // The largest int as the start point means no caller bound narrows the search.
        return lastIndexOf(value, Integer.MAX_VALUE);
    }

    public int lastIndexOf(AnnotationMap_Entry value, int from) {
        return getUntypedList().lastIndexOf(value, from);
    }

    public void set(int index, AnnotationMap_Entry item) {
        getUntypedList().set(index, item);
    }

    public static AnnotationMap_EntryList share(ListBase other) {
        // Walks every source element and keeps only AnnotationMap_Entry items. A string placed
        // among two entries still gives a two-entry result, but it sets isSharedByReference for
        // shareWith.
        UntypedList otherList = other.getUntypedList();
        int count = otherList.length();
        AnnotationMap_EntryList result = new AnnotationMap_EntryList(count);
        boolean isSharedByReference = false;
        for (int i = 0; i < count; ++i) {
            Object item = otherList.get(i);
            if (item instanceof AnnotationMap_Entry) {
                result.add((AnnotationMap_Entry)item);
            } else {
                isSharedByReference = true;
            }
        }
        result.shareWith(other, isSharedByReference);
        return result;
    }

    public AnnotationMap_Entry single() {
        return Any_as_data_AnnotationMap_Entry.cast(getUntypedList().single());
    }

    public AnnotationMap_EntryList slice(int start) {
        return AnnotationMap_EntryList.this.slice(start, Integer.MAX_VALUE);
    }

    /**
     * Sizes the result as endIndex minus startIndex after startRange and endRange resolve the
     * bounds, then copies that range; slice(start) passes Integer.MAX_VALUE as the end.
     */
    public AnnotationMap_EntryList slice(int start, int end) {
        UntypedList thisList = getUntypedList();
        int startIndex = thisList.startRange(start);
        int endIndex = thisList.endRange(end);
        AnnotationMap_EntryList result = new AnnotationMap_EntryList(endIndex - startIndex);
        result.getUntypedList().addRange(thisList, startIndex, endIndex);
        return result;
    }

    public List< AnnotationMap_Entry > toGeneric() {
        return new GenericList< AnnotationMap_Entry >(this);
    }

}
