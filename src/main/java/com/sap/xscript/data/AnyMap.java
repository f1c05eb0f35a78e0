package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.EmptyMapFromString;
import com.sap.xscript.core.MapFromString;
import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.ObjectAsAny;
import com.sap.xscript.core.UntypedMap;

/**
  Any Map.
*/
public class AnyMap extends MapBase
{
  /**
   * Integer.MIN_VALUE selects the EmptyMapFromString backing in the constructor, so this shared
   * instance uses a distinct empty map type.
   */
  public static final AnyMap empty = new AnyMap(Integer.MIN_VALUE);

  private MapFromString _untyped_;

  public AnyMap() {
    // The default capacity of 16 is only an initial size, not a limit.
    this(16);
  }

  public AnyMap(int capacity) {
    // Only the exact value Integer.MIN_VALUE yields the empty-map backing. Every other capacity
    // builds a normal MapFromString.
    set_untyped(capacity == Integer.MIN_VALUE ? Any_as_core_MapFromString.cast(((MapFromString)(new EmptyMapFromString()))) : new MapFromString(capacity));
    return;
  }

  /** Deletes all entries with key.

  Returns true if values got deleted.
  */
  public boolean delete(String key) {
    return get_untyped().deleteWithString(key);
  }

  /**
    Returns all entries in the map.
  */
  public AnyMap_EntryList entries() {
    AnyMap_EntryList result = new AnyMap_EntryList(get_untyped().size());
    MapIteratorFromString iterator = get_untyped().iteratorFromString();
    while (iterator.next())
    {
      String key = iterator.getKey();
      // Each entry is a new AnyMap_Entry holding the key and value at that moment. Editing an
      // entry later does not change the map.
      result.add(newEntry(ObjectAsAny.cast(iterator.getValue()), key));
    }
    return result;
  }

  /** Returns value for key from the map or null if not in map.
  */
  public Object get(String key) {
    Object value = get_untyped().getWithString(key);
    // A null from getWithString means the key is absent. A key stored with a null value therefore
    // also reads as null here, so use has to tell the two cases apart.
    if (value != null)
    {
      return ObjectAsAny.cast(value);
    }
    else
    {
      return null;
    }
  }

  /** Returns value for key from the map or throws if not in map.
  */
  public Object getRequired(String key) {
    return ObjectAsAny.cast(get_untyped().getRequiredWithString(key));
  }

  public UntypedMap getUntypedMap() {
    return get_untyped();
  }

  private MapFromString get_untyped() {
    // CheckProperty.isDefined guards against reading _untyped_ before the constructor has set it.
    return CheckProperty.isDefined(this, "AnyMap._untyped", _untyped_);
  }

  /**
    Returns true if the value for key maps to a value.
  */
  public boolean has(String key) {
    return get_untyped().hasWithString(key);
  }

  /** Returns keys of the entries.
  */
  public StringList keys() {
    // Sized from size() so that copyKeysTo fills the list without regrowing.
    StringList result = new StringList(size());
    get_untyped().copyKeysTo(result.getUntypedList());
    return result;
  }

  /**
    Sets the value for the given key.
  */
  public void set(String key, Object v) {
    get_untyped().setWithString(key, v);
  }

  /**
    Sets the value for the given key.
  */
  public AnyMap setThis(String key, Object v) {
    get_untyped().setWithString(key, v);
    return this;
  }

  private void set_untyped(MapFromString value) {
    _untyped_ = value;
  }

  /**
    Returns values of the entries.
  */
  public AnyList values() {
    AnyList result = new AnyList(size());
    get_untyped().copyValuesTo(result.getUntypedList());
    return result;
  }

  private static AnyMap_Entry newEntry(Object value, String key) {
    AnyMap_Entry item = new AnyMap_Entry();
    item.setValue(value);
    item.setKey(key);
    return item;
  }

}
