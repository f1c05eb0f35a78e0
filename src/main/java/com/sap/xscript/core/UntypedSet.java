/*
 * Hash set of arbitrary objects that tracks null with a separate flag, so null membership never
 * touches the HashSet. add, has and delete each check for null first. values() builds a fresh
 * UntypedList that lists null first, then the hashed members in HashSet iteration order, and both
 * toString and copyValuesTo go through it.
 */
package com.sap.xscript.core;

import java.util.HashSet;

public class UntypedSet
{
  // Constructor
  public UntypedSet(int initialCapacity)
  {
    // create and initialize members
    int capacity;

    capacity = IntMath.max(0, initialCapacity);
    _set = new HashSet<>(capacity);
  }

  public void add(Object value)
  {
    if (value == null)
    {
      _hasNull = true;
    }
    else
    {
      _set.add(value);
    }
  }

  public void clear()
  {
    _hasNull = false;
    _set.clear();
  }

  public void copyValuesTo(UntypedList target)
  {
    target.addAll(values());
  }

  /**
   * Deleting null clears the flag and returns true whether or not null was present.
   */
  public boolean delete(Object value)
  {
    if (value == null)
    {
      _hasNull = false;
      return true;
    }
    else return _set.remove(value);
  }

  public boolean has(Object value)
  {
    if (value == null)
      return _hasNull;
    else return _set.contains(value);
  }

  public boolean isEmpty()
  {
    return size() == 0;
  }

  public boolean isMutable()
  {
    return true;
  }

  public int size()
  {
    // null is kept outside the hash set but still counts as a member
    return _set.size() + (_hasNull ? 1 : 0);
  }

  public String toString()
  {
    return values().toString();
  }

  public UntypedList values()
  {
    UntypedList list = new UntypedList(size());

    if (_hasNull)
      list.add(null);

    for (Object object : _set)
    {
      list.add(object);
    }
    return list;
  }

  private boolean _hasNull = false;
  private HashSet<Object> _set;
}
