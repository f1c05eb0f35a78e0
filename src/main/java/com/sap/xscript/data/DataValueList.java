package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/** A DataValueList is a ListBase containing DataValue objects, with an attached list data type. */
public class DataValueList extends ListBase implements Iterable<DataValue> {

  /** Default DataValue list type, assigned before the empty list is built with it. */
  private static final DataType TYPE = DataType.listOf(DataType.unknown);

  /** Returns an empty list, which is a singleton that may be shared. */
  public static final DataValueList empty = new DataValueList(Integer.MIN_VALUE);

  /** Create a typed DataValueList with an initial capacity of four. */
  public DataValueList() {
    this(4);
  }

  /** Create a typed DataValueList with the given initial capacity. */
  public DataValueList(int capacity) {
    super(capacity);
    // Every list starts as a list of unknown item type until withType or withItemType sets a type.
    this.my_type = TYPE;
  }

  /** Append single item to end of list */
  public void add(DataValue item) {
    getUntypedList().add(item);
  }

  /** Append many items from another list to end of list */
  public void addAll(DataValueList list) {
    getUntypedList().addAll(list.getUntypedList());
  }

  /** Append a possibly null item to end of list and return 'this' */
  public DataValueList addNullable(DataValue item) {
    // This behaves like add, but returns this so that calls can be chained.
    getUntypedList().add(item);
    return this;
  }

  /** Append single item to end of list and return 'this' */
  public DataValueList addThis(DataValue item) {
    add(item);
    return this;
  }

  /** Casts a given data value to a list. */
  public static DataValueList castRequired(DataValue value) {
    return Any_as_data_DataValueList.cast(value);
  }

  /** Returns a copy of the list */
  public DataValueList copy() {
    return slice(0);
  }

  /**
   * Returns whether the given DataValueList objects are equal. Two DataValueList objects are
   * considered equal if they have the same length and pairwise equal (as per
   * DataValue.equals(Object)) items. If both objects are {@code null}, they are considered equal.
   *
   * @param left The left List to test.
   * @param right The right List to test.
   * @return {@code true} if {@code left} and {@code right} are equal; {@code false} otherwise.
   */
  public static boolean equal(DataValueList left, DataValueList right) {
    boolean eq = true;
    if (left != null && right != null) {
      int length = left.length();
      if (length != right.length()) {
        eq = false;
      } else {
        for (int i = 0; i < length; i++) {
          DataValue lhs = left.getNullable(i);
          DataValue rhs = right.getNullable(i);
          // Items are read with getNullable, so a null in one list matches only a null at the same
          // position in the other.
          if (!(DataEquality.singleton).equal(lhs, rhs)) {
            eq = false;
            break;
          }
        }
      }
    } else {
      // Reaching this point means at least one side is null, and the lists count as equal only
      // when both are.
      eq = (left == null) == (right == null);
    }
    return eq;
  }

  /** Returns the first element. */
  public DataValue first() {
    return Any_as_data_DataValue.cast(getUntypedList().first());
  }

  /** Returns list populated from a generic list */
  public static DataValueList from(List<DataValue> items) {
    return share(new GenericList<DataValue>(items).toAnyList());
  }

  /** Returns list populated from a generic list that may contain nulls */
  public static DataValueList fromNullable(List<DataValue> items) {
    // Null items are kept here, whereas from drops them through share.
    return shareNullable(new GenericList<DataValue>(items).toAnyList());
  }

  /** Get item at offset */
  public DataValue get(int index) {
    return Any_as_data_DataValue.cast(getUntypedList().get(index));
  }

  /** Returns the list data type of this list. */
  public DataType getDataType() {
    return my_type;
  }

  /** Returns the next link which is attached to this list. */
  public String getNextLink() {
    return nextLink_;
  }

  /** Get nullable item at offset */
  public DataValue getNullable(int index) {
    // Unlike get, a null item is returned as null here.
    return Any_asNullable_data_DataValue.cast(getUntypedList().get(index));
  }

  /** Returns the read link which is attached to this list. */
  public String getReadLink() {
    return readLink_;
  }

