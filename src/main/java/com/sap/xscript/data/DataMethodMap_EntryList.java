/*
 * Typed list of DataMethodMap_Entry objects built on ListBase's untyped list, the type that
 * DataMethodMap.entries returns. Its members forward to getUntypedList and cast results back with
 * Any_as_data_DataMethodMap_Entry.cast, and unlike DataMethodList it offers no comparer.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class DataMethodMap_EntryList extends ListBase
implements Iterable<DataMethodMap_Entry> {
  public DataMethodMap_EntryList() {
    this(4);
  }

  public DataMethodMap_EntryList(int capacity) {
    super(capacity);
  }

  public void add(DataMethodMap_Entry item) {
    getUntypedList().add(item);
  }

  public void addAll(DataMethodMap_EntryList other) {
    getUntypedList().addAll(other.getUntypedList());
  }

  public DataMethodMap_EntryList addThis(DataMethodMap_Entry item) {
    add(item);
    return this;
  }

  public DataMethodMap_EntryList copy() {
    return slice(0);
  }

  public DataMethodMap_Entry first() {
    return Any_as_data_DataMethodMap_Entry.cast(getUntypedList().first());
  }

  /**
   * Goes through GenericList.toAnyList and then share, so any element that is not an entry is
   * dropped.
   */
  public static DataMethodMap_EntryList from(List<DataMethodMap_Entry> other) {
    return share(new GenericList<DataMethodMap_Entry>(other).toAnyList());
  }

  public DataMethodMap_Entry get(int index) {
    return Any_as_data_DataMethodMap_Entry.cast(getUntypedList().get(index));
  }

  public boolean includes(DataMethodMap_Entry item) {
    return (indexOf(item) != (-1));
  }

  public int indexOf(DataMethodMap_Entry item) {
    return indexOf(item, 0);
  }

  public int indexOf(DataMethodMap_Entry item, int start) {
    return getUntypedList().indexOf(item, start);
  }

  public void insertAll(int index, DataMethodMap_EntryList newItems) {
    getUntypedList().insertAll(index, newItems.getUntypedList());
  }

  public void insertAt(int index, DataMethodMap_Entry newItem) {
    getUntypedList().insertAt(index, newItem);
  }

  /**
   * Each call builds a new GenericList view with toGeneric and iterates that.
   */
  public Iterator<DataMethodMap_Entry> iterator() {
    return toGeneric().iterator();
  }

  public DataMethodMap_Entry last() {
    return Any_as_data_DataMethodMap_Entry.cast(getUntypedList().last());
  }

  public int lastIndexOf(DataMethodMap_Entry item) {
    return lastIndexOf(item, Integer.MAX_VALUE);
  }

  public int lastIndexOf(DataMethodMap_Entry item, int start) {
    return getUntypedList().lastIndexOf(item, start);
  }

  public void set(int index, DataMethodMap_Entry item) {
    getUntypedList().set(index, item);
  }

  /**
   * Keeps entries in source order and skips anything else, recording that in unsharable before
   * calling shareWith; a source of three entries and one other object yields three entries and a
   * true flag.
   */
  public static DataMethodMap_EntryList share(ListBase other) {
    UntypedList otherItems = other.getUntypedList();
    int otherLength = otherItems.length();

    DataMethodMap_EntryList shared = new DataMethodMap_EntryList(otherLength);

    boolean unsharable = false;

    for (int i = 0; i < otherLength; i += 1) {
      Object e = otherItems.get(i);
      if (e instanceof DataMethodMap_Entry) {
        shared.add((DataMethodMap_Entry) e);
      }
      else {
        unsharable = true;
      }
    }

    shared.shareWith(other, unsharable);

    return shared;
  }

  public DataMethodMap_Entry single() {
    return Any_as_data_DataMethodMap_Entry.cast(getUntypedList().single());
  }

  public DataMethodMap_EntryList slice(int start) {
    return slice(start, Integer.MAX_VALUE);
  }

  /**
   * The bounds are normalised by the source's startRange and endRange, and the new list gets
   * capacity end minus start before addRange copies that span.
   */
  public DataMethodMap_EntryList slice(int start, int end) {
    UntypedList other = getUntypedList();
    start = other.startRange(start);
    end = other.endRange(end);
    DataMethodMap_EntryList slice = new DataMethodMap_EntryList(end - start);
    UntypedList sliceUntyped = slice.getUntypedList();
    sliceUntyped.addRange(other, start, end);
    return slice;
  }

  public List<DataMethodMap_Entry> toGeneric() {
    return new GenericList<DataMethodMap_Entry>(this);
  }

  /**
   * Uses the capacity Integer.MIN_VALUE, the value DataMethodMap's constructor reserves for its
   * empty instance.
   */
  public static final DataMethodMap_EntryList empty = new DataMethodMap_EntryList(Integer.MIN_VALUE);
}
