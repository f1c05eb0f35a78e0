/*
 * Ordered list of key and value entries, as filled by EntityValueMap.entries, kept in ListBase's
 * untyped storage with typed accessors that cast each element back to EntityValueMap_Entry. A list
 * is built empty, filtered from another list by share or from, or copied by range with slice.
 * indexOf returns -1 for an absent item, which includes relies on, and each iterator comes from a
 * new GenericList view.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;

public class EntityValueMap_EntryList extends ListBase implements Iterable<com.sap.xscript.data.EntityValueMap_Entry> {

  public static final EntityValueMap_EntryList empty;

  static {
    // Shared instance created with the Integer.MIN_VALUE capacity sentinel rather than a real
    // size.
    empty = new EntityValueMap_EntryList(Integer.MIN_VALUE);
  }

  public EntityValueMap_EntryList() {
    this(4);
  }

  public EntityValueMap_EntryList(int initialCapacity) {
    super(initialCapacity);
  }

  public void add(EntityValueMap_Entry item) {
    getUntypedList().add(item);
  }

  public void addAll(EntityValueMap_EntryList items) {
    getUntypedList().addAll(items.getUntypedList());
  }

  public EntityValueMap_EntryList addThis(EntityValueMap_Entry item) {
    add(item);
    return this;
  }

  public EntityValueMap_EntryList copy() {
    return slice(0);
  }

  public EntityValueMap_Entry first() {
    return Any_as_data_EntityValueMap_Entry.cast(getUntypedList().first());
  }

  /**
   * Routes the Java list through share, so elements that are not entries, nulls included, are left
   * out.
   */
  public static EntityValueMap_EntryList from(java.util.List<EntityValueMap_Entry> items) {
    return share(new GenericList<EntityValueMap_Entry>(items).toAnyList());
  }

  public EntityValueMap_Entry get(int index) {
    return Any_as_data_EntityValueMap_Entry.cast(getUntypedList().get(index));
  }

  public boolean includes(EntityValueMap_Entry item) {
    return indexOf(item) != -1;
  }

  public int indexOf(EntityValueMap_Entry item) {
    return indexOf(item, 0);
  }

  public int indexOf(EntityValueMap_Entry item, int start) {
    return getUntypedList().indexOf(item, start);
  }

  public void insertAll(int index, EntityValueMap_EntryList items) {
    getUntypedList().insertAll(index, items.getUntypedList());
  }

  public void insertAt(int index, EntityValueMap_Entry item) {
    getUntypedList().insertAt(index, item);
  }

  public Iterator<EntityValueMap_Entry> iterator() {
    return toGeneric().iterator();
  }

  public EntityValueMap_Entry last() {
    return Any_as_data_EntityValueMap_Entry.cast(getUntypedList().last());
  }

  public int lastIndexOf(EntityValueMap_Entry item) {
    return lastIndexOf(item, Integer.MAX_VALUE);
  }

  public int lastIndexOf(EntityValueMap_Entry item, int start) {
    return getUntypedList().lastIndexOf(item, start);
  }

  public void set(int index, EntityValueMap_Entry item) {
    getUntypedList().set(index, item);
  }

  /**
   * Copies each element that is an EntityValueMap_Entry into a list sized to the input; anything
   * else is skipped and makes the second argument of shareWith true. Example: an input of [entry,
   * someString] gives [entry] and shareWith(input, true).
   */
  public static EntityValueMap_EntryList share(ListBase input) {
    UntypedList inner = input.getUntypedList();
    int n = inner.length();
    EntityValueMap_EntryList ret = new EntityValueMap_EntryList(n);
    boolean sharedOnly = true;
    for (int i = 0; i < n; ++i) {
      Object item = inner.get(i);
      if (item instanceof EntityValueMap_Entry) {
        ret.add((EntityValueMap_Entry) item);
      } else {
        sharedOnly = false;
      }
    }
    ret.shareWith(input, !sharedOnly);
    return ret;
  }

  public EntityValueMap_Entry single() {
    return Any_as_data_EntityValueMap_Entry.cast(getUntypedList().single());
  }

  public EntityValueMap_EntryList slice(int start) {
    return slice(start, Integer.MAX_VALUE);
  }

  /**
   * Normalizes both bounds with startRange and endRange, sizes the new list by end minus start and
   * copies exactly that range; copy() is slice(0), which passes Integer.MAX_VALUE as the end.
   */
  public EntityValueMap_EntryList slice(int start, int end) {
    UntypedList inner = getUntypedList();
    start = inner.startRange(start);
    end = inner.endRange(end);
    EntityValueMap_EntryList ret = new EntityValueMap_EntryList(end - start);
    ret.getUntypedList().addRange(inner, start, end);
    return ret;
  }

  public java.util.List<EntityValueMap_Entry> toGeneric() {
    return new GenericList(this);
  }

}
