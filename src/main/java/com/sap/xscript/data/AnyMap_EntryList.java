package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/**
  AnyMap_Entry List.
*/
public class AnyMap_EntryList
  extends ListBase
  implements Iterable<AnyMap_Entry>
{
  /**
   * The Integer.MIN_VALUE capacity marks the shared empty instance.
   */
  public static final AnyMap_EntryList empty = new AnyMap_EntryList(Integer.MIN_VALUE);

  public AnyMap_EntryList() {
    // The initial capacity of 4 grows as items are added.
    this(4);
  }

  public AnyMap_EntryList(int capacity) {
    super(capacity);
  }

  /** Appends item to end of list
  */
  public void add(AnyMap_Entry item) {
    getUntypedList().add(item);
  }

  /** Appends all items of a list to end of list
  */
  public void addAll(AnyMap_EntryList list) {
    getUntypedList().addAll(list.getUntypedList());
  }

  /** Appends item to end of list. Returns 'this'.
  */
  public AnyMap_EntryList addThis(AnyMap_Entry item) {
    add(item);
    return this;
  }

  /**
    Returns shallow copy of this list.
  */
  public AnyMap_EntryList copy() {
    // A shallow copy made through a full slice. The entries are shared with the original list.
    return slice(0);
  }

  /** Get first item of the list. Throws no such element exception if empty.
  */
  public AnyMap_Entry first() {
    return Any_as_data_AnyMap_Entry.cast(getUntypedList().first());
  }

  /** Returns a list with the data from the passed generic list.

    The items must match this list's type.
  */
  public static AnyMap_EntryList from(List<AnyMap_Entry> list) {
    // Passes through share, so any non-AnyMap_Entry item is silently dropped.
    return share(new GenericList<AnyMap_Entry>(list).toAnyList());
  }

  /** Get item at index. Throws range error if index is out of bounds.
  */
  public AnyMap_Entry get(int index) {
    return Any_as_data_AnyMap_Entry.cast(getUntypedList().get(index));
  }

  /**
    Returns true if the object is contained in this list.
  */
  public boolean includes(AnyMap_Entry item) {
    return indexOf(item) != -1;
  }

  /**
     Returns the index of the first occurrence of the item, or -1.
  */
  public int indexOf(AnyMap_Entry item) {
    return indexOf(item, 0);
  }

  /**
     Returns the index of the first occurrence of the item, or -1.

     The search starts at index.
  */
  public int indexOf(AnyMap_Entry item, int index) {
    // Returns -1 when the item is absent, and includes checks for exactly that value.
    return getUntypedList().indexOf(item, index);
  }

  /** Inserts all items of a list starting at index. 0 <= index <= length of the list.
  */
  public void insertAll(int index, AnyMap_EntryList list) {
    getUntypedList().insertAll(index, list.getUntypedList());
  }

  /** Inserts item at index. 0 <= index <= length of the list.
  */
  public void insertAt(int index, AnyMap_Entry item) {
    getUntypedList().insertAt(index, item);
  }

  public Iterator<AnyMap_Entry> iterator() {
    // Iterates over a GenericList view backed by this list.
    return toGeneric().iterator();
  }

  /** Get last item of the list. Throws no such element exception if empty.
  */
  public AnyMap_Entry last() {
    return Any_as_data_AnyMap_Entry.cast(getUntypedList().last());
  }

  /**
     Returns the index of the last occurrence of the item, or -1.
  */
  public int lastIndexOf(AnyMap_Entry item) {
    // Integer.MAX_VALUE asks for the search to begin at the end. The untyped list clamps it.
    return lastIndexOf(item, Integer.MAX_VALUE);
  }

  /**
     Returns the index of the last occurrence of the item, or -1.

     The search ends at ``index``.
  */
  public int lastIndexOf(AnyMap_Entry item, int index) {
    return getUntypedList().lastIndexOf(item, index);
  }

  /** Set, that is replace, item at index. Throws range error if index is out of bounds.
  */
  public void set(int index, AnyMap_Entry item) {
    getUntypedList().set(index, item);
    return;
  }

  /** Returns a list with the data from the passed list.

    The items must match this list's type; other items are skipped.
  */
  public static AnyMap_EntryList share(ListBase list) {
    UntypedList data = list.getUntypedList();
    int length = data.length();
    int i = 0;
    // Sized for the whole source, although skipped items can leave it shorter.
    AnyMap_EntryList result = new AnyMap_EntryList(length);
    boolean hadClones = false;
    while (i < length)
    {
      Object entry = data.get(i);
      if (entry instanceof AnyMap_Entry)
      {
        result.add((AnyMap_Entry)entry);
      }
      else
      {
        // The flag records that at least one source item was not an AnyMap_Entry and was left out.
        // shareWith uses it.
        hadClones = true;
      }
      i = i + 1;
    }
    // Must run after the loop so that every skipped item has been counted.
    result.shareWith(list, hadClones);
    return result;
  }

  /** Get the only item of the list. Throws no such element exception if the list
  does not contain exactly one element.
  */
  public AnyMap_Entry single() {
    return Any_as_data_AnyMap_Entry.cast(getUntypedList().single());
  }

  /** Returns slice of list with entries at indexes ``startIndex <= index < endExclusive``.
  */
  public AnyMap_EntryList slice(int startIndex) {
    // Integer.MAX_VALUE means through the end of the list, after clamping.
    return slice(startIndex, Integer.MAX_VALUE);
  }

  /** Returns slice of list with entries at indexes ``startIndex <= index < endExclusive``.
  */
  public AnyMap_EntryList slice(int startIndex, int endExclusive) {
    UntypedList list = getUntypedList();
    // The bounds are clamped first so that end - start is a valid capacity.
    int start = list.startRange(startIndex);
    int end = list.endRange(endExclusive);
    AnyMap_EntryList result = new AnyMap_EntryList(end - start);
    result.getUntypedList().addRange(list, start, end);
    return result;
  }

  /**
    Returns a generic list with the data of this list.

    Use it to pass values to arbitrary Java code.
    Use `from` to create list of this type from a generic list.
  */
  public List<AnyMap_Entry> toGeneric() {
    // Returns a view backed by this list rather than a copy.
    return new GenericList<AnyMap_Entry>(this);
  }

}
