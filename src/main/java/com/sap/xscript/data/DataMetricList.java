/*
 * Typed list of DataMetric stored in ListBase's untyped list. Each method forwards to
 * getUntypedList() and casts elements it reads back through Any_as_data_DataMetric.
 * DataMetricMap.values returns one, and DataMetric walks it by index to reset or write every
 * metric.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

public class DataMetricList extends ListBase implements java.lang.Iterable<DataMetric>
{
    /**
     * Starts with room for 4 elements.
     */
    public DataMetricList()
    {
        super(4);
    }

    public DataMetricList(int capacity)
    {
        super(capacity);
    }

    public DataMetricList addThis(DataMetric value)
    {
        add(value);
        return this;
    }

    public void add(DataMetric value)
    {
        getUntypedList().add(value);
    }

    public void addAll(DataMetricList values)
    {
        getUntypedList().addAll(values.getUntypedList());
    }

    public void insertAt(int index, DataMetric value)
    {
        getUntypedList().insertAt(index, value);
    }

    public void insertAll(int index, DataMetricList values)
    {
        getUntypedList().insertAll(index, values.getUntypedList());
    }

    /**
     * Elements read back go through the cast helper, so accessors return DataMetric rather than
     * Object.
     */
    public DataMetric get(int index)
    {
        return Any_as_data_DataMetric.cast(getUntypedList().get(index));
    }

    public DataMetric first()
    {
        return Any_as_data_DataMetric.cast(getUntypedList().first());
    }

    public DataMetric single()
    {
        return Any_as_data_DataMetric.cast(getUntypedList().single());
    }

    public DataMetric last()
    {
        return Any_as_data_DataMetric.cast(getUntypedList().last());
    }

    public int indexOf(DataMetric element)
    {
        return indexOf(element, 0);
    }

    public int indexOf(DataMetric element, int start)
    {
        return getUntypedList().indexOf(element, start);
    }

    public int lastIndexOf(DataMetric element)
    {
        // Integer.MAX_VALUE as the start makes the backward search begin at the end of the list.
        return lastIndexOf(element, Integer.MAX_VALUE);
    }

    public int lastIndexOf(DataMetric element, int start)
    {
        return getUntypedList().lastIndexOf(element, start);
    }

    /**
     * indexOf returns -1 for an absent element, which includes turns into false.
     */
    public boolean includes(DataMetric element)
    {
        return indexOf(element) != -1;
    }

    public DataMetricList slice(int from)
    {
        return slice(from, Integer.MAX_VALUE);
    }

    /**
     * from and to are brought into range by startRange and endRange before the copy, and the
     * result is sized to hold to - from elements.
     */
    public DataMetricList slice(int from, int to)
    {
        UntypedList list = getUntypedList();
        from = list.startRange(from);
        to = list.endRange(to);
        DataMetricList result = new DataMetricList(to - from);
        result.getUntypedList().addRange(list, from, to);
        return result;
    }

    /**
     * Same as slice(0): a new list with the same elements, so adding to or removing from it leaves
     * this list unchanged.
     */
    public DataMetricList copy()
    {
        return slice(0);
    }

    public void set(int index, DataMetric element)
    {
        getUntypedList().set(index, element);
    }

    public static DataMetricList from(java.util.List<DataMetric> list)
    {
        return DataMetricList.share(new GenericList<DataMetric>(list).toAnyList());
    }

    /**
     * Copies the DataMetric elements of sharedList into a new typed list and leaves other elements
     * out. If any were left out, doSetUntyped is true when shareWith links the result to
     * sharedList.
     */
    public static DataMetricList share(ListBase sharedList)
    {
        UntypedList list = sharedList.getUntypedList();
        int len = list.length();
        DataMetricList result = new DataMetricList(len);
        boolean doSetUntyped = false;

        for (int i = 0; i < len; i++)
        {
            Object element = list.get(i);
            if (element instanceof DataMetric)
            {
                result.add((DataMetric)element);
            }
            else
            {
                doSetUntyped = true;
            }
        }

        result.shareWith(sharedList, doSetUntyped);
        return result;
    }

    public java.util.List<DataMetric> toGeneric()
    {
        return new GenericList<DataMetric>(this);
    }

    /**
     * Each call wraps this list in a new GenericList and returns that wrapper's iterator.
     */
    @Override
    public java.util.Iterator<DataMetric> iterator()
    {
        return toGeneric().iterator();
    }

    /**
     * Integer.MIN_VALUE as the capacity marks the shared empty instance, the same value
     * DataMetricMap turns into an EmptyMapFromString.
     */
    final public static DataMetricList empty = new DataMetricList(Integer.MIN_VALUE);
}
