/*
 * Typed list of DataMetricMap_Entry kept in ListBase's untyped list, and the type
 * DataMetricMap.entries returns. Each method forwards to getUntypedList(), and elements read back
 * are cast through Any_as_data_DataMetricMap_Entry.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

public class DataMetricMap_EntryList extends ListBase implements java.lang.Iterable<DataMetricMap_Entry>
{
    /**
     * Starts with room for 4 entries.
     */
    public DataMetricMap_EntryList()
    {
        super(4);
    }

    public DataMetricMap_EntryList(int capacity)
    {
        super(capacity);
    }

    public DataMetricMap_EntryList addThis(DataMetricMap_Entry value)
    {
        add(value);
        return this;
    }

    public void add(DataMetricMap_Entry value)
    {
        getUntypedList().add(value);
    }

    /**
     * Appends the other list's elements through the untyped lists.
     */
    public void addAll(DataMetricMap_EntryList values)
    {
        getUntypedList().addAll(values.getUntypedList());
    }

    public void insertAt(int index, DataMetricMap_Entry value)
    {
        getUntypedList().insertAt(index, value);
    }

    public void insertAll(int index, DataMetricMap_EntryList values)
    {
        getUntypedList().insertAll(index, values.getUntypedList());
    }

    /**
     * The cast helper turns stored Objects back into entries for every read accessor.
     */
    public DataMetricMap_Entry get(int index)
    {
        return Any_as_data_DataMetricMap_Entry.cast(getUntypedList().get(index));
    }

    public DataMetricMap_Entry first()
    {
        return Any_as_data_DataMetricMap_Entry.cast(getUntypedList().first());
    }

    public DataMetricMap_Entry single()
    {
        return Any_as_data_DataMetricMap_Entry.cast(getUntypedList().single());
    }

    public DataMetricMap_Entry last()
    {
        return Any_as_data_DataMetricMap_Entry.cast(getUntypedList().last());
    }

    public int indexOf(DataMetricMap_Entry element)
    {
        return indexOf(element, 0);
    }

    public int indexOf(DataMetricMap_Entry element, int start)
    {
        return getUntypedList().indexOf(element, start);
    }

    /**
     * Starting at Integer.MAX_VALUE makes the backward search cover the whole list.
     */
    public int lastIndexOf(DataMetricMap_Entry element)
    {
        return lastIndexOf(element, Integer.MAX_VALUE);
    }

    public int lastIndexOf(DataMetricMap_Entry element, int start)
    {
        return getUntypedList().lastIndexOf(element, start);
    }

    /**
     * True unless indexOf gives -1.
     */
    public boolean includes(DataMetricMap_Entry element)
    {
        return indexOf(element) != -1;
    }

    public DataMetricMap_EntryList slice(int from)
    {
        return slice(from, Integer.MAX_VALUE);
    }

    /**
     * Both bounds are brought into range by startRange and endRange, then that range is copied
     * into a new list sized to to - from.
     */
    public DataMetricMap_EntryList slice(int from, int to)
    {
        UntypedList list = getUntypedList();
        from = list.startRange(from);
        to = list.endRange(to);
        DataMetricMap_EntryList result = new DataMetricMap_EntryList(to - from);
        result.getUntypedList().addRange(list, from, to);
        return result;
    }

    /**
     * A new list with the same entries; changing its membership leaves this list unchanged.
     */
    public DataMetricMap_EntryList copy()
    {
        return slice(0);
    }

    public void set(int index, DataMetricMap_Entry element)
    {
        getUntypedList().set(index, element);
    }

    public static DataMetricMap_EntryList from(java.util.List<DataMetricMap_Entry> list)
    {
        return DataMetricMap_EntryList.share(new GenericList<DataMetricMap_Entry>(list).toAnyList());
    }

    /**
     * Builds a typed list from the DataMetricMap_Entry elements of sharedList and skips elements
     * of any other type. doSetUntyped is true if any were skipped, and it is passed to shareWith
     * with sharedList.
     */
    public static DataMetricMap_EntryList share(ListBase sharedList)
    {
        UntypedList list = sharedList.getUntypedList();
        int len = list.length();
        DataMetricMap_EntryList result = new DataMetricMap_EntryList(len);
        boolean doSetUntyped = false;

        for (int i = 0; i < len; i++)
        {
            Object element = list.get(i);
            if (element instanceof DataMetricMap_Entry)
            {
                result.add((DataMetricMap_Entry)element);
            }
            else
            {
                doSetUntyped = true;
            }
        }

        result.shareWith(sharedList, doSetUntyped);
        return result;
    }

    public java.util.List<DataMetricMap_Entry> toGeneric()
    {
        return new GenericList<DataMetricMap_Entry>(this);
    }

    /**
     * A new GenericList wrapper is built on each call, and its iterator is returned.
     */
    @Override
    public java.util.Iterator<DataMetricMap_Entry> iterator()
    {
        return toGeneric().iterator();
    }

    /**
     * Integer.MIN_VALUE as the capacity marks this shared empty instance.
     */
    final public static DataMetricMap_EntryList empty = new DataMetricMap_EntryList(Integer.MIN_VALUE);
}
