package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.ObjectAsAny;
import com.sap.xscript.core.ObjectIsAny;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/**
  Any List.
*/
public class AnyList
  extends ListBase
  implements Iterable<Object>
{
  /**
   * The Integer.MIN_VALUE capacity marks the shared empty instance.
   */
  public static final AnyList empty = new AnyList(Integer.MIN_VALUE);

  public AnyList() {
    // Starts with a capacity of 4 and grows as needed.
    this(4);
  }

  public AnyList(int capacity) {
    super(capacity);
  }

  /** Appends item to end of list
  */
  public void add(Object item) {
    getUntypedList().add(item);
  }

  /** Appends all items of a list to end of list
  */
  public void addAll(AnyList list) {
    getUntypedList().addAll(list.getUntypedList());
  }

  /** Appends item to end of list. Returns 'this'.
  */
  public AnyList addThis(Object item) {
    add(item);
    return this;
  }

  /**
    Returns shallow copy of this list.
  */
  public AnyList copy() {
    // A shallow copy made through a full slice. The elements are shared with the original.
    return slice(0);
  }

  /** Get first item of the list. Throws no such element exception if empty.
  */
  public Object first() {
    return ObjectAsAny.cast(getUntypedList().first());
  }

  /** Returns a list with the data from the passed generic list.

    The items must match this list's type.
  */
  public static AnyList from(List<Object> list) {
    // Items are filtered through share. Any value that fails ObjectIsAny.check is skipped, not
    // rejected.
    return share(new GenericList<Object>(list).toAnyList());
  }

  /** Get item at index. Throws range error if index is out of bounds.
  */
  public Object get(int index) {
    return ObjectAsAny.cast(getUntypedList().get(index));
  }

  /**
    Returns true if the object is contained in this list.
  */
  public boolean includes(Object item) {
    return indexOf(item) != -1;
  }

  /**
     Returns the index of the first occurrence of the item, or -1.
  */
  public int indexOf(Object item) {
    return indexOf(item, 0);
  }

  /**
     Returns the index of the first occurrence of the item, or -1.

     The search starts at index.
  */
  public int indexOf(Object item, int index) {
    // Returns -1 when the item is not found, which includes depends on.
    return getUntypedList().indexOf(item, index);
  }

  /** Inserts all items of a list starting at index. 0 <= index <= length of the list.
  */
  public void insertAll(int index, AnyList list) {
    getUntypedList().insertAll(index, list.getUntypedList());
  }

  /** Inserts item at index. 0 <= index <= length of the list.
  */
  public void insertAt(int index, Object item) {
    getUntypedList().insertAt(index, item);
  }

  public Iterator<Object> iterator() {
    // Iterates over a GenericList view of this list.
    return toGeneric().iterator();
  }

  /** Get last item of the list. Throws no such element exception if empty.
  */
  public Object last() {
    return ObjectAsAny.cast(getUntypedList().last());
  }

  /**
     Returns the index of the last occurrence of the item, or -1.
  */
  public int lastIndexOf(Object item) {
    // Integer.MAX_VALUE lets the untyped list clamp the search start to the last index.
    return lastIndexOf(item, Integer.MAX_VALUE);
  }

  /**
     Returns the index of the last occurrence of the item, or -1.

     The search ends at ``index``.
  */
  public int lastIndexOf(Object item, int index) {
    return getUntypedList().lastIndexOf(item, index);
  }

  /** Set, that is replace, item at index. Throws range error if index is out of bounds.
  */
  public void set(int index, Object item) {
    getUntypedList().set(index, item);
    return;
  }

  /** Returns a list with the data from the passed list.

    The items must match this list's type; other items are skipped.
  */
  public static AnyList share(ListBase list) {
    Object entry;
    UntypedList data = list.getUntypedList();
    int length = data.length();
    int i = 0;
    // Sized for every source item, even though rejected items leave the result shorter.
    AnyList result = new AnyList(length);
    boolean hadClones = false;
    while (i < length)
    {
      entry = data.get(i);
      // Only values accepted by ObjectIsAny.check are copied. Anything rejected sets hadClones so
      // that shareWith sees the mismatch.
      if (ObjectIsAny.check(entry))
      {
        result.add(entry);
      }
      else
      {
        hadClones = true;
      }
      i = i + 1;
    }
    // Called after the loop so that hadClones covers every element.
    result.shareWith(list, hadClones);
    return result;
  }

  /** Get the only item of the list. Throws no such element exception if the list
  does not contain exactly one element.
  */
  public Object single() {
    return ObjectAsAny.cast(getUntypedList().single());
  }

  /** Returns slice of list with entries at indexes ``startIndex <= index < endExclusive``.
  */
  public AnyList slice(int startIndex) {
    return slice(startIndex, Integer.MAX_VALUE);
  }

  /** Returns slice of list with entries at indexes ``startIndex <= index < endExclusive``.
  */
  public AnyList slice(int startIndex, int endExclusive) {
    UntypedList list = getUntypedList();
    // The bounds are clamped before end - start is used as a capacity.
    int start = list.startRange(startIndex);
    int end = list.endRange(endExclusive);
    AnyList result = new AnyList(end - start);
    result.getUntypedList().addRange(list, start, end);
    return result;
  }

  /**
    Returns a generic list with the data of this list.

    Use it to pass values to arbitrary Java code.
    Use `from` to create list of this type from a generic list.
  */
  public List<Object> toGeneric() {
    // Returns a live view of this list, not a copy.
    return new GenericList<Object>(this);
  }

}
