/*
 * Gives typed GlobalDateTime access to an untyped list held by ListBase: adds and inserts pass
 * values straight through, and reads cast each element back with Any_as_data_GlobalDateTime. share
 * and from wrap an existing list, keeping only the elements that are GlobalDateTime values, while
 * copy and slice build independent lists from a range of elements.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class GlobalDateTimeList
        extends com.sap.xscript.data.ListBase
        implements Iterable<GlobalDateTime>
{
    public static final GlobalDateTimeList empty = new GlobalDateTimeList(Integer.MIN_VALUE);

    public GlobalDateTimeList()
    {
        this(4);
    }

    public GlobalDateTimeList(int capacity)
    {
        super(capacity);
    }

    public void add(GlobalDateTime other)
    {
        getUntypedList().add(other);
    }

    public void addAll(GlobalDateTimeList other)
    {
        getUntypedList().addAll(other.getUntypedList());
    }

    public GlobalDateTimeList addThis(GlobalDateTime d)
    {
        add(d);
        return this;
    }

    public GlobalDateTimeList copy()
    {
        return slice(0);
    }

    public GlobalDateTime first()
    {
        return Any_as_data_GlobalDateTime.cast(getUntypedList().first());
    }

    public static GlobalDateTimeList from(List<GlobalDateTime> items)
    {
        return share(new GenericList<GlobalDateTime>(items).toAnyList());
    }

    public GlobalDateTime get(int index)
    {
        return Any_as_data_GlobalDateTime.cast(getUntypedList().get(index));
    }

    /**
     * Relies on indexOf returning -1 when the item is absent.
     */
    public boolean includes(GlobalDateTime item)
    {
        return indexOf(item) != -1;
    }

    public int indexOf(GlobalDateTime item)
    {
        return indexOf(item, 0);
    }

    public int indexOf(GlobalDateTime item, int offset)
    {
        return getUntypedList().indexOf(item, offset);
    }

    public void insertAll(int index, GlobalDateTimeList other)
    {
        getUntypedList().insertAll(index, other.getUntypedList());
    }

    public void insertAt(int index, GlobalDateTime item)
    {
        getUntypedList().insertAt(index, item);
    }

    /**
     * Iterates through a GenericList view built over this list by toGeneric.
     */
    public Iterator<GlobalDateTime> iterator()
    {
        return toGeneric().iterator();
    }

    public GlobalDateTime last()
    {
        return Any_as_data_GlobalDateTime.cast(getUntypedList().last());
    }

    public int lastIndexOf(GlobalDateTime item)
    {
        // An offset of Integer.MAX_VALUE starts the backward search from the end of the list.
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public int lastIndexOf(GlobalDateTime item, int offset)
    {
        return getUntypedList().lastIndexOf(item, offset);
    }

    public void set(int index, GlobalDateTime other)
    {
        getUntypedList().set(index, other);
    }

    /**
     * Copies only the elements that are GlobalDateTime into a new list sized to the source; any
     * other element, null included since instanceof is false for null, is skipped and sets
     * differentTypes, which shareWith receives with the source list.
     */
    public static GlobalDateTimeList share(com.sap.xscript.data.ListBase other)
    {
        UntypedList xs = other.getUntypedList();
        GlobalDateTimeList ys = new GlobalDateTimeList(xs.length());
        boolean differentTypes = false;
        for (int i = 0; i < xs.length(); ++i) {
            Object x = xs.get(i);
            if (x instanceof GlobalDateTime)
                ys.add((GlobalDateTime)x);
            else
                differentTypes = true;
        }
        ys.shareWith(other, differentTypes);
        return ys;
    }

    public GlobalDateTime single()
    {
        return Any_as_data_GlobalDateTime.cast(getUntypedList().single());
    }

    public GlobalDateTimeList slice(int startIndex)
    {
        return slice(startIndex, Integer.MAX_VALUE);
    }

    /**
     * The bounds are mapped through startRange and endRange of the untyped list, and the elements
     * in that range are copied into a new list, so changes to the slice do not touch this list;
     * copy uses slice(0) with an end of Integer.MAX_VALUE.
     */
    public GlobalDateTimeList slice(int startIndex, int endIndex)
    {
        UntypedList xs = getUntypedList();
        int start = xs.startRange(startIndex);
        int end = xs.endRange(endIndex);
        GlobalDateTimeList slice = new GlobalDateTimeList(end - start);
        slice.getUntypedList().addRange(xs, start, end);
        return slice;
    }

    public List<GlobalDateTime> toGeneric()
    {
        return new GenericList<GlobalDateTime>(this);
    }
}
