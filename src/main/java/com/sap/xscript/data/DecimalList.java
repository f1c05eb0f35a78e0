package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.math.BigDecimal;
import java.util.List;

/** An XS List implementation */
public class DecimalList extends ListBase implements Iterable<BigDecimal>
{
    /**
     * The shared empty instance is built with capacity Integer.MIN_VALUE; ListBase is relied on to
     * handle that value.
     */
    public static final DecimalList empty = new DecimalList(Integer.MIN_VALUE);

    /** The empty constructor for internal construction of a DecimalList */
    public DecimalList()
    {
        this(4);
    }

    /** The constructor for internal construction of a DecimalList with the given initialCapacity */
    public DecimalList(int initialCapacity)
    {
        super(initialCapacity);
    }

    /** Adds a new entry at the end */
    public void add(BigDecimal value)
    {
        // Values are boxed as DecimalValue in storage and unwrapped on read, so every accessor
        // converts.
        getUntypedList().add(DecimalValue.of(value));
    }

    /** Adds all entries from another list to the end of this list. */
    public void addAll(DecimalList other)
    {
        getUntypedList().addAll(other.getUntypedList());
    }

    /** Adds the given element to the list */
    public DecimalList addThis(BigDecimal value)
    {
        add(value);
        return this;
    }

    /** Makes a copy of the list */
    public DecimalList copy()
    {
        return this.slice(0);
    }

    /** Gets the first element in the list */
    public BigDecimal first()
    {
        return DecimalValue.unwrap(getUntypedList().first());
    }

    /** Creates an XS list instance from a generic list instance. */
    public static DecimalList from(List<BigDecimal> generic)
    {
        ListBase list = new GenericList.OfDecimal(generic).toAnyList();
        return DecimalList.share(list);
    }

    /** Gets the value at a specific index */
    public BigDecimal get(int index)
    {
        return DecimalValue.unwrap(getUntypedList().get(index));
    }

    /** Checks if the given element is contained in the list */
    public boolean includes(BigDecimal value)
    {
        return indexOf(value) != -1;
    }

    /** Returns the index of the given element in the list starting with index 0. Otherwise, -1 is returned. */
    public int indexOf(BigDecimal value)
    {
        return indexOf(value, 0);
    }

    /** Returns the index of the given element in the list starting with index start. Otherwise, -1 is returned. */
    public int indexOf(BigDecimal value, int start)
    {
        // The search value is boxed the same way so that it is compared against the stored
        // DecimalValue elements.
        return getUntypedList().indexOf(DecimalValue.of(value), start);
    }

    /** Inserts all entries from another list at the given position into the list. */
    public void insertAll(int index, DecimalList other)
    {
        UntypedList list = getUntypedList();
        UntypedList otherList = other.getUntypedList();
        list.insertAll(index, otherList);
    }

    /** Inserts a value at a specific index. Following entries are shifted to the right. */
    public void insertAt(int index, BigDecimal value)
    {
        UntypedList list = getUntypedList();
        list.insertAt(index, DecimalValue.of(value));
    }

    /** Returns an iterator for the elements of the list */
    public java.util.Iterator<BigDecimal> iterator()
    {
        return toGeneric().iterator();
    }

    /** Gets the last element in the list */
    public BigDecimal last()
    {
        return DecimalValue.unwrap(getUntypedList().last());
    }

    /** Returns the last index of the given element in the list starting at index (length - 1). Otherwise, -1 is returned. */
    public int lastIndexOf(BigDecimal value)
    {
        return lastIndexOf(value, Integer.MAX_VALUE);
    }

    /** Returns the last index of the given element in the list starting at index start. Otherwise, -1 is returned. */
    public int lastIndexOf(BigDecimal value, int start)
    {
        // Integer.MAX_VALUE as the start in the overload above means searching back from the last
        // element.
        return getUntypedList().lastIndexOf(DecimalValue.of(value), start);
    }

    /** Sets a value at a given position in the list */
    public void set(int index, BigDecimal value)
    {
        getUntypedList().set(index, DecimalValue.of(value));
    }

    /** Creates a new list instance from an existing list instance by reference, if possible. */
    public static DecimalList share(ListBase list)
    {
        UntypedList base = list.getUntypedList();
        int length = base.length();
        DecimalList result = new DecimalList(length);
        boolean unknownAdded = false;
        for (int i = 0; i < length; i++)
        {
            Object element = base.get(i);
            // Only DecimalValue elements are copied; any other element sets unknownAdded for
            // shareWith.
            if (element instanceof DecimalValue)
            {
                result.add(DecimalValue.unwrap(element));
            }
            else
            {
                unknownAdded = true;
            }
        }
        result.shareWith(list, unknownAdded);
        return result;
    }

    /** Gets the single element in the list and fails if the list is not single(with exactly one entry). */
    public BigDecimal single()
    {
        return DecimalValue.unwrap(getUntypedList().single());
    }

    /** Creates a slice of the list containing the sub-list of the entries starting at the given index and continuing to the end. */
    public DecimalList slice(int start)
    {
        // An end of Integer.MAX_VALUE is clamped to the list length by endRange.
        return this.slice(start, Integer.MAX_VALUE);
    }

    /** Creates a slice of the list bounded by a start and end index. The slice contains the sub-list of the entries starting at the index specified by start (inclusive) and continuing to end (exclusive). */
    public DecimalList slice(int start, int end)
    {
        UntypedList list = getUntypedList();
        start = list.startRange(start);
        end = list.endRange(end);
        DecimalList result = new DecimalList(end - start);
        UntypedList resultList = result.getUntypedList();
        resultList.addRange(list, start, end);
        return result;
    }

    /** Makes the list visible as a Java List. */
    public java.util.List<BigDecimal> toGeneric()
    {
        return new GenericList.OfDecimal(this);
    }

}
