package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.EmptyMapFromString;
import com.sap.xscript.core.MapFromString;
import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.UntypedMap;

/** A DataTypeMap is a MapBase mapping strings to DataType objects. */
public class DataTypeMap extends MapBase {

  /** Construct a map with an initial capacity for 16 items. */
  public DataTypeMap() {
    this(16);
  }

  /** Construct a map with an initial capacity. */
  public DataTypeMap(int capacity) {
    // Integer.MIN_VALUE selects the empty map implementation that backs the shared empty map; any
    // other capacity gives an ordinary map.
    set_untyped(capacity == -2147483648 ? Any_as_core_MapFromString.cast(new EmptyMapFromString()) : new MapFromString(capacity));
  }

  /** Delete the entry for a key. */
  public boolean delete(String key) {
    return get_untyped().deleteWithString(key);
  }

  /**
   * Returns a list of key/value objects. These entry objects are new objects that are not in
   * anyway connect to the map being iterated. Once obtained, the iteration set does not reflect
   * any changes to the underlying map.
   */
  public DataTypeMap_EntryList entries() {
    // Sizing the entry list to the map size means the loop below never has to grow it.
    DataTypeMap_EntryList set = new DataTypeMap_EntryList(get_untyped().size());
    MapIteratorFromString iter = get_untyped().iteratorFromString();
    // The iterator reports false once it is exhausted, so an empty map yields an empty entry list.
    for (; iter.next(); ) {
      String key = iter.getKey();
      DataType value = Any_as_data_DataType.cast(iter.getValue());
      // Each entry is a fresh object, so changing it later does not change the map.
      DataTypeMap_Entry entry = createEntry(value, key);
      set.add(entry);
    }
    return set;
  }

  /** Get value by key. If not found, null is returned. */
  public DataType get(String key) {
    Object value = get_untyped().getWithString(key);
    // A missing key and a key stored with a null value both come back as null here.
    return value != null ? Any_as_data_DataType.cast(value) : null;
  }

  /** Get value by key; the key is required to be present. */
  public DataType getRequired(String key) {
    return Any_as_data_DataType.cast(get_untyped().getRequiredWithString(key));
  }

  @Override
  public UntypedMap getUntypedMap() {
    return get_untyped();
  }

  private MapFromString _untyped_;

  private MapFromString get_untyped() {
    // Fails when the backing map was never set, instead of returning null.
    return CheckProperty.isDefined(this, "DataTypeMap._untyped", this._untyped_);
  }

  /** Check if key value exists. */
  public boolean has(String key) {
    return get_untyped().hasWithString(key);
  }

  /** Return list of keys in map */
  public StringList keys() {
    // The key list is presized to the map size before the keys are copied into it.
    StringList keys = new StringList(size());
    get_untyped().copyKeysTo(keys.getUntypedList());
    return keys;
  }

  /** Set key value pair. If key exists, value is replaced. */
  public void set(String key, DataType value) {
    get_untyped().setWithString(key, value);
  }

  /** Set key and value and return 'this' */
  public DataTypeMap setThis(String key, DataType value) {
    get_untyped().setWithString(key, value);
    return this;
  }

  private static DataTypeMap_Entry createEntry(DataType value, String key) {
    DataTypeMap_Entry entry = new DataTypeMap_Entry();
    entry.setValue(value);
    entry.setKey(key);
    return entry;
  }

  private void set_untyped(MapFromString value) {
    this._untyped_ = value;
  }

  /** Returns values of map as a list */
  public DataTypeList values() {
    // The value list is presized to the map size before the values are copied into it.
    DataTypeList list = new DataTypeList(size());
    get_untyped().copyValuesTo(list.getUntypedList());
    return list;
  }

  /** Returns an empty map, which is a singleton that may be shared. */
  public static final DataTypeMap empty = new DataTypeMap(Integer.MIN_VALUE);
};
