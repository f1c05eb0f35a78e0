package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.List;

/** An XS List implementation */
public class DayTimeDurationList extends ListBase implements Iterable<DayTimeDuration>
{
    /**
     * The shared empty instance is built with capacity Integer.MIN_VALUE; ListBase is relied on to
     * handle that value.
     */
    public static final DayTimeDurationList empty = new DayTimeDurationList(Integer.MIN_VALUE);

    /** The empty constructor for internal construction of a DayTimeDurationList */
    public DayTimeDurationList()
    {
        // The default initial capacity is 4.
        this(4);
    }

    /** The constructor for internal construction of a DayTimeDurationList with the given initialCapacity */
    public DayTimeDurationList(int initialCapacity)
    {
        super(initialCapacity);
    }

    /** Adds a new entry at the end */
    public void add(DayTimeDuration value)
    {
        // Elements are stored without wrapping, unlike DecimalList, which boxes its values.
        getUntypedList().add(value);
    }

    /** Adds all entries from another list to the end of this list. */
    public void addAll(DayTimeDurationList other)
    {
        getUntypedList().addAll(other.getUntypedList());
    }

    /** Adds the given element to the list */
    public DayTimeDurationList addThis(DayTimeDuration value)
    {
        add(value);
        return this;
    }

    /** Makes a copy of the list */
    public DayTimeDurationList copy()
    {
        // Slicing from 0 to the end gives a new list with the same element references.
        return this.slice(0);
    }

    /** Gets the first element in the list */
    public DayTimeDuration first()
    {
        return Any_as_data_DayTimeDuration.cast(getUntypedList().first());
    }

    /** Creates an XS list instance from a generic list instance. */
    public static DayTimeDurationList from(List<DayTimeDuration> generic)
    {
        // The generic list is converted to an untyped list and then shared, so non-matching
        // elements are reported through shareWith.
        ListBase list = new GenericList<DayTimeDuration>(generic).toAnyList();
        return DayTimeDurationList.share(list);
    }

    /** Gets the value at a specific index */
    public DayTimeDuration get(int index)
    {
        return Any_as_data_DayTimeDuration.cast(getUntypedList().get(index));
    }

    /** Checks if the given element is contained in the list */
    public boolean includes(DayTimeDuration value)
    {
        return indexOf(value) != -1;
    }

    /** Returns the index of the given element in the list starting with index 0. Otherwise, -1 is returned. */
    public int indexOf(DayTimeDuration value)
    {
        return indexOf(value, 0);
    }

    /** Returns the index of the given element in the list starting with index start. Otherwise, -1 is returned. */
    public int indexOf(DayTimeDuration value, int start)
    {
        return getUntypedList().indexOf(value, start);
    }

    /** Inserts all entries from another list at the given position into the list. */
    public void insertAll(int index, DayTimeDurationList other)
    {
        UntypedList list = getUntypedList();
        UntypedList otherList = other.getUntypedList();
        list.insertAll(index, otherList);
    }

    /** Inserts a value at a specific index. Following entries are shifted to the right. */
    public void insertAt(int index, DayTimeDuration value)
    {
        UntypedList list = getUntypedList();
        list.insertAt(index, value);
    }

    /** Returns an iterator for the elements of the list */
    public java.util.Iterator<DayTimeDuration> iterator()
    {
        return toGeneric().iterator();
    }

    /** Gets the last element in the list */
    public DayTimeDuration last()
    {
        return Any_as_data_DayTimeDuration.cast(getUntypedList().last());
    }

    /** Returns the last index of the given element in the list starting at index (length - 1). Otherwise, -1 is returned. */
    public int lastIndexOf(DayTimeDuration value)
    {
        // Integer.MAX_VALUE as the start means searching back from the last element.
        return lastIndexOf(value, Integer.MAX_VALUE);
    }

    /** Returns the last index of the given element in the list starting at index start. Otherwise, -1 is returned. */
    public int lastIndexOf(DayTimeDuration value, int start)
    {
        return getUntypedList().lastIndexOf(value, start);
    }

    /** Sets a value at a given position in the list */
    public void set(int index, DayTimeDuration value)
    {
        getUntypedList().set(index, value);
    }

    /** Creates a new list instance from an existing list instance by reference, if possible. */
    public static DayTimeDurationList share(ListBase list)
    {
        // Matching elements are copied into the result and any other element sets unknownAdded;
        // shareWith then decides whether the given list is used by reference.
        UntypedList base = list.getUntypedList();
        int length = base.length();
        DayTimeDurationList result = new DayTimeDurationList(length);
        boolean unknownAdded = false;
        for (int i = 0; i < length; i++)
        {
            Object element = base.get(i);
            if (element instanceof DayTimeDuration)
            {
                result.add((DayTimeDuration)element);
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
    public DayTimeDuration single()
    {
        return Any_as_data_DayTimeDuration.cast(getUntypedList().single());
    }

    /** Creates a slice of the list containing the sub-list of the entries starting at the given index and continuing to the end. */
    public DayTimeDurationList slice(int start)
    {
        return this.slice(start, Integer.MAX_VALUE);
    }

    /** Creates a slice of the list bounded by a start and end index. The slice contains the sub-list of the entries starting at the index specified by start (inclusive) and continuing to end (exclusive). */
    public DayTimeDurationList slice(int start, int end)
    {
        UntypedList list = getUntypedList();
        // Both bounds are clamped by the untyped list, so the capacity computed as end - start
        // uses the adjusted bounds.
        start = list.startRange(start);
        end = list.endRange(end);
        DayTimeDurationList result = new DayTimeDurationList(end - start);
        UntypedList resultList = result.getUntypedList();
        resultList.addRange(list, start, end);
        return result;
    }

    /** Makes the list visible as a Java List. */
    public java.util.List<DayTimeDuration> toGeneric()
    {
        return new GenericList<DayTimeDuration>(this);
    }

}
