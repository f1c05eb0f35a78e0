/*
 * Abstract contract for a map with untyped keys and values. Only isEmpty is implemented here, as
 * size() == 0; subclasses supply storage, lookup, mutation, and the key and value listings.
 */
package com.sap.xscript.core;

public abstract class UntypedMap
{
  public boolean isEmpty()
  {
    return size() == 0;
  }

  public abstract boolean isMutable();

  public abstract void clear();

  public abstract void copyKeysTo(UntypedList target);

  public abstract void copyValuesTo(UntypedList target);

  public abstract boolean delete(Object key);

  public abstract Object get(Object key);

  public abstract Object getRequired(Object key);

  public abstract boolean has(Object key);

  public abstract UntypedList keys();

  public abstract void set(Object key, Object value);

  public abstract int size();

  public abstract String toString();

  public abstract UntypedList values();
}
