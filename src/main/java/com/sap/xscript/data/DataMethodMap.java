/*
 * String-keyed map of DataMethod objects over a MapFromString held in _untyped_. Every operation
 * goes through the checked get_untyped, and values read back are cast with
 * Any_as_data_DataMethod.cast; entries, keys and values copy the current contents into new lists
 * sized by size().
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.EmptyMapFromString;
import com.sap.xscript.core.MapFromString;
import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.UntypedMap;

public class DataMethodMap extends MapBase {
  public DataMethodMap() {
    this(16);
  }

  /**
   * Integer.MIN_VALUE selects an EmptyMapFromString, which is how the shared empty instance is
   * built; any other value becomes the capacity of a new MapFromString.
   */
  public DataMethodMap(int capacity) {
    set_untyped((capacity == Integer.MIN_VALUE)
        ? Any_as_core_MapFromString.cast((new EmptyMapFromString()))
        : (new MapFromString(capacity)));
  }

  public boolean delete(String key) {
    return get_untyped().deleteWithString(key);
  }

  /**
   * Creates one DataMethodMap_Entry per key, in the order the map iterator yields them.
   */
  public DataMethodMap_EntryList entries() {
    DataMethodMap_EntryList entries = new DataMethodMap_EntryList(get_untyped().size());

    MapIteratorFromString iterator = get_untyped().iteratorFromString();
    while (iterator.next()) {
      String key = iterator.getKey();
      DataMethod value = Any_as_data_DataMethod.cast(iterator.getValue());
      entries.add(DataMethodMap.createEntry(value, key));
    }

    return entries;
  }

  public DataMethod get(String key) {
    Object value = get_untyped().getWithString(key);
    // A missing key comes back as null here, whereas getRequired leaves that case to
    // getRequiredWithString.
    if (value != null) {
      return Any_as_data_DataMethod.cast(value);
    }
    else {
      return null;
    }
  }

  public DataMethod getRequired(String key) {
    Object value = get_untyped().getRequiredWithString(key);
    return Any_as_data_DataMethod.cast(value);
  }

  public UntypedMap getUntypedMap() {
    return get_untyped();
  }

  public boolean has(String key) {
    return get_untyped().hasWithString(key);
  }

  public StringList keys() {
    StringList keys = new StringList(size());
    get_untyped().copyKeysTo(keys.getUntypedList());
    return keys;
  }

  public void set(String key, DataMethod value) {
    get_untyped().setWithString(key, value);
  }

  /**
   * Same as set, but returns this map so calls can be chained.
   */
  public DataMethodMap setThis(String key, DataMethod value) {
    get_untyped().setWithString(key, value);
    return this;
  }

  public DataMethodList values() {
    DataMethodList values = new DataMethodList(size());
    get_untyped().copyValuesTo(values.getUntypedList());
    return values;
  }

  private MapFromString get_untyped() {
    return CheckProperty.isDefined(this, "DataMethodMap._untyped", _untyped_);
  }

  private void set_untyped(MapFromString value) {
    _untyped_ = value;
  }

  private static DataMethodMap_Entry createEntry(DataMethod value, String key) {
    DataMethodMap_Entry entry = new DataMethodMap_Entry();
    entry.setValue(value);
    entry.setKey(key);
    return entry;
  }

  public static final DataMethodMap empty = new DataMethodMap(Integer.MIN_VALUE);

  private MapFromString _untyped_;
}
