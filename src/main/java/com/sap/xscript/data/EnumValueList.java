/*
 * Keeps EnumValue items in the untyped list owned by ListBase and casts each item read back
 * through Any_as_data_EnumValue. share and from build a typed list over an existing untyped or
 * Java list; slice and copy fill a new list from a range, and iteration goes through a GenericList
 * view.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class EnumValueList extends ListBase implements Iterable<EnumValue> {
    /**
     * Shared instance built with the Integer.MIN_VALUE capacity marker.
     */
    public static final EnumValueList empty = new EnumValueList(Integer.MIN_VALUE);

    public EnumValueList() {
        this(4);
    }

    public EnumValueList(int capacity) {
        super(capacity);
    }

    public void add(EnumValue item) {
        getUntypedList().add(item);
    }

    public void addAll(EnumValueList list) {
        getUntypedList().addAll(list.getUntypedList());
    }

    public EnumValueList addThis(EnumValue item) {
        add(item);
        return this;
    }

    public EnumValueList copy() {
        // Slices from index 0 to the end, so every item lands in a new list.
        return this.slice(0);
    }

    public EnumValue first() {
        return Any_as_data_EnumValue.cast(getUntypedList().first());
    }

    public static EnumValueList from(List<EnumValue> list) {
        // GenericList and toAnyList turn the Java list into an untyped one for share.
        return share(new GenericList<>(list).toAnyList());
    }

    public EnumValue get(int index) {
        return Any_as_data_EnumValue.cast(getUntypedList().get(index));
    }

    public boolean includes(EnumValue item) {
        // indexOf gives -1 for an absent item.
        return indexOf(item) != -1;
    }

    public int indexOf(EnumValue item) {
        return indexOf(item, 0);
    }

    public int indexOf(EnumValue item, int startIndex) {
        return getUntypedList().indexOf(item, startIndex);
    }

    public void insertAll(int index, EnumValueList list) {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    public void insertAt(int index, EnumValue item) {
        getUntypedList().insertAt(index, item);
    }

    public Iterator<EnumValue> iterator() {
        return toGeneric().iterator();
    }

    public EnumValue last() {
        return Any_as_data_EnumValue.cast(getUntypedList().last());
    }

    public int lastIndexOf(EnumValue item) {
        // Integer.MAX_VALUE is the start, the widest bound; UntypedList.lastIndexOf fixes where
        // the backward search begins.
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public int lastIndexOf(EnumValue item, int startIndex) {
        return getUntypedList().lastIndexOf(item, startIndex);
    }

    public void set(int index, EnumValue item) {
        getUntypedList().set(index, item);
    }

    /**
     * Adds each source element that is an EnumValue and skips others, setting requiresCopyOnWrite
     * on any skip; for [EnumValue, null] one item is added and the flag is true, since null is no
     * instance. shareWith links the result to the source with that flag.
     */
    public static EnumValueList share(ListBase untypedList) {
        UntypedList list = untypedList.getUntypedList();
        int length = list.length();
        EnumValueList result = new EnumValueList(length);
        boolean requiresCopyOnWrite = false;
        for (int i = 0; i < length; ++i) {
            Object item = list.get(i);
            if (item instanceof EnumValue) {
                result.add((EnumValue) item);
            } else {
                requiresCopyOnWrite = true;
            }
        }
        result.shareWith(untypedList, requiresCopyOnWrite);
        return result;
    }

    public EnumValue single() {
        return Any_as_data_EnumValue.cast(getUntypedList().single());
    }

    public EnumValueList slice(int startIndex) {
        return slice(startIndex, Integer.MAX_VALUE);
    }

    /**
     * startRange and endRange normalize both bounds before they size the result and feed addRange.
     */
    public EnumValueList slice(int startIndex, int endIndex) {
        UntypedList list = getUntypedList();
        int startIndex2 = list.startRange(startIndex);
        int endIndex2 = list.endRange(endIndex);
        EnumValueList result = new EnumValueList(endIndex2 - startIndex2);
        result.getUntypedList().addRange(list, startIndex2, endIndex2);
        return result;
    }

    public List<EnumValue> toGeneric() {
        return new GenericList<EnumValue>(this);
    }
}
