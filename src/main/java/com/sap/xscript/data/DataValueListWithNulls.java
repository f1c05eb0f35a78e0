package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/** A DataValueListWithNulls is a ListBase containing DataValue or null objects. */
public class DataValueListWithNulls extends ListBase implements Iterable<DataValue> {

  /** Construct a default-sized list */
  public DataValueListWithNulls() {
    // Four slots are only a starting capacity; the list still starts empty.
    this(4);
  }

  /** Construct an empty list with an initialized capacity */
  public DataValueListWithNulls(int capacity) {
    super(capacity);
  }

  /** Append single item to end of list */
  public void add(DataValue item) {
    getUntypedList().add(item);
  }

  /** Append many items from another list to end of list */
  public void addAll(DataValueListWithNulls list) {
    getUntypedList().addAll(list.getUntypedList());
  }

  /** Append single item to end of list and return 'this' */
  public DataValueListWithNulls addThis(DataValue item) {
    add(item);
    return this;
  }

  /** Returns a copy of the list */
  public DataValueListWithNulls copy() {
    return slice(0);
  }

  /** Returns the first element. */
  public DataValue first() {
    // Null entries are allowed, so the first item may be null.
    return Any_asNullable_data_DataValue.cast(getUntypedList().first());
  }

  /** Returns list populated from a generic list */
  public static DataValueListWithNulls from(List<DataValue> items) {
    // Nulls from the generic list are kept, because share below accepts null items.
    return share(new GenericList<DataValue>(items).toAnyList());
  }

  /** Get item at offset */
  public DataValue get(int index) {
    // A null item is returned as null instead of failing the cast.
    return Any_asNullable_data_DataValue.cast(getUntypedList().get(index));
  }

  /** Returns true if list contains item. */
  public boolean includes(DataValue item) {
    return indexOf(item) != -1;
  }

  /** Determines index of value in list or returns -1. */
  public int indexOf(DataValue value) {
    return indexOf(value, 0);
  }

  /** Determines index of value in list or returns -1. */
  public int indexOf(DataValue value, int start) {
    return getUntypedList().indexOf(value, start);
  }

  /** Insert all items from another list at an offset within the list. */
  public void insertAll(int index, DataValueListWithNulls list) {
    getUntypedList().insertAll(index, list.getUntypedList());
  }

  /** Insert single item into list by offset. */
  public void insertAt(int index, DataValue item) {
    getUntypedList().insertAt(index, item);
  }

  /** Returns an iterator for this list. */
  public Iterator<DataValue> iterator() {
    return toGeneric().iterator();
  }

  /** Returns the last element. */
  public DataValue last() {
    return Any_asNullable_data_DataValue.cast(getUntypedList().last());
  }

  /** Determines last index of value in list or returns -1. */
  public int lastIndexOf(DataValue value) {
    return lastIndexOf(value, Integer.MAX_VALUE);
  }

  /** Determines last index of value in list, searching backwards from lastIndex, or returns -1. */
  public int lastIndexOf(DataValue value, int lastIndex) {
    return getUntypedList().lastIndexOf(value, lastIndex);
  }

  /** Set a specific item in a list */
  public void set(int index, DataValue value) {
    getUntypedList().set(index, value);
  }

  /** Create a share view of one list as another */
  public static DataValueListWithNulls share(ListBase list) {
    UntypedList source = list.getUntypedList();
    int size = source.length();
    DataValueListWithNulls result = new DataValueListWithNulls(size);
    boolean isWeakShared = false;
    for (int i = 0; i < size; i++) {
      Object nullableItem = source.get(i);
      // Null passes this check along with any DataValue, so only items of other types are dropped.
      if (Any_isNullable_data_DataValue.check(nullableItem)) {
        DataValue item = (DataValue) nullableItem;
        result.add(item);
      } else {
        // Only an item that is neither null nor a DataValue marks the share as weak.
        isWeakShared = true;
      }
    }
    // The weak flag is passed on only after every source item has been checked.
    result.shareWith(list, isWeakShared);
    return result;
  }

  /** Returns the single value of the list. */
  public DataValue single() {
    return Any_asNullable_data_DataValue.cast(getUntypedList().single());
  }

  /** Returns slice of list starting at offset. */
  public DataValueListWithNulls slice(int fromIndex) {
    return slice(fromIndex, Integer.MAX_VALUE);
  }

  /** Returns slice of list between the given offsets. */
  public DataValueListWithNulls slice(int fromIndex, int toIndex) {
    UntypedList source = getUntypedList();
    int actualFrom = source.startRange(fromIndex);
    // End offsets past the length are clamped, so slice(0) copies the whole list.
    int actualTo = source.endRange(toIndex);
    // With a list of 4 and slice(1), the bounds are 1 and 4, so the capacity is 3.
    DataValueListWithNulls result = new DataValueListWithNulls(actualTo - actualFrom);
    result.getUntypedList().addRange(source, actualFrom, actualTo);
    return result;
  }

  /** Returns an empty list, which is a singleton that may be shared. */
  public static final DataValueListWithNulls empty = new DataValueListWithNulls(Integer.MIN_VALUE);

  /** Returns a generic version of this list view. */
  public List<DataValue> toGeneric() {
    return new GenericList<DataValue>(this);
  }
};
