/*
 * Maps string keys to PathAnnotations over a MapFromString held in untyped_, which every operation
 * reaches through getUntyped. Reads cast stored values back through Any_as_data_PathAnnotations.
 * The entries, keys and values methods each copy the current contents into a new typed list sized
 * by size(), so later changes to the map do not reach those lists through this code.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.EmptyMapFromString;
import com.sap.xscript.core.MapFromString;
import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.UntypedMap;

public class PathAnnotationsMap extends MapBase
{
  public PathAnnotationsMap()
  {
    this(16);
  }

  public PathAnnotationsMap(final int capacity)
  {
    // Integer.MIN_VALUE is the sentinel that selects EmptyMapFromString in place of a real
    // MapFromString; the shared empty instance below is built this way.
    setUntyped(capacity == Integer.MIN_VALUE ? Any_as_core_MapFromString.cast(new EmptyMapFromString()) : new MapFromString(capacity));
  }

  public static final PathAnnotationsMap empty = new PathAnnotationsMap(Integer.MIN_VALUE);

  public boolean delete(final String key)
  {
    return getUntyped().deleteWithString(key);
  }

  public PathAnnotationsMap_EntryList entries()
  {
    final PathAnnotationsMap_EntryList entries = new PathAnnotationsMap_EntryList(getUntyped().size());
    final MapIteratorFromString iterator = getUntyped().iteratorFromString();

    // next() must return true before getKey and getValue are read for the current position.
    while (iterator.next())
    {
      final String key = iterator.getKey();
      final PathAnnotations value = Any_as_data_PathAnnotations.cast(iterator.getValue());
      entries.add(newEntry(value, key));
    }

    return entries;
  }

  public PathAnnotations get(final String key)
  {
    final Object value = getUntyped().getWithString(key);
    // An absent key gives null from getWithString, and the cast runs only on a non-null value.
    return value != null ? Any_as_data_PathAnnotations.cast(value) : null;
  }

  public PathAnnotations getRequired(final String key)
  {
    return Any_as_data_PathAnnotations.cast(getUntyped().getRequiredWithString(key));
  }

  public UntypedMap getUntypedMap()
  {
    return getUntyped();
  }

  private MapFromString getUntyped()
  {
    // untyped_ is assigned only by the constructor, through setUntyped.
    return CheckProperty.isDefined(this, "PathAnnotationsMap._untyped", untyped_);
  }

  public boolean has(final String key)
  {
    return getUntyped().hasWithString(key);
  }

  public StringList keys()
  {
    final StringList keys = new StringList(size());
    getUntyped().copyKeysTo(keys.getUntypedList());
    return keys;
  }

  public void set(final String key, final PathAnnotations value)
  {
    getUntyped().setWithString(key, value);
  }

  public PathAnnotationsMap setThis(final String key, final PathAnnotations value)
  {
    // Same write as set, returning this so several entries can be chained.
    getUntyped().setWithString(key, value);
    return this;
  }

  private void setUntyped(MapFromString value)
  {
    untyped_ = value;
  }

  public PathAnnotationsList values()
  {
    final PathAnnotationsList values = new PathAnnotationsList(size());
    getUntyped().copyValuesTo(values.getUntypedList());
    return values;
  }

  private MapFromString untyped_;

// Extensions.

  private static PathAnnotationsMap_Entry newEntry(PathAnnotations value, String key)
  {
    PathAnnotationsMap_Entry entry = new PathAnnotationsMap_Entry();
    entry.setValue(value);
    entry.setKey(key);
    return entry;
  }
}
