package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.math.BigInteger;
import java.util.Iterator;
import java.util.List;

/**
 * List of BigInteger values, each stored as an IntegerValue in the untyped list. add, insertAt and
 * set wrap values with IntegerValue.of. Reads unwrap them with IntegerValue.unwrap, which throws
 * CastException on items of any other type. indexOf and lastIndexOf wrap the key the same way
 * before searching, so the search compares IntegerValue with IntegerValue.
 */
public class IntegerList extends ListBase implements Iterable<BigInteger> {

    public IntegerList() {
        // Starts with room for four items.
        this(4);
    }

    public IntegerList(int initialCapacity) {
        super(initialCapacity);
    }

    public void add(BigInteger run) {
        getUntypedList().add(IntegerValue.of(run));
    }

    public void addAll(IntegerList range) {
        getUntypedList().addAll(range.getUntypedList());
    }

    public IntegerList addThis(BigInteger run) {
        add(run);
        return this;
    }

    public IntegerList copy() {
        // A slice from 0 to the end, held in a new backing list.
        return slice(0);
    }

    public BigInteger first() {
        return IntegerValue.unwrap(getUntypedList().first());
    }

    public static IntegerList from(List<BigInteger> range) {
        // Wraps the Java list so that toAnyList can give a ListBase, which share then filters.
        GenericList.OfInteger wrap = new GenericList.OfInteger(range);
        ListBase result = wrap.toAnyList();
        return IntegerList.share(result);
    }

    @Override
    public Iterator<BigInteger> iterator() {
        return this.toGeneric().iterator();
    }

    public BigInteger get(int index) {
        return IntegerValue.unwrap(getUntypedList().get(index));
    }

    public boolean includes(BigInteger run) {
        return indexOf(run) != -1;
    }

    public int indexOf(BigInteger run) {
        return indexOf(run, 0);
    }

    public int indexOf(BigInteger run, int fromIndex) {
        // The key is wrapped because the backing list holds IntegerValue objects.
        return getUntypedList().indexOf(IntegerValue.of(run), fromIndex);
    }

    public void insertAll(int index, IntegerList range) {
        getUntypedList().insertAll(index, range.getUntypedList());
    }

    public void insertAt(int index, BigInteger run) {
        getUntypedList().insertAt(index, IntegerValue.of(run));
    }

    public BigInteger last() {
        return IntegerValue.unwrap(getUntypedList().last());
    }

    public int lastIndexOf(BigInteger run) {
        // Integer.MAX_VALUE is passed as the starting index, and the untyped list decides how far
        // it reaches.
        return lastIndexOf(run, Integer.MAX_VALUE);
    }

    public int lastIndexOf(BigInteger run, int fromIndex) {
        return getUntypedList().lastIndexOf(IntegerValue.of(run), fromIndex);
    }

    public void set(int index, BigInteger run) {
        getUntypedList().set(index, IntegerValue.of(run));
    }

    /**
     * Only IntegerValue items are kept, unwrapped and wrapped again into fresh objects. Any other
     * item sets save, which points the source at the filtered result. Otherwise the result adopts
     * the source's backing list. For [IntegerValue 7, IntegerValue 9], nothing is dropped and both
     * lists share one backing list.
     */
    public static IntegerList share(ListBase source) {
        UntypedList list = source.getUntypedList();
        int length = list.length();
        IntegerList result = new IntegerList(length);
        boolean save = false;
        for (int index = 0; index < length; index++) {
            Object item = list.get(index);
            if (item instanceof IntegerValue) {
                result.add(IntegerValue.unwrap(item));
            } else {
                save = true;
            }
        }
        result.shareWith(source, save);
        return result;
    }

    public BigInteger single() {
        return IntegerValue.unwrap(getUntypedList().single());
    }

    public IntegerList slice(int startIndex) {
        return slice(startIndex, Integer.MAX_VALUE);
    }

    public IntegerList slice(int startIndex, int afterEndIndex) {
        UntypedList source = getUntypedList();
        int startIndex_ = source.startRange(startIndex);
        int afterEndIndex_ = source.endRange(afterEndIndex);
        // The capacity equals the normalised range length.
        IntegerList range = new IntegerList(afterEndIndex_ - startIndex_);
        range.getUntypedList().addRange(source, startIndex_, afterEndIndex_);
        return range;
    }

    public List<BigInteger> toGeneric() {
        return new GenericList.OfInteger(this);
    }

    /**
     * Shared empty instance backed by an EmptyList, because Integer.MIN_VALUE is passed.
     */
    public static final IntegerList empty = new IntegerList(Integer.MIN_VALUE);
}
