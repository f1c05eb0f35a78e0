/*
 * Mutable UntypedMap backed by a HashMap keyed by arbitrary objects. Reads and writes go straight
 * to that map. keys and values hand out new UntypedList copies built from its current contents,
 * which copyKeysTo and copyValuesTo append to a target, and toString walks the entries through a
 * MapIteratorFromObject.
 */
package com.sap.xscript.core;

import java.util.HashMap;

public class MapFromObject extends UntypedMap
{

  private HashMap<Object, Object> _map;
  
  public MapFromObject(int size)
  {
  IntMath.max(0, size);
    _map = new HashMap<Object, Object>(size);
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
    // Presence is read before removal so the result reports whether the key existed; a key mapped
    // to null still counts as present and yields true.
    boolean value = has(key);
    _map.remove(key);
    return value;
  }
  
  public Object get(Object key)
  {
    return _map.get(key);
  }
  
  public Object getRequired(Object key)
  {
    Object value = get(key);
    // A null value is treated as missing even when the key is present with null stored.
    if (value == null)
    {
      throw MissingEntryException.withMessage(CharBuffer.join2("Missing required entry for key: ", NullableObject.toString(key)));
    }
    return value;
  }
  
  public boolean has(Object key)
  {
    return _map.containsKey(key);
  }
  
  public boolean isEmpty()
  {
    return size() == 0;
  }
  
  public MapIteratorFromObject iteratorFromObject()
  {
    return new MapIteratorFromObject(_map);
  }
  
  public UntypedList keys()
  {
    UntypedList list = new UntypedList(size());
    // Order follows HashMap iteration, which is unspecified.
    for (Object key : _map.keySet())
    {
      list.add(key);
    }
    return list;
  }
  
  public void set(Object key, Object value)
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
    MapIteratorFromObject iterator = iteratorFromObject();
    boolean first = true;
    while (iterator.next())
    {
      Object key = iterator.getKey();
      Object value = iterator.getValue();
      // Commas go only between entries, so an empty map prints {} and a single entry has no
      // trailing comma.
      if (first)
      {
        first = false;
      }
      else
      {
        sb.add(',');
      }
      sb.append(NullableObject.toJSON(key));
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
