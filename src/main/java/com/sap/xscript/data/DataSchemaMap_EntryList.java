/*
 * A typed list of DataSchemaMap_Entry items, the type that DataSchemaMap.entries returns. It wraps
 * ListBase's untyped list in the same way as the schema list. Adds, inserts and searches go
 * straight to the untyped list, reads are cast back through Any_as_data_DataSchemaMap_Entry, and
 * iteration runs over a GenericList view of this object.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class DataSchemaMap_EntryList extends ListBase implements
    Iterable<DataSchemaMap_Entry> {
  /**
   * empty uses the Integer.MIN_VALUE capacity sentinel, while the no-argument constructor starts
   * at capacity 4.
   */
  public static final DataSchemaMap_EntryList empty = new DataSchemaMap_EntryList(
      Integer.MIN_VALUE);

  public DataSchemaMap_EntryList() {
    this(4);
  }

  public DataSchemaMap_EntryList(int capacity) {
    super(capacity);
  }

  public void add(DataSchemaMap_Entry item) {
    getUntypedList().add(item);
  }

  public void addAll(DataSchemaMap_EntryList list) {
    getUntypedList().addAll(list.getUntypedList());
  }

  public DataSchemaMap_EntryList addThis(
      DataSchemaMap_Entry item) {
    add(item);
    return this;
  }

  public DataSchemaMap_EntryList copy() {
    return slice(0);
  }

  public DataSchemaMap_Entry first() {
    return Any_as_data_DataSchemaMap_Entry.cast(getUntypedList().first());
  }

  public static DataSchemaMap_EntryList from(List<DataSchemaMap_Entry> genericList) {
    // from wraps the java.util.List in a GenericList, turns it into a ListBase with toAnyList, and
    // then builds the typed list through share.
    return share(new GenericList<DataSchemaMap_Entry>(genericList).toAnyList());
  }

  public DataSchemaMap_Entry get(int index) {
    return Any_as_data_DataSchemaMap_Entry.cast(getUntypedList().get(index));
  }

  public boolean includes(DataSchemaMap_Entry item) {
    // includes treats an indexOf result of -1 as not found, and the search starts at index 0.
    return this.indexOf(item) != -1;
  }

  public int indexOf(DataSchemaMap_Entry item) {
    return this.indexOf(item, 0);
  }

  public int indexOf(DataSchemaMap_Entry item, int startIndex) {
    return getUntypedList().indexOf((Object) item, startIndex);
  }

  public void insertAll(int index, DataSchemaMap_EntryList list) {
    getUntypedList().insertAll(index, list.getUntypedList());
  }

  public void insertAt(int index, DataSchemaMap_Entry item) {
    getUntypedList().insertAt(index, item);
  }

  public Iterator<DataSchemaMap_Entry> iterator() {
    // Each call creates a new GenericList wrapper through toGeneric and iterates that wrapper.
    return toGeneric().iterator();
  }

  public DataSchemaMap_Entry last() {
    return Any_as_data_DataSchemaMap_Entry.cast(getUntypedList().last());
  }

  public int lastIndexOf(DataSchemaMap_Entry item) {
    return this.lastIndexOf(item, Integer.MAX_VALUE);
  }

  public int lastIndexOf(DataSchemaMap_Entry item, int startIndex) {
    return getUntypedList().lastIndexOf((Object) item, startIndex);
  }

  public void set(int index, DataSchemaMap_Entry item) {
    getUntypedList().set(index, item);
  }

  /**
   * share keeps only the elements of rhs that are DataSchemaMap_Entry instances, in their original
   * order. If any element was dropped, sealed becomes true before shareWith ties the new list to
   * rhs. With rhs holding [entry, string, entry], the result holds two entries and sealed is true.
   */
  public static DataSchemaMap_EntryList share(ListBase rhs) {
    UntypedList untypedList = rhs.getUntypedList();
    int n = untypedList.length();
    DataSchemaMap_EntryList list = new DataSchemaMap_EntryList(n);
    boolean sealed = false;
    for (int i = 0; i < n; i++) {
      Object item = untypedList.get(i);
      if (item instanceof DataSchemaMap_Entry) {
        list.add((DataSchemaMap_Entry) item);
      } else {
        sealed = true;
      }
    }
    list.shareWith(rhs, sealed);
    return list;
  }

  public DataSchemaMap_Entry single() {
    return Any_as_data_DataSchemaMap_Entry.cast(getUntypedList().single());
  }

  public DataSchemaMap_EntryList slice(int start) {
    return this.slice(start, Integer.MAX_VALUE);
  }

  public DataSchemaMap_EntryList slice(int start, int end) {
    UntypedList untypedList = getUntypedList();
    int s = untypedList.startRange(start);
    int e = untypedList.endRange(end);
    // The slice is a new list of size e - s filled by addRange, so later edits to it do not affect
    // this list; copy() takes the whole range through slice(0).
    DataSchemaMap_EntryList list = new DataSchemaMap_EntryList(e - s);
    list.getUntypedList().addRange(untypedList, s, e);
    return list;
  }

  public List<DataSchemaMap_Entry> toGeneric() {
    return new GenericList<DataSchemaMap_Entry>(this);
  }
}
