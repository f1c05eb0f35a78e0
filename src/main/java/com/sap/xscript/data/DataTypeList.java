package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/** A DataTypeList is a ListBase containing DataType objects. */
public class DataTypeList extends ListBase implements Iterable<DataType> {

  /** Create a list with an initial capacity of four. */
  public DataTypeList() {
    // Four slots are only a starting capacity; the list still starts empty and grows as items are
    // added.
    this(4);
  }

  /** Create a list with the given initial capacity. */
  public DataTypeList(int capacity) {
    super(capacity);
  }

  /** Append single item to end of list */
  public void add(DataType item) {
    getUntypedList().add(item);
  }

  /** Append many items from another list to end of list */
  public void addAll(DataTypeList list) {
    getUntypedList().addAll(list.getUntypedList());
  }

  /** Append single item to end of list and return 'this' */
  public DataTypeList addThis(DataType item) {
    add(item);
    return this;
  }

  /** Returns a copy of the list */
  public DataTypeList copy() {
    // Slicing from zero to the end yields a new backing list, so later adds or sets on the copy
    // leave this list unchanged.
    return slice(0);
  }

  /** Returns the first element. */
  public DataType first() {
    return Any_as_data_DataType.cast(getUntypedList().first());
  }

  /** Returns list populated from a generic list */
  public static DataTypeList from(List<DataType> items) {
    // The generic list is first wrapped as an untyped list, so the share view and its item
    // filtering apply here too.
    return share(new GenericList<DataType>(items).toAnyList());
  }

  /** Get item at offset */
  public DataType get(int index) {
    return Any_as_data_DataType.cast(getUntypedList().get(index));
  }

  /** Returns the comparer that sorts data types by name. */
  @Override
  public Comparer getComparer() {
    return DataTypeList_SortByName.singleton;
  }

  /** Get nullable item at offset */
  DataType getNullable(int index) {
    Object value = getUntypedList().get(index);
    return value == null ? null : Any_as_data_DataType.cast(value);
  }

  /** Returns true if list contains item. */
  public boolean includes(DataType item) {
    return indexOf(item) != -1;
  }

  /** Determines index of value in list or returns -1. */
  public int indexOf(DataType value) {
    return indexOf(value, 0);
  }

  /** Determines index of value in list or returns -1. */
  public int indexOf(DataType value, int start) {
    return getUntypedList().indexOf(value, start);
  }

  /** Insert all items from another list at an offset within the list. */
  public void insertAll(int index, DataTypeList list) {
    getUntypedList().insertAll(index, list.getUntypedList());
  }

  /** Insert single item into list by offset. */
  public void insertAt(int index, DataType item) {
    getUntypedList().insertAt(index, item);
  }

  /** Returns an iterator for this list. */
  public Iterator<DataType> iterator() {
    return toGeneric().iterator();
  }

  /** Returns the last element. */
  public DataType last() {
    return Any_as_data_DataType.cast(getUntypedList().last());
  }

  /** Determines last index of value in list or returns -1. */
  public int lastIndexOf(DataType value) {
    return lastIndexOf(value, Integer.MAX_VALUE);
  }

  /** Determines last index of value in list, searching backwards from lastIndex, or returns -1. */
  public int lastIndexOf(DataType value, int lastIndex) {
    return getUntypedList().lastIndexOf(value, lastIndex);
  }

  /** Set a specific item in a list */
  public void set(int index, DataType value) {
    getUntypedList().set(index, value);
  }

  /** Create a share view of one list as another */
  public static DataTypeList share(ListBase list) {
    // Items that are not DataType objects, null included, are left out of the result rather than
    // cast.
    UntypedList source = list.getUntypedList();
    int size = source.length();
    DataTypeList result = new DataTypeList(size);
    boolean isWeakShared = false;
    for (int i = 0; i < size; i++) {
      Object nullableItem = source.get(i);
      if (nullableItem instanceof DataType) {
        DataType item = (DataType) nullableItem;
        result.add(item);
      } else {
        // Any skipped item marks the share as weak, so the result may hold fewer items than the
        // source.
        isWeakShared = true;
      }
    }
    // Sharing is recorded only after the loop, because the weak flag is known only once every item
    // has been checked.
    result.shareWith(list, isWeakShared);
    return result;
  }

  /** Returns the single value of the list. */
  public DataType single() {
    return Any_as_data_DataType.cast(getUntypedList().single());
  }

  /** Returns slice of list starting at offset. */
  public DataTypeList slice(int fromIndex) {
    return slice(fromIndex, Integer.MAX_VALUE);
  }

  /** Returns slice of list between the given offsets. */
  public DataTypeList slice(int fromIndex, int toIndex) {
    UntypedList source = getUntypedList();
    // Out-of-range offsets are clamped by the untyped list, so callers may pass Integer.MAX_VALUE
    // as an open end.
    int actualFrom = source.startRange(fromIndex);
    int actualTo = source.endRange(toIndex);
    // With a list of 5 and slice(2), the bounds are 2 and 5, so the new list gets a capacity of 3.
    DataTypeList result = new DataTypeList(actualTo - actualFrom);
    result.getUntypedList().addRange(source, actualFrom, actualTo);
    return result;
  }

  /** Returns an empty list, which is a singleton that may be shared. */
  public static final DataTypeList empty = new DataTypeList(Integer.MIN_VALUE);

  /** Returns a generic version of this list view. */
  public List<DataType> toGeneric() {
    return new GenericList<DataType>(this);
  }
};
