package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class ComplexValueList
    extends ListBase
    implements Iterable<ComplexValue>
{
    /**
     * Default type for lists whose item type has not been set through withItemType or withType.
     */
    private static final DataType TYPE = DataType.listOf(ComplexType.undefined);

    private DataType my_type;
    private String nextLink_;
    private String readLink_;
    private Long totalCount_;
    private boolean isReference_;

    public ComplexValueList()
    {
        this(4);
    }

    public ComplexValueList(int initial_capacity_)
    {
        super(initial_capacity_);

        // Every new list, including the shared empty one, begins with the undefined-item list type
        // until withItemType or withType replaces it.
        my_type = TYPE;
        isReference_ = false;
    }

    public void add(ComplexValue v)
    {
        getUntypedList().add(v);
    }

    public void addAll(ComplexValueList other_)
    {
        getUntypedList().addAll(other_.getUntypedList());
    }

    /**
     * Add a nullable value to a list.
     * Nullability of the new value is checked at run-time depending on the list's data type.
     *
     * @param v Value to add.
     * @return This.
     *
     * @throws CastException If the value is null but the list stores non-nullable objects.
     */
    public ComplexValueList addNullable(ComplexValue v)
    {
        // Same storage call as add; any null check depends on the list's data type, not on this
        // method.
        getUntypedList().add(v);

        return this;
    }

    public ComplexValueList addThis(ComplexValue v)
    {
        add(v);

        return this;
    }

    /**
     * Convert data value to list.
     *
     * @param v_ Value to cast.
     * @return Typed list.
     */
    public static ComplexValueList castRequired(DataValue v_)
    {
        return Any_as_data_ComplexValueList.cast(v_);
    }

    /**
     * Return a copy of the list.
     *
     * @return Copy of the list.
     */
    public ComplexValueList copy()
    {
        return slice(0);
    }

    /**
     * Checks whether two complex value lists have the same content.
     *
     * @param left_ Left value to compare.
     * @param right_ Right value to compare.
     * @return True if the values have the same type and content.
     */
    public static boolean equal(ComplexValueList left_, ComplexValueList right_)
    {
        if (left_ == null || right_ == null)
        {
            // Two nulls are equal; a single null is never equal to a list.
            return ((left_ == null) == (right_ == null));
        }

        // Lists of different length are unequal, so the element-by-element loop never indexes past
        // either end.
        int size_ = left_.length();

        if (size_ != right_.length())
        {
            return false;
        }

        for (int i = 0; i < size_; ++i)
        {
            // Elements are read with getNullable, so null entries can be compared without a cast
            // failure.
            ComplexValue v1_ = left_.getNullable(i);
            ComplexValue v2_ = right_.getNullable(i);

            // A null element is equal only to a null element at the same position; otherwise
            // ComplexValue.equal compares type and content.
            if (v1_ == null || v2_ == null)
            {
                if ((v1_ == null) != (v2_ == null))
                {
                    return false;
                }
            }
            else if (!ComplexValue.equal(v1_, v2_))
            {
                return false;
            }
        }

        return true;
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
        return Any_as_data_ComplexValue.cast(getUntypedList().first());
    }

    /**
     * Convert java.util.List via copy to ComplexValueList.
     * This method is used internally for implementing cast operations and calls to methods with list-typed parameters.
     *
     * @param from_ java.util.List object.
     *
     * @return Typed list.
     */
    public static ComplexValueList from(List<ComplexValue> from_)
    {
        // Only ComplexValue elements are kept; fromNullable below also keeps nulls.
        return share(new GenericList<>(from_).toAnyList());
    }

    /**
     * Convert java.util.List via copy to ComplexValueList.
     * This method is used internally for implementing cast operations and calls to methods with list-typed parameters.
     *
     * @param from_ java.util.List object.
     *
     * @return Typed list.
     */
    public static ComplexValueList fromNullable(List<ComplexValue> from_)
    {
        return shareNullable(new GenericList<>(from_).toAnyList());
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
        return Any_as_data_ComplexValue.cast(getUntypedList().get(index_));
    }

    /**
     * Return data type.
     *
     * @return Data type.
     */
    @Override
    public DataType getDataType()
    {
        return my_type;
    }

    public String getNextLink()
    {
        return nextLink_;
    }

    /**
     * Return the element at the specified position.
     *
     * @param index_ Index of the element.
     * @return Element at the specified position in the list.
     *
     * @throws CastException If the index is out of range (index < 0 || index >= size()) or the storage type is wrong.
     */
    public ComplexValue getNullable(int index_)
    {
        return Any_asNullable_data_ComplexValue.cast(getUntypedList().get(index_));
    }

    public String getReadLink()
    {
        return readLink_;
    }

    public Long getTotalCount()
    {
        return totalCount_;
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

    public void insertAll(int index_, ComplexValueList insert_)
    {
        getUntypedList().insertAll(index_, insert_.getUntypedList());
    }

    public void insertAt(int index_, ComplexValue v)
    {
        getUntypedList().insertAt(index_, v);
    }

    public boolean isReference()
    {
        return isReference_;
    }

    /**
     * Get last element of non-empty list.
     *
     * @return Last element.
     */
    public ComplexValue last()
    {
        return Any_as_data_ComplexValue.cast(getUntypedList().last());
    }

    public int lastIndexOf(ComplexValue v)
    {
        // Integer.MAX_VALUE as start makes the backward search begin at the last element.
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

    public void setNextLink(String nextLink_)
    {
        this.nextLink_ = nextLink_;
    }

    /**
     * Set value at the specified position.
     *
     * @param index_ Index of the value.
     * @param v Value to store.
     *
     * @throws CastException If v cannot be stored in the list's data type or the index is out of range (index < 0 || index >= size()).
     */
    public void setNullable(int index_, ComplexValue v)
    {
        getUntypedList().set(index_, v);
    }

    public void setReadLink(String readLink_)
    {
        this.readLink_ = readLink_;
    }

    public void setReference(boolean isReference_)
    {
        this.isReference_ = isReference_;
    }

    public void setTotalCount(Long totalCount_)
    {
        this.totalCount_ = totalCount_;
    }

    /**
     * Create a new list from a given untyped list.
     * The returned list may either share the backing array with u_ or create a copy of it if u_ contains items of the wrong type.
     *
     * @param u_ Untyped list.
     * @return Typed list.
     */
    public static ComplexValueList share(ListBase u_)
    {
        // Items that are not ComplexValue, including nulls, are dropped and set copied_, so
        // shareWith does not share storage with u_.
        UntypedList list_ = u_.getUntypedList();
        int size_ = list_.length();
        ComplexValueList result_ = new ComplexValueList(size_);
        boolean copied_ = false;

        for (int i = 0; i < size_; i++)
        {
            Object v_ = list_.get(i);

            if (v_ instanceof ComplexValue)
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
     * Create a new list from a given untyped list that may contain null values.
     *
     * @param u_ Untyped list.
     * @return Typed list.
     */
    public static ComplexValueList shareNullable(ListBase u_)
    {
        return Share_withNullable_ComplexValueList.call(u_);
    }

    /**
     * Get single element of list.
     *
     * @return Single element.
     */
    public ComplexValue single()
    {
        return Any_as_data_ComplexValue.cast(getUntypedList().single());
    }

    public ComplexValueList slice(int start_)
    {
        return slice(start_, Integer.MAX_VALUE);
    }

    public ComplexValueList slice(int start_, int end_)
    {
        UntypedList list_ = getUntypedList();
        int startIndex_ = list_.startRange(start_);
        int endIndex_ = list_.endRange(end_);
        // For a list of 10, slice(3, 7) gives a new list of 4 items; nextLink, readLink,
        // totalCount, reference flag and type are not copied and take their defaults.
        ComplexValueList result_ = new ComplexValueList((endIndex_ - startIndex_));

        result_.getUntypedList().addRange(list_, startIndex_, endIndex_);

        return result_;
    }

    public List<ComplexValue> toGeneric()
    {
        return new GenericList<>(this);
    }

    /**
     * Set type of complex values in the list.
     *
     * @param v Data type of complex values to create in the list.
     * @return This.
     */
    public ComplexValueList withItemType(DataType v)
    {
        // Wraps the item type in a list type; withType below stores the given type unchanged.
        my_type = DataType.listOf(v);

        return this;
    }

    public ComplexValueListWithNulls withNulls()
    {
        // Gives a nullable view of the same items, built through ComplexValueListWithNulls.share.
        return ComplexValueListWithNulls.share(this);
    }

    /**
     * Set data type of the list.
     *
     * @param v_ Data type.
     * @return This.
     */
    public ComplexValueList withType(DataType v_)
    {
        my_type = v_;

        return this;
    }

    // Declared after TYPE so that the empty list gets the list data type
    public static final ComplexValueList empty = new ComplexValueList(Integer.MIN_VALUE);
}
