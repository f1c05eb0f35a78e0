package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/**
 * A list of DataValueMap_Entry items.
 */
public class DataValueMap_EntryList extends ListBase implements Iterable<DataValueMap_Entry> {

  /**
   * Shared instance built with the Integer.MIN_VALUE capacity sentinel, which is passed on to
   * ListBase.
   */
  public final static DataValueMap_EntryList empty = new DataValueMap_EntryList(Integer.MIN_VALUE);

  public DataValueMap_EntryList(final int listCapacity){
    super(listCapacity);
  }

  public DataValueMap_EntryList(){
    // A list created without a capacity starts with room for four items.
    this(4);
  }

  /**
   * Append the specified element to the end of this list.
   */
  public void add(final DataValueMap_Entry item){
    getUntypedList().add(item);
  }

  /**
   * Append all items in the given list to the end of this list.
   */
  public void addAll(final DataValueMap_EntryList anotherList){
    getUntypedList().addAll(anotherList.getUntypedList());
  }

  /**
   * Append the specified element to the end of this list and then returns this list.
   */
  public DataValueMap_EntryList addThis(final DataValueMap_Entry item){
    add(item);
    return this;
  }

  /**
   * Return a shallow copy of this list. This is the same as calling
   *
   * ```
   * slice(0)
   * ```
   */
  public DataValueMap_EntryList copy(){
    return slice(0);
  }

  /**
   * Return the first item.
   */
  public DataValueMap_Entry first(){
    return Any_as_data_DataValueMap_Entry.cast(getUntypedList().first());
  }

  /**
   * Return a list of DataValueMap_Entry from a generic list with equivalent items.
   */
  public static DataValueMap_EntryList from(final List<DataValueMap_Entry> anotherList){
    // Wraps the generic list and then goes through share, so items that are not DataValueMap_Entry
    // are only flagged, not copied.
    return share(new GenericList<DataValueMap_Entry>(anotherList).toAnyList());
  }

  /**
   * Return the item at the given index.
   * @param index A valid index of this list.
   */
  public DataValueMap_Entry get(final int index){
    return Any_as_data_DataValueMap_Entry.cast(getUntypedList().get(index));
  }

  /**
   * True if the collection contains the given item.
   */
  public boolean includes(final DataValueMap_Entry item){
    // Relies on indexOf returning exactly -1 when the item is absent.
    return indexOf(item) != -1;
  }

  /**
   * Return the index of the first item in this list with the same value as the one given.
   * @param item The element to search for.
   * @return An index, or -1 if the value does not exist in the list.
   */
  public int indexOf(final DataValueMap_Entry item){
    return indexOf(item, 0);
  }

  /**
   * Return the index of the first item in this list with the same value as the one given,
   * starting the search at the given index.
   * @param item The element to search for.
   * @param beginSearch The index to start the search at.
   * @return An index, or a negative value if the value is not found.
   */
  public int indexOf(final DataValueMap_Entry item, final int beginSearch){
    return getUntypedList().indexOf(item, beginSearch);
  }

  /**
   * Add all items in the given list at the given index.
   */
  public void insertAll(final int index, final DataValueMap_EntryList insertList){
    getUntypedList().insertAll(index, insertList.getUntypedList());
  }

  /**
   * Insert the given item at the index.
   */
  public void insertAt(final int index, final DataValueMap_Entry item){
    getUntypedList().insertAt(index, item);
  }

  @Override
  public Iterator<DataValueMap_Entry> iterator(){
    // Iterates through a GenericList view built over this list on every call.
    return toGeneric().iterator();
  }

  /**
   * Return the last item.
   */
  public DataValueMap_Entry last(){
    return Any_as_data_DataValueMap_Entry.cast(getUntypedList().last());
  }

  /**
   * Return the index of the last item in this list with the same value as the one given.
   * @param item The element to search for.
   * @return An index, or a negative value if the value does not exist in the list.
   */
  public int lastIndexOf(final DataValueMap_Entry item){
    // Integer.MAX_VALUE starts the backward search from the end of the list.
    return lastIndexOf(item, Integer.MAX_VALUE);
  }

  /**
   * Return the index of the first item in this list with the same value as the one given,
   * starting the search at the given index going from right to left.
   * @param item The element to search for.
   * @param beginSearch The index to start the search at.
   * @return An index, or a negative value if the value is not found.
   */
  public int lastIndexOf(final DataValueMap_Entry item, final int beginSearch){
    return getUntypedList().lastIndexOf(item, beginSearch);
  }

  /**
   * Change one item of the list.
   */
  public void set(final int index, final DataValueMap_Entry item){
    getUntypedList().set(index, item);
  }

  /**
   * Create a new DataValueMap_EntryList from an existing list of Any.
   * The returned list shares its content with the original list.
   * @param anotherList An untyped List<Any>.
   */
  public static DataValueMap_EntryList share(final ListBase anotherList){
    // Only DataValueMap_Entry items are copied into the typed view; containsAny records whether
    // any other item was skipped, and shareWith is given that flag.
    final UntypedList untyped = anotherList.getUntypedList();
    final int length = untyped.length();
    final DataValueMap_EntryList res = new DataValueMap_EntryList(length);
    boolean containsAny = false;
    for(int i = 0; i < length; i += 1){
      final Object anyItem = untyped.get(i);
      if(anyItem instanceof DataValueMap_Entry) {
        res.add((DataValueMap_Entry)anyItem);
      } else {
        containsAny = true;
      }
    }
    res.shareWith(anotherList, containsAny);
    return res;
  }

  /**
   * Return the only item in the list.
   */
  public DataValueMap_Entry single(){
    return Any_as_data_DataValueMap_Entry.cast(getUntypedList().single());
  }

  /**
   * Return a section of this list as new list.
   *
   * @param begin The index to start the slice at.
   *
   * @return A list from "begin" to the end of the list.
   *
   *  This list is not modified.
   */
  public DataValueMap_EntryList slice(final int begin){
    // Integer.MAX_VALUE as the end means "to the end of the list".
    return slice(begin, Integer.MAX_VALUE);
  }

  /**
   * Return a section of this list as new list.
   *
   * @param begin The index to start the slice at.
   * @param end The end index.
   * @return A new list with the same items as this list between begin and end.
   *
   *  This list is not modified.
   */
  public DataValueMap_EntryList slice(final int begin, final int end){
    final UntypedList untypedList = getUntypedList();
    // startRange and endRange turn the requested bounds into loop indexes, so the new list's
    // capacity is exactly loopEnd - loopBegin.
    final int loopBegin = untypedList.startRange(begin);
    final int loopEnd = untypedList.endRange(end);
    final DataValueMap_EntryList res = new DataValueMap_EntryList(loopEnd - loopBegin);
    res.getUntypedList().addRange(untypedList, loopBegin, loopEnd);
    return res;
  }

  /**
   * Create a list.List with equivalent items.
   */
  public List<DataValueMap_Entry> toGeneric(){
    return new GenericList<DataValueMap_Entry>(this);
  }
}
