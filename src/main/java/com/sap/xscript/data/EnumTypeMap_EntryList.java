/*
 * Keeps EnumTypeMap_Entry items in the untyped list owned by ListBase, casting each item read back
 * through Any_as_data_EnumTypeMap_Entry. EnumTypeMap.entries fills a new one per call; share and
 * from build one over an existing untyped or Java list, and slice and copy fill a new list from a
 * range.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class EnumTypeMap_EntryList extends ListBase implements Iterable<EnumTypeMap_Entry> {
    /**
     * Shared instance made with the Integer.MIN_VALUE capacity marker.
     */
    public static final EnumTypeMap_EntryList empty = new EnumTypeMap_EntryList(Integer.MIN_VALUE);

    public EnumTypeMap_EntryList() {
        this(4);
    }

    public EnumTypeMap_EntryList(int capacity) {
        super(capacity);
    }

    public void add(EnumTypeMap_Entry item) {
        getUntypedList().add(item);
    }

    public void addAll(EnumTypeMap_EntryList list) {
        getUntypedList().addAll(list.getUntypedList());
    }

    public EnumTypeMap_EntryList addThis(EnumTypeMap_Entry item) {
        add(item);
        return this;
    }

    public EnumTypeMap_EntryList copy() {
        // Slices from index 0 to Integer.MAX_VALUE, so every item goes into a new list.
        return this.slice(0);
    }

    public EnumTypeMap_Entry first() {
        return Any_as_data_EnumTypeMap_Entry.cast(getUntypedList().first());
    }

    public static EnumTypeMap_EntryList from(List<EnumTypeMap_Entry> list) {
        // Goes through GenericList and toAnyList to reach an untyped list, then through share.
        return share(new GenericList<>(list).toAnyList());
    }

    public EnumTypeMap_Entry get(int index) {
        return Any_as_data_EnumTypeMap_Entry.cast(getUntypedList().get(index));
    }

    public boolean includes(EnumTypeMap_Entry item) {
        // indexOf answers -1 when the item is absent.
        return indexOf(item) != -1;
    }

    public int indexOf(EnumTypeMap_Entry item) {
        return indexOf(item, 0);
    }

    public int indexOf(EnumTypeMap_Entry item, int startIndex) {
        return getUntypedList().indexOf(item, startIndex);
    }

    public void insertAll(int index, EnumTypeMap_EntryList list) {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    public void insertAt(int index, EnumTypeMap_Entry item) {
        getUntypedList().insertAt(index, item);
    }

    public Iterator<EnumTypeMap_Entry> iterator() {
        // Each call wraps this list in a new GenericList and iterates that.
        return toGeneric().iterator();
    }

    public EnumTypeMap_Entry last() {
        return Any_as_data_EnumTypeMap_Entry.cast(getUntypedList().last());
    }

    public int lastIndexOf(EnumTypeMap_Entry item) {
        // Integer.MAX_VALUE is the start index, the largest possible bound;
        // UntypedList.lastIndexOf decides where the backward search begins.
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public int lastIndexOf(EnumTypeMap_Entry item, int startIndex) {
        return getUntypedList().lastIndexOf(item, startIndex);
    }

    public void set(int index, EnumTypeMap_Entry item) {
        getUntypedList().set(index, item);
    }

    /**
     * Adds each source element that is an EnumTypeMap_Entry and skips any other, marking
     * requiresCopyOnWrite when something was skipped; a source of three entries gives three items
     * and the flag false. shareWith then links the result to the source with that flag.
     */
    public static EnumTypeMap_EntryList share(ListBase untypedList) {
        UntypedList list = untypedList.getUntypedList();
        int length = list.length();
        EnumTypeMap_EntryList result = new EnumTypeMap_EntryList(length);
        boolean requiresCopyOnWrite = false;
        for (int i = 0; i < length; ++i) {
            Object item = list.get(i);
            if (item instanceof EnumTypeMap_Entry) {
                result.add((EnumTypeMap_Entry) item);
            } else {
                requiresCopyOnWrite = true;
            }
        }
        result.shareWith(untypedList, requiresCopyOnWrite);
        return result;
    }

    public EnumTypeMap_Entry single() {
        return Any_as_data_EnumTypeMap_Entry.cast(getUntypedList().single());
    }

    public EnumTypeMap_EntryList slice(int startIndex) {
        return slice(startIndex, Integer.MAX_VALUE);
    }

    /**
     * startRange and endRange turn the requested bounds into the range that sizes the result and
     * feeds addRange.
     */
    public EnumTypeMap_EntryList slice(int startIndex, int endIndex) {
        UntypedList list = getUntypedList();
        int startIndex2 = list.startRange(startIndex);
        int endIndex2 = list.endRange(endIndex);
        EnumTypeMap_EntryList result = new EnumTypeMap_EntryList(endIndex2 - startIndex2);
        result.getUntypedList().addRange(list, startIndex2, endIndex2);
        return result;
    }

    public List<EnumTypeMap_Entry> toGeneric() {
        return new GenericList<EnumTypeMap_Entry>(this);
    }
}
