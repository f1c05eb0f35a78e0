/*
 * Cursor over a string-keyed map's entries, used by MapFromString.toString: each true result from
 * next caches a key and value for getKey and getValue. The key starts non-null, and both fields
 * keep the last entry after next returns false.
 */
package com.sap.xscript.core;

import java.util.Iterator;
import java.util.Map;

public class MapIteratorFromString
{

  private final Iterator<Map.Entry<String, Object>> _iterator;
  
  private String _key = "";
  
  private Object _value;
  
  MapIteratorFromString(Map<String, Object> map)
  {
    _iterator = map.entrySet().iterator();
  }
  
  public String getKey()
  {
    return _key;
  }
  
  public Object getValue()
  {
    return _value;
  }
  
  public boolean next()
  {
    Iterator<Map.Entry<String, Object>> iterator = _iterator;
    if (iterator.hasNext())
    {
      Map.Entry<String, Object> entry = iterator.next();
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
