/*
 * Holds an ordered list of entity values in ListBase's untyped storage, with typed accessors that
 * cast each stored object back to EntityValue. It also carries result metadata (delta and
 * reference flags, changed links, delta, next and read links, total count) and a settable data
 * type. Lists start empty, or come from share or from, which filter another list down to its
 * EntityValue items, or from slice, which copies a range. copy and slice carry over only the
 * items, never the metadata or the type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;

public class EntityValueList extends ListBase implements Iterable<EntityValue> {

  /**
   * Default data type of every new list is a list of the undefined entity type, until withItemType
   * or withType replaces it.
   */
  private static final DataType TYPE = DataType.listOf(EntityType.undefined);

  public static final EntityValueList empty;

  static {
    // Single shared instance built with the Integer.MIN_VALUE capacity sentinel rather than a real
    // size.
    empty = new EntityValueList(Integer.MIN_VALUE);
  }

  private DataType _type = TYPE;

  private boolean isDelta_ = false;

  private boolean isReference_ = false;

  /**
   * Defaults to the shared ChangedLinkList.empty instance, used by every list that never calls
   * setChangedLinks.
   */
  private ChangedLinkList changedLinks_ = ChangedLinkList.empty;

  private String deltaLink_, nextLink_, readLink_;

  /**
   * Boxed so that null can mean no count was set, which is distinct from a count of zero.
   */
  private Long totalCount_;

  public EntityValueList(int initialCapacity) {
    super(initialCapacity);
  }

  public EntityValueList() {
    this(4);
  }

  public void add(EntityValue item) {
    getUntypedList().add(item);
  }

  public void addAll(EntityValueList items) {
    getUntypedList().addAll(items.getUntypedList());
  }

  /**
   * Same as add but returns this for chaining; unlike addThis it writes to the untyped list
   * directly.
   */
  public EntityValueList addNullable(EntityValue item) {
    getUntypedList().add(item);
    return this;
  }

  public EntityValueList addThis(EntityValue item) {
    add(item);
    return this;
  }

  public static EntityValueList castRequired(DataValue input) {
    return Any_as_data_EntityValueList.cast(input);
  }

  /**
   * Copies only the items through slice(0); the new list's delta, link, count and type settings
   * are back at their defaults.
   */
  public EntityValueList copy() {
    return slice(0);
  }

  /**
   * Two null lists are equal and exactly one null list is not. Otherwise the lengths must match,
   * and at each position both slots must be null or must pass EntityValue.equal. For example [e1,
   * null] equals [e1, null], while [null] and [e1] differ at index 0.
   */
  public static boolean equal(EntityValueList a, EntityValueList b) {
    if (a == null || b == null) return (a == null) == (b == null);
    int n = a.length();
    if (n != b.length()) return false;
    for (int i = 0; i < n; ++i) {
      EntityValue ai = a.getNullable(i);
      EntityValue bi = b.getNullable(i);
      if (ai == null || bi == null) {
        if ((ai == null) != (bi == null)) return false;
        continue;
      }
      if (!EntityValue.equal(ai, bi)) return false;
    }
    return true;
  }

  public EntityValue first() {
    return Any_as_data_EntityValue.cast(getUntypedList().first());
  }

  /**
   * Wraps the Java list and passes it through share, so elements that are not EntityValue
   * instances, including nulls, are left out of the result.
   */
  public static EntityValueList from(java.util.List<EntityValue> items) {
    return share(new GenericList<EntityValue>(items).toAnyList());
  }

  public static EntityValueList fromNullable(java.util.List<EntityValue> items) {
    return shareNullable(new GenericList<EntityValue>(items).toAnyList());
  }

  public EntityValue get(int index) {
    return Any_as_data_EntityValue.cast(getUntypedList().get(index));
  }

  public ChangedLinkList getChangedLinks() { return changedLinks_; }

  @Override
  public DataType getDataType() {
    return _type;
  }

  public String getDeltaLink() { return deltaLink_; }

  public String getNextLink() { return nextLink_; }

  /**
   * Reads through the nullable cast helper rather than the one get uses; equal relies on this to
   * compare slots that may hold null.
   */
  public EntityValue getNullable(int index) {
    return Any_asNullable_data_EntityValue.cast(getUntypedList().get(index));
  }

  public String getReadLink() { return readLink_; }

  public Long getTotalCount() { return totalCount_; }

  /**
   * Relies on indexOf returning -1 when the item is absent.
   */
  public boolean includes(EntityValue item) {
    return indexOf(item) != -1;
  }

  public int indexOf(EntityValue item) {
    return indexOf(item, 0);
  }

  public int indexOf(EntityValue item, int start) {
    return getUntypedList().indexOf(item, start);
  }

  public void insertAll(int index, EntityValueList items) {
    getUntypedList().insertAll(index, items.getUntypedList());
  }

  public void insertAt(int index, EntityValue item) {
    getUntypedList().insertAt(index, item);
  }

  public boolean isDelta() { return isDelta_; }

  public boolean isReference() { return isReference_; }

  /**
   * Each call wraps this list in a new GenericList view and iterates over that view.
   */
  public Iterator<EntityValue> iterator() {
    return toGeneric().iterator();
  }

  public EntityValue last() {
    return Any_as_data_EntityValue.cast(getUntypedList().last());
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

  public void setChangedLinks(ChangedLinkList value) { changedLinks_ = value; }

  public void setDelta(boolean value) { isDelta_ = value; }

  public void setDeltaLink(String value) { deltaLink_ = value; }

  public void setNextLink(String value) { nextLink_ = value; }

  /**
   * Identical in body to set; both store the item unchanged in the untyped list.
   */
  public void setNullable(int index, EntityValue item) {
    getUntypedList().set(index, item);
  }

  public void setReadLink(String value) { readLink_ = value; }

  public void setReference(boolean value) { isReference_ = value; }

  public void setTotalCount(Long value) { totalCount_ = value; }

  /**
   * Copies each element that is an EntityValue into a new list sized to the input. Anything else
   * is skipped, including null because instanceof rejects it, and marks the input as not purely
   * shared. Example: input [e1, null, e2] gives a list [e1, e2] and calls shareWith(input, true),
   * while [e1, e2] alone leads to shareWith(input, false).
   */
  public static EntityValueList share(ListBase input) {
    UntypedList inner = input.getUntypedList();
    int n = inner.length();
    EntityValueList ret = new EntityValueList(n);
    boolean sharedOnly = true;
    for (int i = 0; i < n; ++i) {
      Object item = inner.get(i);
      if (item instanceof EntityValue) {
        ret.add((EntityValue) item);
      } else {
        sharedOnly = false;
      }
    }
    ret.shareWith(input, !sharedOnly);
    return ret;
  }

  public static EntityValueList shareNullable(ListBase input) {
    return Share_withNullable_EntityValueList.call(input);
  }

  public EntityValue single() {
    return Any_as_data_EntityValue.cast(getUntypedList().single());
  }

  public EntityValueList slice(int start) {
    return slice(start, Integer.MAX_VALUE);
  }

  /**
   * Both bounds are first normalized by the untyped list's startRange and endRange. Their
   * difference sizes the new list and the same pair bounds addRange, so slice(start) simply hands
   * Integer.MAX_VALUE to endRange as the end.
   */
  public EntityValueList slice(int start, int end) {
    UntypedList inner = getUntypedList();
    start = inner.startRange(start);
    end = inner.endRange(end);
    EntityValueList ret = new EntityValueList(end - start);
    ret.getUntypedList().addRange(inner, start, end);
    return ret;
  }

  public java.util.List<EntityValue> toGeneric() {
    return new GenericList(this);
  }

  /**
   * Changes this list's type in place to a list of the given item type and returns this, not a
   * copy.
   */
  public EntityValueList withItemType(DataType v) {
    _type = DataType.listOf(v);
    return this;
  }

  /**
   * Converts through EntityValueListWithNulls.share, whose item filter differs from the instanceof
   * test in this class's share.
   */
  public EntityValueListWithNulls withNulls() {
    return EntityValueListWithNulls.share(this);
  }

  /**
   * Replaces the whole data type, unlike withItemType, which wraps the argument in listOf.
   */
  public EntityValueList withType(DataType v) { _type = v; return this; }

}
