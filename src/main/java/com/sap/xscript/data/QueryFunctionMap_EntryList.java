/*
 * Stores QueryFunctionMap_Entry objects in the untyped list held by ListBase, casting each element
 * back through Any_as_data_QueryFunctionMap_Entry on every read and passing writes through
 * unchanged. QueryFunctionMap.entries fills one of these, sized to the map. slice and copy
 * allocate a new list and copy references across a range. share filters another list down to its
 * entry elements before linking with shareWith, and iteration goes through a GenericList view.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.UntypedList;

import java.util.List;

public class QueryFunctionMap_EntryList extends ListBase implements Iterable<QueryFunctionMap_Entry>
{
    /**
     * Built with Integer.MIN_VALUE as its capacity, the same value QueryFunctionMap treats as a
     * request for an empty backing map.
     */
    public static final QueryFunctionMap_EntryList empty = new QueryFunctionMap_EntryList(Integer.MIN_VALUE);

    public QueryFunctionMap_EntryList(int capacity)
    {
        super(capacity);
    }

    public QueryFunctionMap_EntryList()
    {
        super(4);
    }

    public void add(QueryFunctionMap_Entry value)
    {
        getUntypedList().add(value);
    }

    public void addAll(QueryFunctionMap_EntryList values)
    {
        getUntypedList().addAll(values.getUntypedList());
    }

    public QueryFunctionMap_EntryList addThis(QueryFunctionMap_Entry value)
    {
        this.add(value);
        // Returns this list so that calls can be chained.
        return this;
    }

    public QueryFunctionMap_EntryList copy()
    {
        // slice(0) covers the whole list, so the result holds every entry reference in a newly
        // allocated list.
        return slice(0);
    }

    public QueryFunctionMap_Entry first()
    {
        return Any_as_data_QueryFunctionMap_Entry.cast(getUntypedList().first());
    }

    public static QueryFunctionMap_EntryList from(List<QueryFunctionMap_Entry> values)
    {
        // The Java list is wrapped in a GenericList, converted with toAnyList, and then filtered
        // by share like any other source.
        return QueryFunctionMap_EntryList.share((new com.sap.xscript.core.GenericList<QueryFunctionMap_Entry>(values)).toAnyList());
    }

    public QueryFunctionMap_Entry get(int position)
    {
        return Any_as_data_QueryFunctionMap_Entry.cast(getUntypedList().get(position));
    }

    public boolean includes(QueryFunctionMap_Entry value)
    {
        // True exactly when a search from index 0 finds the entry, since -1 means not found.
        return indexOf(value) != -1;
    }

    public int indexOf(QueryFunctionMap_Entry value)
    {
        return indexOf(value, 0);
    }

    public int indexOf(QueryFunctionMap_Entry value, int startIndex)
    {
        return getUntypedList().indexOf(value, startIndex);
    }

    public void insertAll(int position, QueryFunctionMap_EntryList values)
    {
        getUntypedList().insertAll(position, values.getUntypedList());
    }

    public void insertAt(int position, QueryFunctionMap_Entry value)
    {
        getUntypedList().insertAt(position, value);
    }

    @Override
    public java.util.Iterator<QueryFunctionMap_Entry> iterator()
    {
        // Iterates over a fresh GenericList view of this list.
        return toGeneric().iterator();
    }

    public QueryFunctionMap_Entry last()
    {
        return Any_as_data_QueryFunctionMap_Entry.cast(getUntypedList().last());
    }

    public int lastIndexOf(QueryFunctionMap_Entry value)
    {
        // Using Integer.MAX_VALUE as the start leaves the backward search unrestricted by a caller
        // bound.
        return lastIndexOf(value, Integer.MAX_VALUE);
    }

    public int lastIndexOf(QueryFunctionMap_Entry value, int startIndex)
    {
        return getUntypedList().lastIndexOf(value, startIndex);
    }

    public void set(int position, QueryFunctionMap_Entry value)
    {
        getUntypedList().set(position, value);
    }

    public static QueryFunctionMap_EntryList share(ListBase other)
    {
        final UntypedList array = other.getUntypedList();
        final int len = array.length();
    
        boolean hasForeignValues = false;
    
        QueryFunctionMap_EntryList list = new QueryFunctionMap_EntryList(len);
    
        for (int i = 0; i < len; i++)
        {
            final Object value = array.get(i);
    
            // Only QueryFunctionMap_Entry elements are copied. For a source of [e1, null, e2],
            // null fails instanceof, so the list gets [e1, e2] and hasForeignValues becomes true
            // before shareWith.
            if (value instanceof QueryFunctionMap_Entry)
                list.add((QueryFunctionMap_Entry) value);
            else
                hasForeignValues = true;
        }
    
        list.shareWith(other, hasForeignValues);
        return list;
    }

    public QueryFunctionMap_Entry single()
    {
        return Any_as_data_QueryFunctionMap_Entry.cast(getUntypedList().single());
    }

    public QueryFunctionMap_EntryList slice(int start)
    {
        return slice(start, Integer.MAX_VALUE);
    }

    public QueryFunctionMap_EntryList slice(int start, int end)
    {
        final UntypedList array = getUntypedList();
    
        // The untyped list normalises both bounds first, and the new list's capacity is their
        // difference, so slice(1, 3) allocates room for two entries.
        start = array.startRange(start);
        end = array.endRange(end);
    
        final QueryFunctionMap_EntryList list = new QueryFunctionMap_EntryList(end - start);
        list.getUntypedList().addRange(array, start, end);
        return list;
    }

    public java.util.List<QueryFunctionMap_Entry> toGeneric()
    {
        return new com.sap.xscript.core.GenericList<QueryFunctionMap_Entry>(this);
    }
}
