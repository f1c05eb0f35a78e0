package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/** A mutable list of DataTypeMap_Entry. */
public class DataTypeMap_EntryList extends ListBase implements Iterable<DataTypeMap_Entry> {

  /** Create a list with an initial capacity of four. */
  public DataTypeMap_EntryList() {
    // Four slots are only a starting capacity; the list still starts empty.
    this(4);
  }

  /** Create a list with the given initial capacity. */
  public DataTypeMap_EntryList(int capacity) {
    super(capacity);
  }

  /** Append single item to end of list */
  public void add(DataTypeMap_Entry item) {
    getUntypedList().add(item);
  }

  /** Append many items from another list to end of list */
  public void addAll(DataTypeMap_EntryList list) {
    getUntypedList().addAll(list.getUntypedList());
  }

  /** Append single item to end of list and return 'this' */
  public DataTypeMap_EntryList addThis(DataTypeMap_Entry item) {
    add(item);
    return this;
  }

  /** Returns a copy of the list */
  public DataTypeMap_EntryList copy() {
    // Slicing over the whole range yields a new backing list that does not alias this one.
    return slice(0);
  }

  /** Returns the first element. */
  public DataTypeMap_Entry first() {
    return Any_as_data_DataTypeMap_Entry.cast(getUntypedList().first());
  }

  /** Returns list populated from a generic list */
  public static DataTypeMap_EntryList from(List<DataTypeMap_Entry> items) {
    // The generic list is routed through share, so any item that is not an entry is filtered out.
    return share(new GenericList<DataTypeMap_Entry>(items).toAnyList());
  }

  /** Get item at offset */
  public DataTypeMap_Entry get(int index) {
    return Any_as_data_DataTypeMap_Entry.cast(getUntypedList().get(index));
  }

  /** Returns true if list contains item. */
  public boolean includes(DataTypeMap_Entry item) {
    return indexOf(item) != -1;
  }

  /** Determines index of value in list or returns -1. */
  public int indexOf(DataTypeMap_Entry value) {
    return indexOf(value, 0);
  }

  /** Determines index of value in list or returns -1. */
  public int indexOf(DataTypeMap_Entry value, int start) {
    return getUntypedList().indexOf(value, start);
  }

  /** Insert all items from another list at an offset within the list. */
  public void insertAll(int index, DataTypeMap_EntryList list) {
    getUntypedList().insertAll(index, list.getUntypedList());
  }

  /** Insert single item into list by offset. */
  public void insertAt(int index, DataTypeMap_Entry item) {
    getUntypedList().insertAt(index, item);
  }

  /** Returns an iterator for this list. */
  public Iterator<DataTypeMap_Entry> iterator() {
    return toGeneric().iterator();
  }

  /** Returns the last element. */
  public DataTypeMap_Entry last() {
    return Any_as_data_DataTypeMap_Entry.cast(getUntypedList().last());
  }

  /** Determines last index of value in list or returns -1. */
  public int lastIndexOf(DataTypeMap_Entry value) {
    return lastIndexOf(value, Integer.MAX_VALUE);
  }

  /** Determines last index of value in list, searching backwards from lastIndex, or returns -1. */
  public int lastIndexOf(DataTypeMap_Entry value, int lastIndex) {
    return getUntypedList().lastIndexOf(value, lastIndex);
  }

  /** Set a specific item in a list */
  public void set(int index, DataTypeMap_Entry value) {
    getUntypedList().set(index, value);
  }

  /** Create a share view of one list as another */
  public static DataTypeMap_EntryList share(ListBase list) {
    // Only DataTypeMap_Entry items are copied across; nulls and items of other types are dropped.
    UntypedList source = list.getUntypedList();
    int size = source.length();
    DataTypeMap_EntryList result = new DataTypeMap_EntryList(size);
    boolean isWeakShared = false;
    for (int i = 0; i < size; i++) {
      Object nullableItem = source.get(i);
      if (nullableItem instanceof DataTypeMap_Entry) {
        DataTypeMap_Entry item = (DataTypeMap_Entry) nullableItem;
        result.add(item);
      } else {
        // A dropped item marks the share as weak, so the result can be shorter than the source.
        isWeakShared = true;
      }
    }
    // The weak flag is passed on only after every source item has been checked.
    result.shareWith(list, isWeakShared);
    return result;
  }

  /** Returns the single value of the list. */
  public DataTypeMap_Entry single() {
    return Any_as_data_DataTypeMap_Entry.cast(getUntypedList().single());
  }

  /** Returns slice of list starting at offset. */
  public DataTypeMap_EntryList slice(int fromIndex) {
    return slice(fromIndex, Integer.MAX_VALUE);
  }

  /** Returns slice of list between the given offsets. */
  public DataTypeMap_EntryList slice(int fromIndex, int toIndex) {
    UntypedList source = getUntypedList();
    // Offsets are clamped by the untyped list, so Integer.MAX_VALUE works as an open end.
    int actualFrom = source.startRange(fromIndex);
    int actualTo = source.endRange(toIndex);
    // With a list of 6 and slice(1, 4), the capacity is 4 - 1 = 3.
    DataTypeMap_EntryList result = new DataTypeMap_EntryList(actualTo - actualFrom);
    result.getUntypedList().addRange(source, actualFrom, actualTo);
    return result;
  }

  /** Returns an empty list, which is a singleton that may be shared. */
  public static final DataTypeMap_EntryList empty = new DataTypeMap_EntryList(Integer.MIN_VALUE);

  /** Returns a generic version of this list view. */
  public List<DataTypeMap_Entry> toGeneric() {
    return new GenericList<DataTypeMap_Entry>(this);
  }
};
