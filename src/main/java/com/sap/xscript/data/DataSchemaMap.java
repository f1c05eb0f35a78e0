/*
 * A string-keyed map of DataSchema values that wraps a MapFromString. Each operation forwards to
 * the untyped map, and values are cast back through Any_as_data_DataSchema. entries, keys and
 * values each build a new typed list sized to the map, so adding to or removing from those lists
 * leaves the map unchanged.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.EmptyMapFromString;
import com.sap.xscript.core.MapFromString;
import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.UntypedMap;

public class DataSchemaMap extends MapBase {
  public static final DataSchemaMap empty = new DataSchemaMap(
      Integer.MIN_VALUE);

  public DataSchemaMap() {
    this(16);
  }

  public DataSchemaMap(int capacity) {
    // A capacity of Integer.MIN_VALUE selects an EmptyMapFromString rather than a MapFromString;
    // only the static empty instance is built this way, and the no-argument constructor uses 16.
    this.set_untyped((capacity == Integer.MIN_VALUE) ? Any_as_core_MapFromString
        .cast(new EmptyMapFromString()) : new MapFromString(capacity));
  }

  public boolean delete(String key) {
    return get_untyped().deleteWithString(key);
  }

  public DataSchemaMap_EntryList entries() {
    DataSchemaMap_EntryList entryArray = new DataSchemaMap_EntryList(get_untyped().size());
    MapIteratorFromString iter = get_untyped().iteratorFromString();
    while (iter.next()) {
      String key = iter.getKey();
      entryArray.add(newEntry(Any_as_data_DataSchema.cast(iter.getValue()),
          key));
    }
    return entryArray;
  }

  public DataSchema get(String key) {
    Object value = get_untyped().getWithString(key);
    // get gives null for a missing key, while getRequired leaves the missing-key case to
    // getRequiredWithString.
    return (value != null) ? Any_as_data_DataSchema.cast(value) : null;
  }

  public DataSchema getRequired(String key) {
    return Any_as_data_DataSchema.cast(get_untyped().getRequiredWithString(key));
  }

  public UntypedMap getUntypedMap() {
    return get_untyped();
  }

  public boolean has(String key) {
    return get_untyped().hasWithString(key);
  }

  public StringList keys() {
    StringList keyArray = new StringList(size());
    get_untyped().copyKeysTo(keyArray.getUntypedList());
    return keyArray;
  }

  public void set(String key, DataSchema value) {
    get_untyped().setWithString(key, value);
  }

  public DataSchemaMap setThis(String key,
      DataSchema value) {
    get_untyped().setWithString(key, value);
    return this;
  }

  public DataSchemaList values() {
    DataSchemaList valueArray = new DataSchemaList(size());
    get_untyped().copyValuesTo(valueArray.getUntypedList());
    return valueArray;
  }

  private MapFromString _untyped_;

  private MapFromString get_untyped() {
    // Every access goes through CheckProperty.isDefined with the property name, so an unset
    // _untyped_ is caught there; both constructors set it before returning.
    return CheckProperty.isDefined(this, "DataSchemaMap._untyped", _untyped_);
  }

  private void set_untyped(MapFromString untyped) {
    _untyped_ = untyped;
  }

  private static DataSchemaMap_Entry newEntry(
      DataSchema value, String key) {
    DataSchemaMap_Entry entry = new DataSchemaMap_Entry();
    entry.setValue(value);
    entry.setKey(key);
    return entry;
  }
}
