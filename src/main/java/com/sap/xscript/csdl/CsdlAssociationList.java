package com.sap.xscript.csdl;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.data.ListBase;

import java.util.Iterator;
import java.util.List;

/**
 * Typed view over an untyped list. Every read goes through Any_as_csdl_CsdlAssociation.cast, so an
 * element of the wrong type throws on access.
 */
class CsdlAssociationList extends ListBase implements Iterable<CsdlAssociation>
{
    /**
     * Shared empty instance using the Integer.MIN_VALUE marker. Do not add to it, because every
     * user sees the same object.
     */
    public static final CsdlAssociationList empty = new CsdlAssociationList(Integer.MIN_VALUE);

    public CsdlAssociationList()
        // Construct an empty list.
    {
        this(4);
    }

    public CsdlAssociationList(int initialCapacity)
        // Construct an empty list. The initial capacity specifies the expected number of entries which is important
        // for performance reasons. The list can hold more than this number of entries if necessary.
    {
        super(initialCapacity);
    }

    public void add(CsdlAssociation value)
        // Append an entry. Preserve the existing order.
    {
        getUntypedList().add((value));
    }

    public void addAll(CsdlAssociationList value)
        // Append all entries. Preserve the existing order.
    {
        getUntypedList().addAll(value.getUntypedList());
    }

    public CsdlAssociationList addThis(CsdlAssociation value)
        // Append an entry. Preserve the existing order. Return the list.
    {
        add(value);
        return this;
    }

    public CsdlAssociationList copy()
        // Construct a list with all entries.
    {
        return slice(0);
    }

    public CsdlAssociation first()
        // Return the first entry. If the list is empty, an exception is thrown.
    {
        Object result = (getUntypedList().first());
        return Any_as_csdl_CsdlAssociation.cast(result);
    }

    public static CsdlAssociationList from(List<CsdlAssociation> list)
        // Copy all entries.
    {
        // Goes through share, so entries of other types are dropped from the result.
        return share(new GenericList<CsdlAssociation>(list).toAnyList());
    }

    public CsdlAssociation get(int index)
        // Return the entry with the given index. If the index is out of range, an exception is thrown.
    {
        Object result = (getUntypedList().get(index));
        return Any_as_csdl_CsdlAssociation.cast(result);
    }

    public boolean includes(CsdlAssociation value)
        // Return true if the value is contained in the list.
    {
        return indexOf(value) != -1;
    }

    public int indexOf(CsdlAssociation value)
        // Return the first index of the given value or -1 if the value is not found.
    {
        return indexOf(value, 0);
    }

    public int indexOf(CsdlAssociation value, int startIndex)
        // Search for the first occurrence after startIndex. Return the index of the given value or -1 if the value is not found.
    {
        return getUntypedList().indexOf(value, startIndex);
    }

    public void insertAll(int index, CsdlAssociationList list)
        // Insert all entries of the given list before the given index. If the index is out of range, an exception is thrown.
    {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    public void insertAt(int index, CsdlAssociation value)
        // Insert an entry before the given index. If the index is out of range, an exception is thrown.
    {
        getUntypedList().insertAt(index, (value));
    }

    public Iterator<CsdlAssociation> iterator()
        // Iterate over all entries. The list must not be modified during the iteration.
    {
        // Iterates over a generic copy taken when iteration starts.
        return toGeneric().iterator();
    }

    public CsdlAssociation last()
        // Return the last entry. If the list is empty, an exception is thrown.
    {
        Object result = (getUntypedList().last());
        return Any_as_csdl_CsdlAssociation.cast(result);
    }

    public int lastIndexOf(CsdlAssociation value)
        // Return the last index of the given value or -1 if the value is not found.
    {
        return lastIndexOf(value, Integer.MAX_VALUE);
    }

    public int lastIndexOf(CsdlAssociation value, int startIndex)
        // Search for the first occurrence starting with and lower or equal than startIndex. Return the index of the given value or -1 if the value is not found.
    {
        return getUntypedList().lastIndexOf(value, startIndex);
    }

    public void set(int index, CsdlAssociation value)
        // Update the entry at the given index. If the index is out of range, an exception is thrown.
    {
        getUntypedList().set(index, (value));
    }

    /**
     * Copies only the CsdlAssociation entries, in their original order. The flag passed to
     * shareWith records whether any other entries were skipped.
     */
    public static CsdlAssociationList share(ListBase list)
    {
        UntypedList untypedList = list.getUntypedList();
        int len = untypedList.length();
        CsdlAssociationList result = new CsdlAssociationList(len);
        boolean foundWrongTypes = false;

        for (int i = 0; i < len; ++i)
        {
            Object element = untypedList.get(i);

            if (element instanceof CsdlAssociation)
                result.add(((CsdlAssociation)element));
            else
                foundWrongTypes = true;
        }

        result.shareWith(list, foundWrongTypes);
        return result;
    }

    public CsdlAssociation single()
        // Return the only entry. If the list does not contain exactly one entry, an exception is thrown.
    {
        Object result = (getUntypedList().single());
        return Any_as_csdl_CsdlAssociation.cast(result);
    }

    public CsdlAssociationList slice(int fromIndex)
        // Construct a list with all entries starting from and including the startIndex.
    {
        return slice(fromIndex, Integer.MAX_VALUE);
    }

    public CsdlAssociationList slice(int fromIndex, int toIndex)
        // Construct a list with all entries starting from and including the fromIndex to but not including the toIndex.
    {
        UntypedList source = getUntypedList();
        int from = source.startRange(fromIndex);
        int to = source.endRange(toIndex);
        // The capacity is the clamped range length; for example, from 1 to 4 gives 3.
        CsdlAssociationList result = new CsdlAssociationList(to - from);
        result.getUntypedList().addRange(source, from, to);
        return result;
    }

    public List<CsdlAssociation> toGeneric()
        // Create a copy of this list as generic java.util.List.
    {
        return new GenericList<CsdlAssociation>(this);
    }

}
