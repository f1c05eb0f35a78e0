package com.sap.xscript.csdl;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.data.ListBase;

import java.util.Iterator;
import java.util.List;

/**
 * Typed view over an untyped list. Reads cast every element back through
 * Any_as_csdl_AnnotationToResolve, so a foreign element in the underlying list fails on read
 * rather than on insert.
 */
class AnnotationToResolveList extends ListBase implements Iterable<AnnotationToResolve>
{
    /**
     * Shared empty instance built with the Integer.MIN_VALUE capacity marker. Callers must not add
     * to it, because every user sees the same object.
     */
    public static final AnnotationToResolveList empty = new AnnotationToResolveList(Integer.MIN_VALUE);

    public AnnotationToResolveList()
        // Construct an empty list.
    {
        // Four is only a starting capacity; the list grows past it.
        this(4);
    }

    public AnnotationToResolveList(int initialCapacity)
        // Construct an empty list. The initial capacity specifies the expected number of entries which is important
        // for performance reasons. The list can hold more than this number of entries if necessary.
    {
        super(initialCapacity);
    }

    public void add(AnnotationToResolve value)
        // Append an entry. Preserve the existing order.
    {
        getUntypedList().add((value));
    }

    public void addAll(AnnotationToResolveList value)
        // Append all entries. Preserve the existing order.
    {
        getUntypedList().addAll(value.getUntypedList());
    }

    public AnnotationToResolveList addThis(AnnotationToResolve value)
        // Append an entry. Preserve the existing order. Return the list.
    {
        add(value);
        return this;
    }

    public AnnotationToResolveList copy()
        // Construct a list with all entries.
    {
        // A copy is a full slice, from index 0 to the clamped end.
        return slice(0);
    }

    public AnnotationToResolve first()
        // Return the first entry. If the list is empty, an exception is thrown.
    {
        Object result = (getUntypedList().first());
        return Any_as_csdl_AnnotationToResolve.cast(result);
    }

    public static AnnotationToResolveList from(List<AnnotationToResolve> list)
        // Copy all entries.
    {
        // The incoming java.util.List is wrapped and then passed through share, so any entry of
        // another type is left out of the result.
        return share(new GenericList<AnnotationToResolve>(list).toAnyList());
    }

    public AnnotationToResolve get(int index)
        // Return the entry with the given index. If the index is out of range, an exception is thrown.
    {
        Object result = (getUntypedList().get(index));
        return Any_as_csdl_AnnotationToResolve.cast(result);
    }

    public boolean includes(AnnotationToResolve value)
        // Return true if the value is contained in the list.
    {
        // This depends on indexOf returning -1 on a miss.
        return indexOf(value) != -1;
    }

    public int indexOf(AnnotationToResolve value)
        // Return the first index of the given value or -1 if the value is not found.
    {
        return indexOf(value, 0);
    }

    public int indexOf(AnnotationToResolve value, int startIndex)
        // Search for the first occurrence after startIndex. Return the index of the given value or -1 if the value is not found.
    {
        return getUntypedList().indexOf(value, startIndex);
    }

    public void insertAll(int index, AnnotationToResolveList list)
        // Insert all entries of the given list before the given index. If the index is out of range, an exception is thrown.
    {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    public void insertAt(int index, AnnotationToResolve value)
        // Insert an entry before the given index. If the index is out of range, an exception is thrown.
    {
        getUntypedList().insertAt(index, (value));
    }

    public Iterator<AnnotationToResolve> iterator()
        // Iterate over all entries. The list must not be modified during the iteration.
    {
        // Iteration runs over a generic copy, so changing the list during iteration does not
        // affect the loop that is already running.
        return toGeneric().iterator();
    }

    public AnnotationToResolve last()
        // Return the last entry. If the list is empty, an exception is thrown.
    {
        Object result = (getUntypedList().last());
        return Any_as_csdl_AnnotationToResolve.cast(result);
    }

    public int lastIndexOf(AnnotationToResolve value)
        // Return the last index of the given value or -1 if the value is not found.
    {
        // Integer.MAX_VALUE makes the backward search start at the last element.
        return lastIndexOf(value, Integer.MAX_VALUE);
    }

    public int lastIndexOf(AnnotationToResolve value, int startIndex)
        // Search for the first occurrence starting with and lower or equal than startIndex. Return the index of the given value or -1 if the value is not found.
    {
        return getUntypedList().lastIndexOf(value, startIndex);
    }

    public void set(int index, AnnotationToResolve value)
        // Update the entry at the given index. If the index is out of range, an exception is thrown.
    {
        getUntypedList().set(index, (value));
    }

    /**
     * Builds a typed list holding only the entries of the right type, keeping their order, and
     * ties it to the source list through shareWith. The flag tells shareWith whether anything was
     * dropped.
     */
    public static AnnotationToResolveList share(ListBase list)
    {
        UntypedList untypedList = list.getUntypedList();
        int len = untypedList.length();
        AnnotationToResolveList result = new AnnotationToResolveList(len);
        boolean foundWrongTypes = false;

        for (int i = 0; i < len; ++i)
        {
            Object element = untypedList.get(i);

            // An entry of another type is not an error here; it is skipped and only recorded in
            // the flag.
            if (element instanceof AnnotationToResolve)
                result.add(((AnnotationToResolve)element));
            else
                foundWrongTypes = true;
        }

        result.shareWith(list, foundWrongTypes);
        return result;
    }

    public AnnotationToResolve single()
        // Return the only entry. If the list does not contain exactly one entry, an exception is thrown.
    {
        Object result = (getUntypedList().single());
        return Any_as_csdl_AnnotationToResolve.cast(result);
    }

    public AnnotationToResolveList slice(int fromIndex)
        // Construct a list with all entries starting from and including the startIndex.
    {
        // Integer.MAX_VALUE means slicing to the end; endRange clamps it to the length.
        return slice(fromIndex, Integer.MAX_VALUE);
    }

    public AnnotationToResolveList slice(int fromIndex, int toIndex)
        // Construct a list with all entries starting from and including the fromIndex to but not including the toIndex.
    {
        UntypedList source = getUntypedList();
        // startRange and endRange normalise the bounds before they are used. The capacity is to
        // minus from; for example, a slice from 2 to 5 of a ten-entry list reserves room for 3
        // entries.
        int from = source.startRange(fromIndex);
        int to = source.endRange(toIndex);
        AnnotationToResolveList result = new AnnotationToResolveList(to - from);
        result.getUntypedList().addRange(source, from, to);
        return result;
    }

    public List<AnnotationToResolve> toGeneric()
        // Create a copy of this list as generic java.util.List.
    {
        // A new wrapper is created on every call.
        return new GenericList<AnnotationToResolve>(this);
    }

}
