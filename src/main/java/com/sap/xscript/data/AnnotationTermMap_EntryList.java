package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/**
  AnnotationTermMap_Entry List.
*/
public class AnnotationTermMap_EntryList
  extends ListBase
  implements Iterable<AnnotationTermMap_Entry>
{
  /**
   * Integer.MIN_VALUE is passed as the capacity to mark the shared empty instance, so ListBase can
   * tell it apart from a list built with a real capacity.
   */
  public static final AnnotationTermMap_EntryList empty = new AnnotationTermMap_EntryList(Integer.MIN_VALUE);

  public AnnotationTermMap_EntryList() {
    // Starts with room for 4 items. The list still grows when more are added.
    this(4);
  }

  public AnnotationTermMap_EntryList(int capacity) {
    super(capacity);
  }

  /** Appends item to end of list
  */
  public void add(AnnotationTermMap_Entry item) {
    getUntypedList().add(item);
  }

  /** Appends all items of a list to end of list
  */
  public void addAll(AnnotationTermMap_EntryList list) {
    getUntypedList().addAll(list.getUntypedList());
  }

  /** Appends item to end of list. Returns 'this'.
  */
  public AnnotationTermMap_EntryList addThis(AnnotationTermMap_Entry item) {
    add(item);
    return this;
  }

  /**
    Returns shallow copy of this list.
  */
  public AnnotationTermMap_EntryList copy() {
    // slice(0) copies from index 0 to the clamped end, so the new list owns its own storage. The
    // entry objects themselves are shared, not cloned.
    return slice(0);
  }

  /** Get first item of the list. Throws no such element exception if empty.
  */
  public AnnotationTermMap_Entry first() {
    return Any_as_data_AnnotationTermMap_Entry.cast(getUntypedList().first());
  }

  /** Returns a list with the data from the passed generic list.

    The items must match this list's type.
  */
  public static AnnotationTermMap_EntryList from(List<AnnotationTermMap_Entry> list) {
    // Wraps the Java list and passes it through share. Any element that is not an
    // AnnotationTermMap_Entry is dropped there rather than raising an error.
    return share(new GenericList<AnnotationTermMap_Entry>(list).toAnyList());
  }

  /** Get item at index. Throws range error if index is out of bounds.
  */
  public AnnotationTermMap_Entry get(int index) {
    return Any_as_data_AnnotationTermMap_Entry.cast(getUntypedList().get(index));
  }

  /**
    Returns true if the object is contained in this list.
  */
  public boolean includes(AnnotationTermMap_Entry item) {
    return indexOf(item) != -1;
  }

  /**
     Returns the index of the first occurrence of the item, or -1.
  */
  public int indexOf(AnnotationTermMap_Entry item) {
    return indexOf(item, 0);
  }

  /**
     Returns the index of the first occurrence of the item, or -1.

     The search starts at index.
  */
  public int indexOf(AnnotationTermMap_Entry item, int index) {
    // A negative result means not found. includes relies on exactly -1 being returned.
    return getUntypedList().indexOf(item, index);
  }

  /** Inserts all items of a list starting at index. 0 <= index <= length of the list.
  */
  public void insertAll(int index, AnnotationTermMap_EntryList list) {
    getUntypedList().insertAll(index, list.getUntypedList());
  }

  /** Inserts item at index. 0 <= index <= length of the list.
  */
  public void insertAt(int index, AnnotationTermMap_Entry item) {
    getUntypedList().insertAt(index, item);
  }

  public Iterator<AnnotationTermMap_Entry> iterator() {
    // Iteration goes through a GenericList view over this list rather than a snapshot. Changing
    // the list while iterating therefore depends on how GenericList behaves.
    return toGeneric().iterator();
  }

  /** Get last item of the list. Throws no such element exception if empty.
  */
  public AnnotationTermMap_Entry last() {
    return Any_as_data_AnnotationTermMap_Entry.cast(getUntypedList().last());
  }

  /**
     Returns the index of the last occurrence of the item, or -1.
  */
  public int lastIndexOf(AnnotationTermMap_Entry item) {
    // Integer.MAX_VALUE asks for the search to start at the very end of the list. The untyped list
    // is expected to clamp it to the last index.
    return lastIndexOf(item, Integer.MAX_VALUE);
  }

  /**
     Returns the index of the last occurrence of the item, or -1.

     The search ends at ``index``.
  */
  public int lastIndexOf(AnnotationTermMap_Entry item, int index) {
    return getUntypedList().lastIndexOf(item, index);
  }

  /** Set, that is replace, item at index. Throws range error if index is out of bounds.
  */
  public void set(int index, AnnotationTermMap_Entry item) {
    getUntypedList().set(index, item);
    return;
  }

  /** Returns a list with the data from the passed list.

    The items must match this list's type; other items are skipped.
  */
  public static AnnotationTermMap_EntryList share(ListBase list) {
    UntypedList data = list.getUntypedList();
    int length = data.length();
    int i = 0;
    // Capacity is set to the source length, which is an upper bound, because skipped items make
    // the result shorter. For example, a source of 5 with 2 foreign items gives 3 entries in a
    // list sized for 5.
    AnnotationTermMap_EntryList result = new AnnotationTermMap_EntryList(length);
    boolean hadClones = false;
    while (i < length)
    {
      Object entry = data.get(i);
      if (entry instanceof AnnotationTermMap_Entry)
      {
        result.add((AnnotationTermMap_Entry)entry);
      }
      else
      {
        // The flag marks that the result does not mirror the source one-to-one. shareWith receives
        // it so it knows the two lists differ.
        hadClones = true;
      }
      i = i + 1;
    }
    // This must run after the loop, so that hadClones reflects every skipped item.
    result.shareWith(list, hadClones);
    return result;
  }

  /** Get the only item of the list. Throws no such element exception if the list
  does not contain exactly one element.
  */
  public AnnotationTermMap_Entry single() {
    return Any_as_data_AnnotationTermMap_Entry.cast(getUntypedList().single());
  }

  /** Returns slice of list with entries at indexes ``startIndex <= index < endExclusive``.
  */
  public AnnotationTermMap_EntryList slice(int startIndex) {
    // Integer.MAX_VALUE means "to the end". endRange clamps it to the list length.
    return slice(startIndex, Integer.MAX_VALUE);
  }

  /** Returns slice of list with entries at indexes ``startIndex <= index < endExclusive``.
  */
  public AnnotationTermMap_EntryList slice(int startIndex, int endExclusive) {
    UntypedList list = getUntypedList();
    // Both bounds are normalized by the untyped list before the capacity is computed. Otherwise
    // end - start could come out negative or too large for raw arguments.
    int start = list.startRange(startIndex);
    int end = list.endRange(endExclusive);
    AnnotationTermMap_EntryList result = new AnnotationTermMap_EntryList(end - start);
    result.getUntypedList().addRange(list, start, end);
    return result;
  }

  /**
    Returns a generic list with the data of this list.

    Use it to pass values to arbitrary Java code.
    Use `from` to create list of this type from a generic list.
  */
  public List<AnnotationTermMap_Entry> toGeneric() {
    // Returns a view backed by this list, not a copy.
    return new GenericList<AnnotationTermMap_Entry>(this);
  }

}
