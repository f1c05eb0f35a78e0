/*
 * Typed list of LocalTime values layered over the untyped list kept by ListBase. Reads cast each
 * stored element back through Any_as_data_LocalTime, while writes store the LocalTime object
 * itself. share and from adopt an existing list, and slice, copy and the iterator build new lists
 * or views from the current contents.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class LocalTimeList extends ListBase implements Iterable<LocalTime> {
    static public final LocalTimeList empty = new LocalTimeList(Integer.MIN_VALUE);
    /*----------------------------------------------------------------------------*/
    /*-- Public members ----------------------------------------------------------*/
    /*----------------------------------------------------------------------------*/
    public LocalTimeList() {
        // Starts with room for four elements.
        this(4);
    }
    public LocalTimeList(int initialCapacity) {
        super(initialCapacity);
    }
    public void add(LocalTime item) {
        getUntypedList().add(item);
    }
    public void addAll(LocalTimeList items) {
        getUntypedList().addAll(items.getUntypedList());
    }
    public LocalTimeList addThis(LocalTime item) {
        add(item);
        return this;
    }
    public LocalTimeList copy() {
        return slice(0);
    }
    public LocalTime first() {
        return Any_as_data_LocalTime.cast(getUntypedList().first());
    }
    /**
     * The java.util.List is wrapped in a GenericList and turned into an untyped list, then adopted
     * through share.
     */
    static public LocalTimeList from(List<LocalTime> list) {
        return share(new GenericList<LocalTime>(list).toAnyList());
    }
    public LocalTime get(int index) {
        return Any_as_data_LocalTime.cast(getUntypedList().get(index));
    }
    public boolean includes(LocalTime item) {
        // Relies on indexOf returning -1 when the item is absent.
        return indexOf(item) != -1;
    }
    public int indexOf(LocalTime item) {
        return indexOf(item, 0);
    }
    public int indexOf(LocalTime item, int from) {
        return getUntypedList().indexOf(item, from);
    }
    public void insertAll(int index, LocalTimeList items) {
        getUntypedList().insertAll(index, items.getUntypedList());
    }
    public void insertAt(int index, LocalTime item) {
        getUntypedList().insertAt(index, item);
    }
    @Override
    public Iterator<LocalTime> iterator() {
        // A new GenericList view is built on every call.
        return toGeneric().iterator();
    }
    public LocalTime last() {
        return Any_as_data_LocalTime.cast(getUntypedList().last());
    }
    public int lastIndexOf(LocalTime item) {
        // Integer.MAX_VALUE as the start position asks the untyped list to search back from its
        // end.
        return lastIndexOf(item, Integer.MAX_VALUE);
    }
    public int lastIndexOf(LocalTime item, int from) {
        return getUntypedList().lastIndexOf(item, from);
    }
    public void set(int index, LocalTime value) {
        getUntypedList().set(index, value);
    }
    /**
     * Copies every element that is a LocalTime into a new list sized to the source. Any other
     * element is left out and sets the error flag, which is handed with the source to shareWith.
     */
    static public LocalTimeList share(ListBase list) {
        UntypedList items = list.getUntypedList();
        int size = items.length();
        LocalTimeList result = new LocalTimeList(size);
        boolean error = false;
        for (int index = 0; index < size; index++) {
            Object item = items.get(index);
            if (item instanceof LocalTime) {
                result.add((LocalTime) item);
            } else {
                error = true;
            }
        }
        result.shareWith(list, error);
        return result;
    }
    public LocalTime single() {
        return Any_as_data_LocalTime.cast(getUntypedList().single());
    }
    public LocalTimeList slice(int startIndex) {
        return slice(startIndex, Integer.MAX_VALUE);
    }
    /**
     * Both bounds pass through startRange and endRange before addRange, so slice(0,
     * Integer.MAX_VALUE) covers the whole list; copy uses exactly that.
     */
    public LocalTimeList slice(int startIndex, int endIndex) {
        UntypedList source = getUntypedList();
        int start = source.startRange(startIndex);
        int end = source.endRange(endIndex);
        LocalTimeList result = new LocalTimeList(end - start);
        result.getUntypedList().addRange(source, start, end);
        return result;
    }
    public List<LocalTime> toGeneric() {
        return new GenericList<LocalTime>(this);
    }
}
