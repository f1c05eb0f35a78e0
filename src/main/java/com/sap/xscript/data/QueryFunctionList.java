/*
 * Gives a typed face to the untyped list inherited from ListBase. Every read casts the stored
 * element back to QueryFunction through Any_as_data_QueryFunction, while writes pass straight
 * through. slice and copy build a new list and copy element references over a range. share keeps
 * only the QueryFunction elements of another list and then links to it through shareWith.
 * Iteration and the Java-list bridge use a GenericList view over this list.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.UntypedList;

import java.util.List;

public class QueryFunctionList extends ListBase implements Iterable<QueryFunction>
{
    /**
     * Shared instance built with Integer.MIN_VALUE as its capacity, the same sentinel that
     * QueryFunctionMap uses to choose an empty backing map.
     */
    public static final QueryFunctionList empty = new QueryFunctionList(Integer.MIN_VALUE);

    public QueryFunctionList(int capacity)
    {
        super(capacity);
    }

    public QueryFunctionList()
    {
        super(4);
    }

    public void add(QueryFunction value)
    {
        getUntypedList().add(value);
    }

    public void addAll(QueryFunctionList values)
    {
        getUntypedList().addAll(values.getUntypedList());
    }

    public QueryFunctionList addThis(QueryFunction value)
    {
        this.add(value);
        return this;
    }

    public QueryFunctionList copy()
    {
        // A full-range slice, so the result holds the same element references in a newly allocated
        // list.
        return slice(0);
    }

    public QueryFunction first()
    {
        return Any_as_data_QueryFunction.cast(getUntypedList().first());
    }

    public static QueryFunctionList from(List<QueryFunction> values)
    {
        // Wraps the Java list in a GenericList, turns it into a ListBase with toAnyList, and
        // passes it through the same filtering as share.
        return QueryFunctionList.share((new com.sap.xscript.core.GenericList<QueryFunction>(values)).toAnyList());
    }

    public QueryFunction get(int position)
    {
        return Any_as_data_QueryFunction.cast(getUntypedList().get(position));
    }

    public boolean includes(QueryFunction value)
    {
        // Searches from index 0 and reads the -1 not-found result as false.
        return indexOf(value) != -1;
    }

    public int indexOf(QueryFunction value)
    {
        return indexOf(value, 0);
    }

    public int indexOf(QueryFunction value, int startIndex)
    {
        return getUntypedList().indexOf(value, startIndex);
    }

    public void insertAll(int position, QueryFunctionList values)
    {
        getUntypedList().insertAll(position, values.getUntypedList());
    }

    public void insertAt(int position, QueryFunction value)
    {
        getUntypedList().insertAt(position, value);
    }

    @Override
    public java.util.Iterator<QueryFunction> iterator()
    {
        return toGeneric().iterator();
    }

    public QueryFunction last()
    {
        return Any_as_data_QueryFunction.cast(getUntypedList().last());
    }

    public int lastIndexOf(QueryFunction value)
    {
        // Starting from Integer.MAX_VALUE leaves the backward search unbounded by a caller
        // position.
        return lastIndexOf(value, Integer.MAX_VALUE);
    }

    public int lastIndexOf(QueryFunction value, int startIndex)
    {
        return getUntypedList().lastIndexOf(value, startIndex);
    }

    public void set(int position, QueryFunction value)
    {
        getUntypedList().set(position, value);
    }

    public static QueryFunctionList share(ListBase other)
    {
        final UntypedList array = other.getUntypedList();
        final int len = array.length();
    
        boolean hasForeignValues = false;
    
        QueryFunctionList list = new QueryFunctionList(len);
    
        // Elements that are not QueryFunction are skipped but flagged. Sharing [f1, "x", f2]
        // yields a list of [f1, f2] with hasForeignValues true, which shareWith then receives.
        for (int i = 0; i < len; i++)
        {
            final Object value = array.get(i);
    
            if (value instanceof QueryFunction)
                list.add((QueryFunction) value);
            else
                hasForeignValues = true;
        }
    
        list.shareWith(other, hasForeignValues);
        return list;
    }

    public QueryFunction single()
    {
        return Any_as_data_QueryFunction.cast(getUntypedList().single());
    }

    public QueryFunctionList slice(int start)
    {
        return slice(start, Integer.MAX_VALUE);
    }

    public QueryFunctionList slice(int start, int end)
    {
        final UntypedList array = getUntypedList();
    
        // The untyped list normalises both bounds, and the new list is sized to the normalised
        // span. For example, slice(2, 5) allocates room for three elements.
        start = array.startRange(start);
        end = array.endRange(end);
    
        final QueryFunctionList list = new QueryFunctionList(end - start);
        list.getUntypedList().addRange(array, start, end);
        return list;
    }

    public java.util.List<QueryFunction> toGeneric()
    {
        return new com.sap.xscript.core.GenericList<QueryFunction>(this);
    }
}
