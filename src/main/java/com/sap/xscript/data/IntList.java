/*
 * List of ints in which each element is stored as an IntValue in the untyped list. add, insertAt
 * and set wrap values with IntValue.of. get, first, last and single unwrap them with
 * IntValue.unwrap, which throws CastException on any item that is not an IntValue. Searches wrap
 * the key in the same way before asking the untyped list.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class IntList extends ListBase implements Iterable<Integer> {

    public IntList() {
        this(4);
    }

    public IntList(int initialCapacity) {
        super(initialCapacity);
    }

    public void add(int run) {
        // Each call makes a new IntValue, so stored items are never shared with the caller.
        getUntypedList().add(IntValue.of(run));
    }

    public void addAll(IntList range) {
        getUntypedList().addAll(range.getUntypedList());
    }

    public IntList addThis(int run) {
        add(run);
        return this;
    }

    public IntList copy() {
        return slice(0);
    }

    public int first() {
        return IntValue.unwrap(getUntypedList().first());
    }

    public static IntList from(List<Integer> range) {
        GenericList.OfInt wrap = new GenericList.OfInt(range);
        ListBase result = wrap.toAnyList();
        return IntList.share(result);
    }

    @Override
    public Iterator<Integer> iterator() {
        return this.toGeneric().iterator();
    }

    public int get(int index) {
        return IntValue.unwrap(getUntypedList().get(index));
    }

    public boolean includes(int run) {
        return indexOf(run) != -1;
    }

    public int indexOf(int run) {
        return indexOf(run, 0);
    }

    public int indexOf(int run, int fromIndex) {
        // The key is wrapped because the backing list holds IntValue objects, not raw ints.
        return getUntypedList().indexOf(IntValue.of(run), fromIndex);
    }

    public void insertAll(int index, IntList range) {
        getUntypedList().insertAll(index, range.getUntypedList());
    }

    public void insertAt(int index, int run) {
        getUntypedList().insertAt(index, IntValue.of(run));
    }

    public int last() {
        return IntValue.unwrap(getUntypedList().last());
    }

    public int lastIndexOf(int run) {
        // Integer.MAX_VALUE is passed as the starting index, and the untyped list decides how far
        // it reaches.
        return lastIndexOf(run, Integer.MAX_VALUE);
    }

    public int lastIndexOf(int run, int fromIndex) {
        return getUntypedList().lastIndexOf(IntValue.of(run), fromIndex);
    }

    public void set(int index, int run) {
        getUntypedList().set(index, IntValue.of(run));
    }

    /**
     * Keeps IntValue items, unwrapping each one and adding it again, so the result holds fresh
     * IntValue objects. Other items are dropped and save is set. For source [IntValue 3, "a"], the
     * result is [3], and the source is pointed at that filtered list.
     */
    public static IntList share(ListBase source) {
        UntypedList list = source.getUntypedList();
        int length = list.length();
        IntList result = new IntList(length);
        boolean save = false;
        for (int index = 0; index < length; index++) {
            Object item = list.get(index);
            if (item instanceof IntValue) {
                result.add(IntValue.unwrap(item));
            } else {
                save = true;
            }
        }
        result.shareWith(source, save);
        return result;
    }

    public int single() {
        return IntValue.unwrap(getUntypedList().single());
    }

    public IntList slice(int startIndex) {
        return slice(startIndex, Integer.MAX_VALUE);
    }

    public IntList slice(int startIndex, int afterEndIndex) {
        UntypedList source = getUntypedList();
        int startIndex_ = source.startRange(startIndex);
        int afterEndIndex_ = source.endRange(afterEndIndex);
        // The capacity is the normalised range size. For a 5-item list sliced from 1, it is 5 - 1
        // = 4.
        IntList range = new IntList(afterEndIndex_ - startIndex_);
        range.getUntypedList().addRange(source, startIndex_, afterEndIndex_);
        return range;
    }

    public List<Integer> toGeneric() {
        return new GenericList.OfInt(this);
    }

    /**
     * Shared empty instance backed by an EmptyList, as chosen by ListBase for Integer.MIN_VALUE.
     */
    public static final IntList empty = new IntList(Integer.MIN_VALUE);
}
