package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/**
 * The list implementation for the equivalent cell data type.
 */
public class UnsignedByteList extends ListBase implements Iterable<UnsignedByte> {

  /**
   * The empty list held globally.
   * 
   * <p>Do not change it, it's sharable.
   */
  public static final UnsignedByteList empty = new UnsignedByteList(Integer.MIN_VALUE);

  /**
   * Creates a new list, ready for insertion of cells.
   */
  public UnsignedByteList() {
    this(4);
  }

  /**
   * Creates a new list, ready for insertion of cells and reserves a capacity of element cells.
   */
  public UnsignedByteList(int capacity) {
    super(capacity);
  }

  /**
   * Adds a value at the end of this list.
   */
  public void add(UnsignedByte value) {
    getUntypedList().add(value);
  }

  /**
   * Adds the content of {@code that} at the end of this lists cells.
   */
  public void addAll(UnsignedByteList that) {
    getUntypedList().addAll(that.getUntypedList());
  }

  /**
   * Adds an element cells.
   */
  public UnsignedByteList addThis(UnsignedByte value) {
    add(value);
    return this;
  }

  /**
   * Creates a cheap copy of this list: Values are shared without copying.
   */
  public UnsignedByteList copy() {
    // Copies the references, not the UnsignedByte values themselves.
    return slice(0);
  }

  /**
   * Returns the first element of a list.
   */
  public UnsignedByte first() {
    return Any_as_data_UnsignedByte.cast(getUntypedList().first());
  }

  /**
   * Returns a new list holding all values from a data type list organized
   * permanently. Those values of a wrong type are removed.
   */
  public static UnsignedByteList from(List<UnsignedByte> generic) {
    // Elements that are not UnsignedByte are dropped during the copy, not rejected.
    return share(new GenericList<>(generic).toAnyList());
  }

  /**
   * Gets the cell by position for reading only.
   */
  public UnsignedByte get(int index) {
    return Any_as_data_UnsignedByte.cast(getUntypedList().get(index));
  }

  /**
   * Checks if the list contains the given value.
   */
  public boolean includes(UnsignedByte value) {
    return indexOf(value) != -1;
  }

  /**
   * Returns the first position of the given value, or -1.
   */
  public int indexOf(UnsignedByte value) {
    return indexOf(value, 0);
  }

  /**
   * Returns the first position of the given value from a start index on, or -1.
   */
  public int indexOf(UnsignedByte value, int startIndex) {
    return getUntypedList().indexOf(value, startIndex);
  }

  /**
   * Inserts the given objects into this list.
   * 
   * <p>Inserts the given object in the target list at the given
   * position.
  */
  public void insertAll(int insertAt, UnsignedByteList objects) {
    getUntypedList().insertAll(insertAt, objects.getUntypedList());
  }

  /**
   * Inserts the given objects into this list.
   * 
   * <p>Inserts the given object in the target list at the given
   * position.
  */
  public void insertAt(int insertAt, UnsignedByte value) {
    getUntypedList().insertAt(insertAt, value);
  }

  @Override
  public Iterator<UnsignedByte> iterator() {
    return toGeneric().iterator();
  }

  /**
   * Returns the last element of a list.
   */
  public UnsignedByte last() {
    return Any_as_data_UnsignedByte.cast(getUntypedList().last());
  }

  /**
   * Returns the last position for a cell value limited by <code>Integer.MAX_VALUE</code>.
   */
  public int lastIndexOf(UnsignedByte value) {
    // Integer.MAX_VALUE as start index makes the search cover the whole list.
    return lastIndexOf(value, Integer.MAX_VALUE);
  }

  /**
   * Returns the last position of the given value up to a start index, or -1.
   */
  public int lastIndexOf(UnsignedByte value, int startIndex) {
    return getUntypedList().lastIndexOf(value, startIndex);
  }

  /**
   * Sets a list cell value by index.
   */
  public void set(int index, UnsignedByte value) {
    getUntypedList().set(index, value);
  }

  /**
   * Shares a UnsignedByte list permanently.
   * Objects of wrong data types are removed.
   */
  public static UnsignedByteList share(ListBase anyList) {
    UntypedList from = anyList.getUntypedList();
    final int n = from.length();
    UnsignedByteList list = new UnsignedByteList(n);
    // Records whether anything was filtered out; shareWith() receives it with the source list.
    boolean removed = false;
    for (int i = 0; i < n; i++) {
      Object value = from.get(i);
      // Null elements fail instanceof and are dropped too.
      if (value instanceof UnsignedByte) {
        list.add((UnsignedByte) value);
      } else {
        removed = true;
      }
    }
    list.shareWith(anyList, removed);
    return list;
  }

  /**
   * Returns the single element of a list.
   */
  public UnsignedByte single() {
    return Any_as_data_UnsignedByte.cast(getUntypedList().single());
  }

  /**
   * Returns a sub list from a start position to the end.
   */
  public UnsignedByteList slice(int start) {
    return slice(start, Integer.MAX_VALUE);
  }

  /**
   * Returns a sub list from a start position to an end position.
   */
  public UnsignedByteList slice(int start, int end) {
    UntypedList source = getUntypedList();
    // startRange and endRange clamp the bounds, so slice(0, Integer.MAX_VALUE) covers the whole
    // list.
    int i = source.startRange(start);
    int e = source.endRange(end);
    UnsignedByteList list = new UnsignedByteList(e - i);
    list.getUntypedList().addRange(source, i, e);
    return list;
  }

  /**
   * Creates a cheap adaptor to a generic list.
   */
  public List<UnsignedByte> toGeneric() {
    // The adaptor wraps this list without copying it, so the iterator sees later changes.
    return new GenericList<UnsignedByte>(this);
  }

}
