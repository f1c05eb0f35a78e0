/*
 * Keeps EnumType items in the untyped list that ListBase owns and casts each item read back
 * through Any_as_data_EnumType. The static share and from methods build a typed list over an
 * existing untyped or Java list, slice and copy fill a new list from a range, and getComparer
 * orders items by name.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class EnumTypeList extends ListBase implements Iterable<EnumType> {
    /**
     * Shared instance built with Integer.MIN_VALUE, the same marker the map classes here use to
     * choose an empty backing map.
     */
    public static final EnumTypeList empty = new EnumTypeList(Integer.MIN_VALUE);

    public EnumTypeList() {
        this(4);
    }

    public EnumTypeList(int capacity) {
        super(capacity);
    }

    public void add(EnumType item) {
        getUntypedList().add(item);
    }

    public void addAll(EnumTypeList list) {
        getUntypedList().addAll(list.getUntypedList());
    }

    public EnumTypeList addThis(EnumType item) {
        add(item);
        return this;
    }

    public EnumTypeList copy() {
        // Slices from index 0 to the end, which fills a new list with every item.
        return this.slice(0);
    }

    public EnumType first() {
        return Any_as_data_EnumType.cast(getUntypedList().first());
    }

    public static EnumTypeList from(List<EnumType> list) {
        // Wraps the Java list as a GenericList, converts it to an untyped list and passes that to
        // share.
        return share(new GenericList<>(list).toAnyList());
    }

    public EnumType get(int index) {
        return Any_as_data_EnumType.cast(getUntypedList().get(index));
    }

    public Comparer getComparer() {
        return EnumTypeList_SortByName.singleton;
    }

    public boolean includes(EnumType item) {
        return indexOf(item) != -1;
    }

    public int indexOf(EnumType item) {
        return indexOf(item, 0);
    }

    public int indexOf(EnumType item, int startIndex) {
        return getUntypedList().indexOf(item, startIndex);
    }

    public void insertAll(int index, EnumTypeList list) {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    public void insertAt(int index, EnumType item) {
        getUntypedList().insertAt(index, item);
    }

    public Iterator<EnumType> iterator() {
        return toGeneric().iterator();
    }

    public EnumType last() {
        return Any_as_data_EnumType.cast(getUntypedList().last());
    }

    public int lastIndexOf(EnumType item) {
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public int lastIndexOf(EnumType item, int startIndex) {
        return getUntypedList().lastIndexOf(item, startIndex);
    }

    public void set(int index, EnumType item) {
        getUntypedList().set(index, item);
    }

    /**
     * Adds each source element that is an EnumType to a new list sized to the source and skips any
     * other element, setting requiresCopyOnWrite when it does; for example [EnumType, String,
     * EnumType] yields two items with the flag true. The result is then linked to the source by
     * shareWith with that flag.
     */
    public static EnumTypeList share(ListBase untypedList) {
        UntypedList list = untypedList.getUntypedList();
        int length = list.length();
        EnumTypeList result = new EnumTypeList(length);
        boolean requiresCopyOnWrite = false;
        for (int i = 0; i < length; ++i) {
            Object item = list.get(i);
            if (item instanceof EnumType) {
                result.add((EnumType) item);
            } else {
                requiresCopyOnWrite = true;
            }
        }
        result.shareWith(untypedList, requiresCopyOnWrite);
        return result;
    }

    public EnumType single() {
        return Any_as_data_EnumType.cast(getUntypedList().single());
    }

    public EnumTypeList slice(int startIndex) {
        return slice(startIndex, Integer.MAX_VALUE);
    }

    /**
     * Both bounds pass through startRange and endRange first; the result is sized to their
     * difference and filled by addRange over that range.
     */
    public EnumTypeList slice(int startIndex, int endIndex) {
        UntypedList list = getUntypedList();
        int startIndex2 = list.startRange(startIndex);
        int endIndex2 = list.endRange(endIndex);
        EnumTypeList result = new EnumTypeList(endIndex2 - startIndex2);
        result.getUntypedList().addRange(list, startIndex2, endIndex2);
        return result;
    }

    public List<EnumType> toGeneric() {
        return new GenericList<EnumType>(this);
    }
}
