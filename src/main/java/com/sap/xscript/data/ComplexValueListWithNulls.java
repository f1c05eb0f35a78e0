package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class ComplexValueListWithNulls
    extends ListBase
    implements Iterable<ComplexValue>
{
    public ComplexValueListWithNulls()
    {
        this(4);
    }

    public ComplexValueListWithNulls(int initial_capacity_)
    {
        super(initial_capacity_);
    }

    public void add(ComplexValue v)
    {
        getUntypedList().add(v);
    }

    public void addAll(ComplexValueListWithNulls other_)
    {
        getUntypedList().addAll(other_.getUntypedList());
    }

    public ComplexValueListWithNulls addThis(ComplexValue v)
    {
        add(v);

        return this;
    }

    /**
     * Return a copy of the list.
     *
     * @return Copy of the list.
     */
    public ComplexValueListWithNulls copy()
    {
        return slice(0);
    }

    @Override
    public Iterator<ComplexValue> iterator()
    {
        return toGeneric().iterator();
    }

    /**
     * Get first element of non-empty list.
     *
     * @return First element.
     */
    public ComplexValue first()
    {
        // Cast as nullable, so a null first element is returned as null rather than rejected.
        return Any_asNullable_data_ComplexValue.cast(getUntypedList().first());
    }

    /**
     * Convert java.util.List via copy to ComplexValueListWithNulls.
     * This method is used internally for implementing cast operations and calls to methods with list-typed parameters.
     *
     * @param from_ java.util.List object.
     *
     * @return Typed list.
     */
    public static ComplexValueListWithNulls from(List<ComplexValue> from_)
    {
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
    public ComplexValue get(int index_)
    {
        return Any_asNullable_data_ComplexValue.cast(getUntypedList().get(index_));
    }

    /**
     * Return whether the list contains an element.
     *
     * @param v Element.
     * @return Whether v was found.
     */
    public boolean includes(ComplexValue v)
    {
        return indexOf(v) != -1;
    }

    public int indexOf(ComplexValue v)
    {
        return indexOf(v, 0);
    }

    public int indexOf(ComplexValue v, int start_)
    {
        return getUntypedList().indexOf(v, start_);
    }

    public void insertAll(int index_, ComplexValueListWithNulls insert_)
    {
        getUntypedList().insertAll(index_, insert_.getUntypedList());
    }

    public void insertAt(int index_, ComplexValue v)
    {
        getUntypedList().insertAt(index_, v);
    }

    /**
     * Get last element of non-empty list.
     *
     * @return Last element.
     */
    public ComplexValue last()
    {
        return Any_asNullable_data_ComplexValue.cast(getUntypedList().last());
    }

    public int lastIndexOf(ComplexValue v)
    {
        return lastIndexOf(v, Integer.MAX_VALUE);
    }

    public int lastIndexOf(ComplexValue v, int start_)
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
    public void set(int index_, ComplexValue v)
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
    public static ComplexValueListWithNulls share(ListBase u_)
    {
        UntypedList list_ = u_.getUntypedList();
        int size_ = list_.length();
        ComplexValueListWithNulls result_ = new ComplexValueListWithNulls(size_);
        boolean copied_ = false;

        for (int i = 0; i < size_; i++)
        {
            Object v_ = list_.get(i);

            // Unlike ComplexValueList.share, nulls pass this check and are kept; only items of
            // other types set copied_.
            if (Any_isNullable_data_ComplexValue.check(v_))
            {
                result_.add((ComplexValue)(v_));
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
    public ComplexValue single()
    {
        return Any_asNullable_data_ComplexValue.cast(getUntypedList().single());
    }

    public ComplexValueListWithNulls slice(int start_)
    {
        return slice(start_, Integer.MAX_VALUE);
    }

    public ComplexValueListWithNulls slice(int start_, int end_)
    {
        UntypedList list_ = getUntypedList();
        int startIndex_ = list_.startRange(start_);
        int endIndex_ = list_.endRange(end_);
        // For a list of 10, slice(3, 7) yields capacity and length 4; null entries in the range
        // are copied too.
        ComplexValueListWithNulls result_ = new ComplexValueListWithNulls((endIndex_ - startIndex_));

        result_.getUntypedList().addRange(list_, startIndex_, endIndex_);

        return result_;
    }

    public List<ComplexValue> toGeneric()
    {
        return new GenericList<>(this);
    }

    /**
     * The Integer.MIN_VALUE capacity is passed to ListBase as the marker for the shared empty
     * list.
     */
    public static final ComplexValueListWithNulls empty = new ComplexValueListWithNulls(Integer.MIN_VALUE);
}
