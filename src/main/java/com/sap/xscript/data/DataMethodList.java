/*
 * Typed list of DataMethod objects layered on the untyped list that ListBase supplies. Each typed
 * member forwards to getUntypedList and casts elements back with Any_as_data_DataMethod.cast,
 * while share, slice and from build new typed lists from other lists.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class DataMethodList extends ListBase
implements Iterable<DataMethod> {
  public DataMethodList() {
    this(4);
  }

  public DataMethodList(int capacity) {
    super(capacity);
  }

  public void add(DataMethod item) {
    getUntypedList().add(item);
  }

  public void addAll(DataMethodList other) {
    getUntypedList().addAll(other.getUntypedList());
  }

  public DataMethodList addThis(DataMethod item) {
    add(item);
    return this;
  }

  public DataMethodList copy() {
    return slice(0);
  }

  public DataMethod first() {
    return Any_as_data_DataMethod.cast(getUntypedList().first());
  }

  /**
   * Wraps the Java list in a GenericList, turns it into an untyped list and hands that to share.
   */
  public static DataMethodList from(List<DataMethod> other) {
    return share(new GenericList<DataMethod>(other).toAnyList());
  }

  public DataMethod get(int index) {
    return Any_as_data_DataMethod.cast(getUntypedList().get(index));
  }

  /**
   * Sorting uses the shared SortByName comparer, which orders methods by getName.
   */
  public Comparer getComparer() {
    return DataMethodList_SortByName.singleton;
  }

  public boolean includes(DataMethod item) {
    return (indexOf(item) != (-1));
  }

  public int indexOf(DataMethod item) {
    return indexOf(item, 0);
  }

  public int indexOf(DataMethod item, int start) {
    return getUntypedList().indexOf(item, start);
  }

  public void insertAll(int index, DataMethodList newItems) {
    getUntypedList().insertAll(index, newItems.getUntypedList());
  }

  public void insertAt(int index, DataMethod newItem) {
    getUntypedList().insertAt(index, newItem);
  }

  /**
   * Each call iterates a fresh GenericList view built by toGeneric.
   */
  public Iterator<DataMethod> iterator() {
    return toGeneric().iterator();
  }

  public DataMethod last() {
    return Any_as_data_DataMethod.cast(getUntypedList().last());
  }

  public int lastIndexOf(DataMethod item) {
    return lastIndexOf(item, Integer.MAX_VALUE);
  }

  public int lastIndexOf(DataMethod item, int start) {
    return getUntypedList().lastIndexOf(item, start);
  }

  public void set(int index, DataMethod item) {
    getUntypedList().set(index, item);
  }

  /**
   * Copies every DataMethod from the other list in order; elements of any other type are skipped
   * and only set the unsharable flag, so the result can be shorter than the source. A source
   * holding two methods and one string gives two entries, and shareWith is told true.
   */
  public static DataMethodList share(ListBase other) {
    UntypedList otherItems = other.getUntypedList();
    int otherLength = otherItems.length();

    DataMethodList shared = new DataMethodList(otherLength);

    boolean unsharable = false;

    for (int i = 0; i < otherLength; i += 1) {
      Object e = otherItems.get(i);
      if (e instanceof DataMethod) {
        shared.add((DataMethod) e);
      }
      else {
        unsharable = true;
      }
    }

    shared.shareWith(other, unsharable);

    return shared;
  }

  public DataMethod single() {
    return Any_as_data_DataMethod.cast(getUntypedList().single());
  }

  public DataMethodList slice(int start) {
    return slice(start, Integer.MAX_VALUE);
  }

  /**
   * Bounds pass through the source's startRange and endRange before the copy, and the new list
   * gets capacity end minus start; slice(0) and copy use Integer.MAX_VALUE as the end.
   */
  public DataMethodList slice(int start, int end) {
    UntypedList other = getUntypedList();
    start = other.startRange(start);
    end = other.endRange(end);
    DataMethodList slice = new DataMethodList(end - start);
    UntypedList sliceUntyped = slice.getUntypedList();
    sliceUntyped.addRange(other, start, end);
    return slice;
  }

  public List<DataMethod> toGeneric() {
    return new GenericList<DataMethod>(this);
  }

  /**
   * Built with the capacity Integer.MIN_VALUE, the same value DataMethodMap's constructor treats
   * as the signal for an empty map.
   */
  public static final DataMethodList empty = new DataMethodList(Integer.MIN_VALUE);
}
