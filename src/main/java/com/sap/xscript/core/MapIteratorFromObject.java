/*
 * Cursor over a map's entry set: next advances and caches the entry's key and value, which getKey
 * and getValue then return. Both are null before the first next and keep the last entry once next
 * returns false.
 */
package com.sap.xscript.core;

import java.util.Iterator;
import java.util.Map;

public class MapIteratorFromObject
{

  private final Iterator<Map.Entry<Object, Object>> _iterator;
  
  private Object _key;
  
  private Object _value;
  
  MapIteratorFromObject(Map<Object, Object> map)
  {
    _iterator = map.entrySet().iterator();
  }
  
  public Object getKey()
  {
    return _key;
  }
  
  public Object getValue()
  {
    return _value;
  }
  
  public boolean next()
  {
    Iterator<Map.Entry<Object, Object>> iterator = _iterator;
    if (iterator.hasNext())
    {
      Map.Entry<Object, Object> entry = iterator.next();
      _key = entry.getKey();
      _value = entry.getValue();
      return true;
    }
    else
    {
      return false;
    }
  }
}
