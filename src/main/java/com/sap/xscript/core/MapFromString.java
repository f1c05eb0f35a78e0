/*
 * Mutable UntypedMap whose HashMap is keyed by strings. Each Object-keyed method converts its key
 * with NullableObject.toString and forwards to the matching WithString method, so any two keys
 * with the same string form address one entry. Keys leave the map through StringFunction.toAny in
 * keys, and values are copied into a new UntypedList. toString renders keys with
 * StringFunction.toJSON and values with NullableObject.toJSON.
 */
package com.sap.xscript.core;

import java.util.HashMap;

public class MapFromString extends UntypedMap
{

  private HashMap<String, Object> _map;
  
  public MapFromString(int size)
  {
  IntMath.max(0, size);
    _map = new HashMap<String, Object>(size);
  }
  
  public boolean isMutable()
  {
    return true;
  }
  
  public void clear()
  {
    _map.clear();
  }
  
  public void copyKeysTo(UntypedList target)
  {
    target.addAll(keys());
  }
  
  public void copyValuesTo(UntypedList target)
  {
    target.addAll(values());
  }
  
  public boolean delete(Object key)
  {
    return deleteWithString(NullableObject.toString(key));
  }
  
  public boolean deleteWithString(String key)
  {
    // Checked before removing so the result says whether an entry existed, including one holding
    // null.
    boolean value = has(key);
    _map.remove(key);
    return value;
  }
  
  public Object get(Object key)
  {
    return getWithString(NullableObject.toString(key));
  }
  
  public Object getRequired(Object key)
  {
    return getRequiredWithString(NullableObject.toString(key));
  }
  
  public Object getRequiredWithString(String key)
  {
    // Null values count as missing; the message carries the converted string key, not the caller's
    // original object.
    Object value = getWithString(key);
    if (value == null)
    {
      throw MissingEntryException.withMessage(CharBuffer.join2("Missing required entry for key: ", key));
    }
    return value;
  }
  
  public Object getWithString(String key)
  {
    return _map.get(key);
  }
  
  public boolean has(Object key)
  {
    return hasWithString(NullableObject.toString(key));
  }
  
  public boolean hasWithString(String key)
  {
    return _map.containsKey(key);
  }
  
  public boolean isEmpty()
  {
    return size() == 0;
  }
  
  public MapIteratorFromString iteratorFromString()
  {
    return new MapIteratorFromString(_map);
  }
  
  public UntypedList keys()
  {
    UntypedList list = new UntypedList(size());
    // Each key is wrapped back through StringFunction.toAny, so callers get the converted form
    // rather than whatever object was passed to set.
    for (String key : _map.keySet())
    {
      list.add(StringFunction.toAny(key));
    }
    return list;
  }
  
  public void set(Object key, Object value)
  {
    setWithString(NullableObject.toString(key), value);
  }
  
  public void setWithString(String key, Object value)
  {
    _map.put(key, value);
  }
  
  public int size()
  {
    return _map.size();
  }
  
  public String toString()
  {
    CharBuffer sb = new CharBuffer();
    sb.add('{');
    MapIteratorFromString iterator = iteratorFromString();
    boolean first = true;
    while (iterator.next())
    {
      String key = iterator.getKey();
      Object value = iterator.getValue();
      // The first flag puts commas only between entries; an empty map prints {}.
      if (first)
      {
        first = false;
      }
      else
      {
        sb.add(',');
      }
      sb.append(StringFunction.toJSON(key));
      sb.add(':');
      sb.append(NullableObject.toJSON(value));
    }
    sb.add('}');
    return sb.toString();
  }
  
  public UntypedList values()
  {
    UntypedList list = new UntypedList(size());
    for (Object value : _map.values())
    {
      list.add(value);
    }
    return list;
  }
}
