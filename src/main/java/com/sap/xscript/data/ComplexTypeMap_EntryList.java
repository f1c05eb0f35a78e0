package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class ComplexTypeMap_EntryList
    extends ListBase
    implements Iterable<ComplexTypeMap_Entry>
{
    public ComplexTypeMap_EntryList()
    {
        this(4);
    }

    public ComplexTypeMap_EntryList(int initial_capacity_)
    {
        super(initial_capacity_);
    }

    public void add(ComplexTypeMap_Entry v)
    {
        getUntypedList().add(v);
    }

    public void addAll(ComplexTypeMap_EntryList other_)
    {
        getUntypedList().addAll(other_.getUntypedList());
    }

    public ComplexTypeMap_EntryList addThis(ComplexTypeMap_Entry v)
    {
        add(v);

        return this;
    }

    /**
     * Return a copy of the list.
     *
     * @return Copy of the list.
     */
    public ComplexTypeMap_EntryList copy()
    {
        // slice(0) runs to Integer.MAX_VALUE, which endRange clamps to the length, so the copy
        // holds every element.
        return slice(0);
    }

    @Override
    public Iterator<ComplexTypeMap_Entry> iterator()
    {
        return toGeneric().iterator();
    }

    /**
     * Get first element of non-empty list.
     *
     * @return First element.
     */
    public ComplexTypeMap_Entry first()
    {
        return Any_as_data_ComplexTypeMap_Entry.cast(getUntypedList().first());
    }

    /**
     * Convert java.util.List via copy to ComplexTypeMap_EntryList.
     * This method is used internally for implementing cast operations and calls to methods with list-typed parameters.
     *
     * @param from_ java.util.List object.
     *
     * @return Typed list.
     */
    public static ComplexTypeMap_EntryList from(List<ComplexTypeMap_Entry> from_)
    {
        // The java.util.List is copied first, and share then keeps only ComplexTypeMap_Entry
        // items.
        return share(new GenericList<>(from_).toAnyList());
    }

    /**
     * Return the element at the specified position.
     *
     * @param index_ Index of the element.
     * @return Element at the specified position in the list.
     *
     * @throws CastException If the index is out of range (index < 0 || index >= size()) or the storage type is wrong.
     */
    public ComplexTypeMap_Entry get(int index_)
    {
        return Any_as_data_ComplexTypeMap_Entry.cast(getUntypedList().get(index_));
    }

    /**
     * Return whether the list contains an element.
     *
     * @param v Element.
     * @return Whether v was found.
     */
    public boolean includes(ComplexTypeMap_Entry v)
    {
        return indexOf(v) != -1;
    }

    public int indexOf(ComplexTypeMap_Entry v)
    {
        return indexOf(v, 0);
    }

    public int indexOf(ComplexTypeMap_Entry v, int start_)
    {
        return getUntypedList().indexOf(v, start_);
    }

    public void insertAll(int index_, ComplexTypeMap_EntryList insert_)
    {
        getUntypedList().insertAll(index_, insert_.getUntypedList());
    }

    public void insertAt(int index_, ComplexTypeMap_Entry v)
    {
        getUntypedList().insertAt(index_, v);
    }

    /**
     * Get last element of non-empty list.
     *
     * @return Last element.
     */
    public ComplexTypeMap_Entry last()
    {
        return Any_as_data_ComplexTypeMap_Entry.cast(getUntypedList().last());
    }

    public int lastIndexOf(ComplexTypeMap_Entry v)
    {
        // Integer.MAX_VALUE as start makes the backward search begin at the last element.
        return lastIndexOf(v, Integer.MAX_VALUE);
    }

    public int lastIndexOf(ComplexTypeMap_Entry v, int start_)
    {
        return getUntypedList().lastIndexOf(v, start_);
    }

    /**
     * Set value at the specified position.
     *
     * @param index_ Index of the value.
     * @param v Value to store.
     *
     * @throws CastException If v cannot be stored in the list's data type or the index is out of range (index < 0 || index >= size()).
     */
    public void set(int index_, ComplexTypeMap_Entry v)
    {
        getUntypedList().set(index_, v);
    }

    /**
     * Create a new list from a given untyped list.
     * The returned list may either share the backing array with u_ or create a copy of it if u_ contains items of the wrong type.
     *
     * @param u_ Untyped list.
     * @return Typed list.
     */
    public static ComplexTypeMap_EntryList share(ListBase u_)
    {
        // Copies every element of the right type into the result; if any element had another type,
        // copied_ tells shareWith that the result must not share storage with u_.
        UntypedList list_ = u_.getUntypedList();
        int size_ = list_.length();
        ComplexTypeMap_EntryList result_ = new ComplexTypeMap_EntryList(size_);
        boolean copied_ = false;

        for (int i = 0; i < size_; i++)
        {
            Object v_ = list_.get(i);

            if (v_ instanceof ComplexTypeMap_Entry)
            {
                result_.add((ComplexTypeMap_Entry)(v_));
            }
            else
            {
                copied_ = true;
            }
        }

        result_.shareWith(u_, copied_);

        return result_;
    }

    /**
     * Get single element of list.
     *
     * @return Single element.
     */
    public ComplexTypeMap_Entry single()
    {
        return Any_as_data_ComplexTypeMap_Entry.cast(getUntypedList().single());
    }

    public ComplexTypeMap_EntryList slice(int start_)
    {
        return slice(start_, Integer.MAX_VALUE);
    }

    public ComplexTypeMap_EntryList slice(int start_, int end_)
    {
        UntypedList list_ = getUntypedList();
        int startIndex_ = list_.startRange(start_);
        int endIndex_ = list_.endRange(end_);
        // For a list of 10, slice(3, 7) gives 3 and 7 here and a result with capacity and length
        // 4.
        ComplexTypeMap_EntryList result_ = new ComplexTypeMap_EntryList((endIndex_ - startIndex_));

        result_.getUntypedList().addRange(list_, startIndex_, endIndex_);

        return result_;
    }

    public List<ComplexTypeMap_Entry> toGeneric()
    {
        return new GenericList<>(this);
    }

    /**
     * The Integer.MIN_VALUE capacity is passed to ListBase, which treats it as the marker for the
     * shared empty list.
     */
    public static final ComplexTypeMap_EntryList empty = new ComplexTypeMap_EntryList(Integer.MIN_VALUE);
}
