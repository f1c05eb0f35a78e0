/*
 * Typed list of long values over the untyped list in ListBase, in which each element is stored as
 * a LongValue. Writes box the primitive with LongValue.of, and reads unbox with LongValue.unwrap.
 * As a result, a stored element that is not a LongValue makes the reading call throw a
 * CastException.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class LongList extends ListBase implements Iterable<Long> {
    static public final LongList empty = new LongList(Integer.MIN_VALUE);
    /*----------------------------------------------------------------------------*/
    /*-- Public members ----------------------------------------------------------*/
    /*----------------------------------------------------------------------------*/
    public LongList() {
        // Starts with room for four elements.
        this(4);
    }
    public LongList(int initialCapacity) {
        super(initialCapacity);
    }
    public void add(long item) {
        getUntypedList().add(LongValue.of(item));
    }
    public void addAll(LongList items) {
        getUntypedList().addAll(items.getUntypedList());
    }
    public LongList addThis(long item) {
        add(item);
        return this;
    }
    public LongList copy() {
        return slice(0);
    }
    public long first() {
        return LongValue.unwrap(getUntypedList().first());
    }
    static public LongList from(List<Long> list) {
        // GenericList.OfLong adapts the boxed Long list before share adopts it.
        return share(new GenericList.OfLong(list).toAnyList());
    }
    public long get(int index) {
        return LongValue.unwrap(getUntypedList().get(index));
    }
    public boolean includes(long item) {
        return indexOf(item) != -1;
    }
    public int indexOf(long item) {
        return indexOf(item, 0);
    }
    public int indexOf(long item, int from) {
        // The search item is boxed into a LongValue because the backing list holds LongValue
        // objects, not primitives.
        return getUntypedList().indexOf(LongValue.of(item), from);
    }
    public void insertAll(int index, LongList items) {
        getUntypedList().insertAll(index, items.getUntypedList());
    }
    public void insertAt(int index, long item) {
        getUntypedList().insertAt(index, LongValue.of(item));
    }
    @Override
    public Iterator<Long> iterator() {
        // The iterator comes from a fresh GenericList.OfLong view, so it yields boxed Long values.
        return toGeneric().iterator();
    }
    public long last() {
        return LongValue.unwrap(getUntypedList().last());
    }
    public int lastIndexOf(long item) {
        return lastIndexOf(item, Integer.MAX_VALUE);
    }
    public int lastIndexOf(long item, int from) {
        return getUntypedList().lastIndexOf(LongValue.of(item), from);
    }
    public void set(int index, long value) {
        getUntypedList().set(index, LongValue.of(value));
    }
    /**
     * Keeps each LongValue element of the source: it is unwrapped and re-added, so the result
     * holds newly created LongValue objects. Any other element is skipped and sets the error flag
     * passed to shareWith.
     */
    static public LongList share(ListBase list) {
        UntypedList items = list.getUntypedList();
        int size = items.length();
        LongList result = new LongList(size);
        boolean error = false;
        for (int index = 0; index < size; index++) {
            Object item = items.get(index);
            if (item instanceof LongValue) {
                result.add(LongValue.unwrap(item));
            } else {
                error = true;
            }
        }
        result.shareWith(list, error);
        return result;
    }
    public long single() {
        return LongValue.unwrap(getUntypedList().single());
    }
    public LongList slice(int startIndex) {
        return slice(startIndex, Integer.MAX_VALUE);
    }
    /**
     * Bounds are normalised by startRange and endRange; copy calls this with 0 and
     * Integer.MAX_VALUE to take every element.
     */
    public LongList slice(int startIndex, int endIndex) {
        UntypedList source = getUntypedList();
        int start = source.startRange(startIndex);
        int end = source.endRange(endIndex);
        LongList result = new LongList(end - start);
        result.getUntypedList().addRange(source, start, end);
        return result;
    }
    public List<Long> toGeneric() {
        return new GenericList.OfLong(this);
    }
}
