/*
 * Wraps a string-keyed untyped map so callers read and write DataValue items by key, and every
 * operation goes to the map returned by get_untyped. Reads cast stored objects back to DataValue.
 * The entries, keys and values methods copy the current contents into new typed lists, so those
 * lists are filled from the map's state at the time of the call.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.EmptyMapFromString;
import com.sap.xscript.core.MapFromString;
import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.UntypedMap;

public class DataValueMap extends MapBase {

  /**
   * Shared instance built with the Integer.MIN_VALUE capacity, which the constructor turns into an
   * EmptyMapFromString rather than a sized map.
   */
  public final static DataValueMap empty = new DataValueMap(Integer.MIN_VALUE);

  private MapFromString _untyped_;
  public DataValueMap(final int mapCapacity){
    // Integer.MIN_VALUE selects the empty backing map; any other value is passed on as the initial
    // capacity.
    set_untyped(mapCapacity == Integer.MIN_VALUE? Any_as_core_MapFromString.cast(new EmptyMapFromString()): new MapFromString(mapCapacity));
  }

  public DataValueMap(){
    this(16);
  }

  public boolean delete(final String key){
    return get_untyped().deleteWithString(key);
  }

  public DataValueMap_EntryList entries(){
    // The list is presized to the map's size, since it receives exactly one entry per key.
    final DataValueMap_EntryList result = new DataValueMap_EntryList(get_untyped().size());
    // The iterator starts before the first pair; each next() call moves it on and returns false
    // once the map is exhausted, so the loop body sees every pair once.
    for(final MapIteratorFromString it = get_untyped().iteratorFromString(); it.next(); ){
      final String key = it.getKey();
      result.add(newEntry(Any_asNullable_data_DataValue.cast(it.getValue()), key));
    }
    return result;
  }

  public DataValue get(final String key){
    final Object found = get_untyped().getWithString(key);
    // An absent key yields null from the map, and the check keeps the cast from running on it.
    return found != null? Any_asNullable_data_DataValue.cast(found): null;
  }

  public DataValue getRequired(final String key){
    return Any_asNullable_data_DataValue.cast(get_untyped().getRequiredWithString(key));
  }

  @Override
  public UntypedMap getUntypedMap(){
    return get_untyped();
  }

  private MapFromString get_untyped(){
    // Access goes through CheckProperty with the property name, so the field is checked before any
    // operation uses it.
    return CheckProperty.isDefined(this, "DataValueMap._untyped", _untyped_);
  }

  public boolean has(final String key){
    return get_untyped().hasWithString(key);
  }

  public StringList keys(){
    final StringList result = new StringList(size());
    get_untyped().copyKeysTo(result.getUntypedList());
    return result;
  }

  public void set(final String key, final DataValue value){
    get_untyped().setWithString(key, value);
  }

  /**
   * Same as set, but returns this so several puts can be chained.
   */
  public DataValueMap setThis(final String key, final DataValue value){
    get_untyped().setWithString(key, value);
    return this;
  }

  private void set_untyped(final MapFromString value){
    _untyped_ = value;
  }

  public DataValueList values(){
    final DataValueList result = new DataValueList(size());
    get_untyped().copyValuesTo(result.getUntypedList());
    return result;
  }

  private static DataValueMap_Entry newEntry(final DataValue value, final String key){
    final DataValueMap_Entry result = new DataValueMap_Entry();
    result.setValue(value);
    result.setKey(key);
    return result;
  }
}
