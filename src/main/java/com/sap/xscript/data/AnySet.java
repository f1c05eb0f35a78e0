package com.sap.xscript.data;

/**
  Any Set.
*/
public class AnySet extends SetBase
{
  /**
   * The Integer.MIN_VALUE capacity marks the shared empty instance.
   */
  public static final AnySet empty = new AnySet(Integer.MIN_VALUE);

  public AnySet() {
    // The default initial capacity of 16 grows as needed.
    this(16);
  }

  public AnySet(int capacity) {
    super(capacity);
  }

  /** Adds v to the set.
  */
  public void add(Object v) {
    getUntypedSet().add(v);
  }

  /** Adds ``v`` to the set and returns the set.
  */
  public AnySet addThis(Object v) {
    add(v);
    return this;
  }

  /** Deletes v.

  Returns true if v was in set.
  */
  public boolean delete(Object v) {
    return getUntypedSet().delete(v);
  }

  /** Returns true if value is in set.
  */
  public boolean has(Object v) {
    return getUntypedSet().has(v);
  }

  /**
    Returns values of the set.
  */
  public AnyList values() {
    // Sized from size() so the copy fits without regrowing.
    AnyList result = new AnyList(size());
    getUntypedSet().copyValuesTo(result.getUntypedList());
    return result;
  }

}
