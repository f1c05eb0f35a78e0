/*
 * Typed list of geography values layered over the untyped list that ListBase holds. Typed reads
 * forward to that untyped list and cast each element through Any_as_data_GeographyValue, while
 * writes store values directly. share builds a typed list over another list, and slice (with copy
 * on top of it) builds new lists from an index range. Iteration goes through a GenericList
 * wrapper.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class GeographyValueList extends ListBase implements Iterable<GeographyValue> {
    public GeographyValueList()
    {
        this(4);
    }

    public GeographyValueList(int capacity)
    {
        super(capacity);
    }

    public static final GeographyValueList empty = new GeographyValueList(Integer.MIN_VALUE);

    public void add(GeographyValue value) {
        getUntypedList().add(value);
    }

    public void addAll(GeographyValueList value) {
        getUntypedList().addAll(value.getUntypedList());
    }

    public GeographyValueList addThis(GeographyValue value) {
        this.add(value);
        return this;
    }

    public GeographyValueList copy() {
        return slice(0);
    }

    public GeographyValue first() {
        return Any_as_data_GeographyValue.cast(getUntypedList().first());
    }

    public static GeographyValueList from(List<GeographyValue> values) {
        return GeographyValueList.share(new GenericList<>(values).toAnyList());
    }

    public GeographyValue get(int i) {
        return Any_as_data_GeographyValue.cast(getUntypedList().get(i));
    }

    public boolean includes(GeographyValue value) {
        // -1 is the not-found result of indexOf, so any index of zero or more counts as present.
        return indexOf(value) != -1;
    }

    public int indexOf(GeographyValue value) {
        return indexOf(value, 0);
    }

    public int indexOf(GeographyValue value, int startFrom) {
        return this.getUntypedList().indexOf(value, startFrom);
    }

    public void insertAll(int i, GeographyValueList list) {
        this.getUntypedList().insertAll(i, list.getUntypedList());
    }

    public void insertAt(int i, GeographyValue value) {
        this.getUntypedList().insertAt(i, value);
    }

    @Override
    public Iterator<GeographyValue> iterator() {
        // Each call wraps this list in a fresh GenericList and iterates that.
        return this.toGeneric().iterator();
    }

    public GeographyValue last() {
        return Any_as_data_GeographyValue.cast(getUntypedList().last());
    }

    public int lastIndexOf(GeographyValue value) {
        // Integer.MAX_VALUE as startFrom sets the start at or past every index, so the whole list
        // is in range.
        return lastIndexOf(value, Integer.MAX_VALUE);
    }

    public int lastIndexOf(GeographyValue value, int startFrom) {
        return this.getUntypedList().lastIndexOf(value, startFrom);
    }

    public void set(int i, GeographyValue value) {
        getUntypedList().set(i, value);
    }

    public static GeographyValueList share(ListBase source) {
        UntypedList untypedSource = source.getUntypedList();

        final int count = untypedSource.length();
        GeographyValueList result = new GeographyValueList(count);

        // Elements that are not GeographyValue are left out but set requiresProxy, which goes to
        // shareWith. For a source holding a point, a string and a polygon, the result holds the
        // point and polygon, and requiresProxy is true.
        boolean requiresProxy = false;
        for(int i = 0; i < count; i++) {
            Object sourceValue = untypedSource.get(i);
            if(sourceValue instanceof GeographyValue) {
                result.add((GeographyValue) sourceValue);
            } else {
                requiresProxy = true;
            }
        }

        result.shareWith(source, requiresProxy);

        return result;
    }

    public GeographyValue single() {
        return Any_as_data_GeographyValue.cast(getUntypedList().single());
    }

    public GeographyValueList slice(int start) {
        // Integer.MAX_VALUE as count asks for everything from start onward; copy uses this with
        // start 0 to take the whole list.
        return slice(start, Integer.MAX_VALUE);
    }

    public GeographyValueList slice(int start, int count) {
        UntypedList untypedSource = this.getUntypedList();

        final int startIndex = untypedSource.startRange(start);
        final int endIndex = untypedSource.endRange(count);

        // The new list's capacity is the size of the resolved range, e.g. bounds 2 and 5 give room
        // for 3.
        final int sliceCount = endIndex - startIndex;
        GeographyValueList result = new GeographyValueList(sliceCount);

        result.getUntypedList().addRange(untypedSource, startIndex, endIndex);
        return result;
    }

    public List<GeographyValue> toGeneric() {
        return new GenericList<GeographyValue>(this);
    }
}