  /** Returns the total count which is attached to this list. */
  public Long getTotalCount() {
    return totalCount_;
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
  public void insertAll(int index, DataValueList list) {
    getUntypedList().insertAll(index, list.getUntypedList());
  }

  /** Insert single item into list by offset. */
  public void insertAt(int index, DataValue item) {
    getUntypedList().insertAt(index, item);
  }

  public boolean isReference() {
    return isReference_;
  }

  /** Returns an iterator for this list. */
  public Iterator<DataValue> iterator() {
    return toGeneric().iterator();
  }

  /** Returns the last element. */
  public DataValue last() {
    return Any_as_data_DataValue.cast(getUntypedList().last());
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

  /** Sets the next link which is attached to this list. */
  public void setNextLink(String v) {
    nextLink_ = v;
  }

  /** Set a specific item in a list, allowing null */
  public void setNullable(int index, DataValue value) {
    getUntypedList().set(index, value);
  }

  /** Sets the read link which is attached to this list. */
  public void setReadLink(String v) {
    readLink_ = v;
  }

  /** Sets the isReference flag. */
  public void setReference(boolean v) {
    isReference_ = v;
  }

  /** Sets the total count which is attached to this list. */
  public void setTotalCount(Long v) {
    totalCount_ = v;
  }

  /** Create a share view of one list as another */
  public static DataValueList share(ListBase list) {
    UntypedList source = list.getUntypedList();
    int size = source.length();
    // The capacity is the full source size even though nulls and values of other types are left
    // out of the result.
    DataValueList result = new DataValueList(size);
    boolean isWeakShared = false;
    for (int i = 0; i < size; i++) {
      Object nullableItem = source.get(i);
      if (nullableItem instanceof DataValue) {
        DataValue item = (DataValue) nullableItem;
        result.add(item);
      } else {
        // A skipped item marks the share as weak, so the result may be shorter than the source.
        isWeakShared = true;
      }
    }
    // The weak flag is passed on only once the loop has seen every item.
    result.shareWith(list, isWeakShared);
    return result;
  }

  /** Create a share view of one list as another, allowing null items */
  public static DataValueList shareNullable(ListBase list) {
    return Share_withNullable_DataValueList.call(list);
  }

  /** Returns the single value of the list. */
  public DataValue single() {
    return Any_as_data_DataValue.cast(getUntypedList().single());
  }

  /** Returns slice of list starting at offset. */
  public DataValueList slice(int fromIndex) {
    return slice(fromIndex, Integer.MAX_VALUE);
  }

  /** Returns slice of list between the given offsets. */
  public DataValueList slice(int fromIndex, int toIndex) {
    UntypedList source = getUntypedList();
    int actualFrom = source.startRange(fromIndex);
    int actualTo = source.endRange(toIndex);
    // The copy is built with the default constructor, so it has the default list type; the source
    // list's type and its links, total count and reference flag are not carried over.
    DataValueList result = new DataValueList(actualTo - actualFrom);
    result.getUntypedList().addRange(source, actualFrom, actualTo);
    return result;
  }

  /** Returns a generic version of this list view. */
  public List<DataValue> toGeneric() {
    return new GenericList<DataValue>(this);
  }

  /** Sets the list type to a list of the given item type and returns 'this'. */
  public DataValueList withItemType(DataType it) {
    // The list type is replaced by a list of the given item type.
    my_type = DataType.listOf(it);
    return this;
  }

  /** Returns a view of this list that allows null items. */
  public DataValueListWithNulls withNulls() {
    // The view shares items with this list through DataValueListWithNulls.share.
    return DataValueListWithNulls.share(this);
  }

  /** Sets the list data type and returns 'this'. */
  public DataValueList withType(DataType dt) {
    my_type = dt;
    return this;
  }

  /** The list data type. */
  private DataType my_type;

  /** Stores the next link which is attached to this list. */
  private String nextLink_;

  /** Stores the read link which is attached to this list. */
  private String readLink_;

  /** Tells if the list is a reference to an existing collection. */
  private boolean isReference_ = false;

  /** Stores the total count which is attached to this list. */
  private Long totalCount_;
};
