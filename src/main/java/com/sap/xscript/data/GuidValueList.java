/*
 * Typed list of GuidValue items kept in the UntypedList that ListBase holds. Writes pass items
 * straight to the untyped list, and reads cast them back with Any_as_data_GuidValue.cast. share,
 * and from (which goes through it), build a typed list from any ListBase, then link the two
 * through one backing list. slice copies an index range into a new list, and copy is a whole-list
 * slice.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class GuidValueList extends ListBase implements Iterable<GuidValue> {

    public GuidValueList() {
        // Starts with room for four items.
        this(4);
    }

    public GuidValueList(int initialCapacity) {
        super(initialCapacity);
    }

    public void add(GuidValue run) {
        getUntypedList().add(run);
    }

    public void addAll(GuidValueList range) {
        getUntypedList().addAll(range.getUntypedList());
    }

    public GuidValueList addThis(GuidValue run) {
        add(run);
        return this;
    }

    public GuidValueList copy() {
        // Goes through slice, so the result has its own backing list. Later adds or removals on
        // either list leave the other one's length unchanged.
        return slice(0);
    }

    public GuidValue first() {
        return Any_as_data_GuidValue.cast(getUntypedList().first());
    }

    public static GuidValueList from(List<GuidValue> range) {
        // Wraps the Java list so that toAnyList can turn it into a ListBase, which share then
        // sorts through.
        GenericList<GuidValue> wrap = new GenericList<GuidValue>(range);
        ListBase result = wrap.toAnyList();
        return GuidValueList.share(result);
    }

    @Override
    public Iterator<GuidValue> iterator() {
        return this.toGeneric().iterator();
    }

    public GuidValue get(int index) {
        return Any_as_data_GuidValue.cast(getUntypedList().get(index));
    }

    public boolean includes(GuidValue run) {
        return indexOf(run) != -1;
    }

    public int indexOf(GuidValue run) {
        return indexOf(run, 0);
    }

    public int indexOf(GuidValue run, int fromIndex) {
        return getUntypedList().indexOf(run, fromIndex);
    }

    public void insertAll(int index, GuidValueList range) {
        getUntypedList().insertAll(index, range.getUntypedList());
    }

    public void insertAt(int index, GuidValue run) {
        getUntypedList().insertAt(index, run);
    }

    public GuidValue last() {
        return Any_as_data_GuidValue.cast(getUntypedList().last());
    }

    public int lastIndexOf(GuidValue run) {
        return lastIndexOf(run, Integer.MAX_VALUE);
    }

    public int lastIndexOf(GuidValue run, int fromIndex) {
        return getUntypedList().lastIndexOf(run, fromIndex);
    }

    public void set(int index, GuidValue run) {
        getUntypedList().set(index, run);
    }

    /**
     * Copies only the GuidValue items and sets save when any item is skipped. With no skips, the
     * result takes over the source's backing list. With skips, the source is switched to the
     * result's filtered list. For source [g1, "x", g2], the result is [g1, g2], save is true, and
     * both lists then read [g1, g2].
     */
    public static GuidValueList share(ListBase source) {
        UntypedList list = source.getUntypedList();
        int length = list.length();
        GuidValueList result = new GuidValueList(length);
        boolean save = false;
        for (int index = 0; index < length; index++) {
            Object item = list.get(index);
            if (item instanceof GuidValue) {
                result.add((GuidValue)item);
            } else {
                save = true;
            }
        }
        result.shareWith(source, save);
        return result;
    }

    public GuidValue single() {
        return Any_as_data_GuidValue.cast(getUntypedList().single());
    }

    public GuidValueList slice(int startIndex) {
        return slice(startIndex, Integer.MAX_VALUE);
    }

    public GuidValueList slice(int startIndex, int afterEndIndex) {
        UntypedList source = getUntypedList();
        // Both bounds are normalised by the untyped list. The new list's capacity is their
        // difference.
        int startIndex_ = source.startRange(startIndex);
        int afterEndIndex_ = source.endRange(afterEndIndex);
        GuidValueList range = new GuidValueList(afterEndIndex_ - startIndex_);
        range.getUntypedList().addRange(source, startIndex_, afterEndIndex_);
        return range;
    }

    public List<GuidValue> toGeneric() {
        return new GenericList<GuidValue>(this);
    }

    /**
     * Integer.MIN_VALUE is the capacity that makes ListBase install an EmptyList.
     */
    public static final GuidValueList empty = new GuidValueList(Integer.MIN_VALUE);
}
