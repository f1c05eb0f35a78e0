/*
 * Keeps an ordered list of entity values in ListBase's untyped storage, where slots may hold null,
 * and reads every element through the nullable cast helper. It follows the same pattern as
 * EntityValueList but has no metadata or type. share filters another list, from goes through
 * share, slice copies a range, and each iteration wraps the list in a new GenericList.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;

public class EntityValueListWithNulls extends ListBase implements Iterable<EntityValue> {

  public static final EntityValueListWithNulls empty;

  static {
    // Shared instance created with the Integer.MIN_VALUE capacity sentinel rather than a real
    // size.
    empty = new EntityValueListWithNulls(Integer.MIN_VALUE);
  }

  public EntityValueListWithNulls() {
    this(4);
  }

  public EntityValueListWithNulls(int initialCapacity) {
    super(initialCapacity);
  }

  public void add(EntityValue item) {
    getUntypedList().add(item);
  }

  public void addAll(EntityValueListWithNulls items) {
    getUntypedList().addAll(items.getUntypedList());
  }

  public EntityValueListWithNulls addThis(EntityValue item) {
    add(item);
    return this;
  }

  public EntityValueListWithNulls copy() {
    return slice(0);
  }

  /**
   * first, get, last and single all cast through the nullable helper, unlike the required cast
   * EntityValueList uses for the same reads.
   */
  public EntityValue first() {
    return Any_asNullable_data_EntityValue.cast(getUntypedList().first());
  }

  /**
   * Passes the wrapped Java list through share, so only elements accepted by its check end up in
   * the result.
   */
  public static EntityValueListWithNulls from(java.util.List<EntityValue> items) {
    return share(new GenericList<EntityValue>(items).toAnyList());
  }

  public EntityValue get(int index) {
    return Any_asNullable_data_EntityValue.cast(getUntypedList().get(index));
  }

  public boolean includes(EntityValue item) {
    return indexOf(item) != -1;
  }

  public int indexOf(EntityValue item) {
    return indexOf(item, 0);
  }

  public int indexOf(EntityValue item, int start) {
    return getUntypedList().indexOf(item, start);
  }

  public void insertAll(int index, EntityValueListWithNulls items) {
    getUntypedList().insertAll(index, items.getUntypedList());
  }

  public void insertAt(int index, EntityValue item) {
    getUntypedList().insertAt(index, item);
  }

  public Iterator<EntityValue> iterator() {
    return toGeneric().iterator();
  }

  public EntityValue last() {
    return Any_asNullable_data_EntityValue.cast(getUntypedList().last());
  }

  public int lastIndexOf(EntityValue item) {
    return lastIndexOf(item, Integer.MAX_VALUE);
  }

  public int lastIndexOf(EntityValue item, int start) {
    return getUntypedList().lastIndexOf(item, start);
  }

  public void set(int index, EntityValue item) {
    getUntypedList().set(index, item);
  }

  /**
   * Keeps and casts each element that Any_isNullable_data_EntityValue.check accepts, whereas
   * EntityValueList.share uses instanceof, which rejects null. Any element the check rejects is
   * skipped and makes shareWith receive true as its second argument.
   */
  public static EntityValueListWithNulls share(ListBase input) {
    UntypedList inner = input.getUntypedList();
    int n = inner.length();
    EntityValueListWithNulls ret = new EntityValueListWithNulls(n);
    boolean sharedOnly = true;
    for (int i = 0; i < n; ++i) {
      Object item = inner.get(i);
      if (Any_isNullable_data_EntityValue.check(item)) {
        ret.add((EntityValue) item);
      } else {
        sharedOnly = false;
      }
    }
    ret.shareWith(input, !sharedOnly);
    return ret;
  }

  public EntityValue single() {
    return Any_asNullable_data_EntityValue.cast(getUntypedList().single());
  }

  public EntityValueListWithNulls slice(int start) {
    return slice(start, Integer.MAX_VALUE);
  }

  /**
   * Normalizes start and end through startRange and endRange, sizes the result by their difference
   * and copies that range with addRange; copy is slice(0), whose end is Integer.MAX_VALUE.
   */
  public EntityValueListWithNulls slice(int start, int end) {
    UntypedList inner = getUntypedList();
    start = inner.startRange(start);
    end = inner.endRange(end);
    EntityValueListWithNulls ret = new EntityValueListWithNulls(end - start);
    ret.getUntypedList().addRange(inner, start, end);
    return ret;
  }

  public java.util.List<EntityValue> toGeneric() {
    return new GenericList(this);
  }

}
