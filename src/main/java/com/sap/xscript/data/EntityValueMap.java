/*
 * Maps string keys to entity values by wrapping a MapFromString behind typed getters and setters
 * that cast stored objects back to EntityValue. Every access goes through get_untyped, which
 * checks that the backing map was assigned. entries, keys and values each build a new list from
 * the map's current contents.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.EmptyMapFromString;
import com.sap.xscript.core.MapFromString;
import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.UntypedMap;

public class EntityValueMap extends MapBase {

  public static final EntityValueMap empty;

  static {
    empty = new EntityValueMap(Integer.MIN_VALUE);
  }

  public EntityValueMap() {
    this(16);
  }

  /**
   * Integer.MIN_VALUE selects an EmptyMapFromString, used for the shared empty instance; any other
   * value becomes the capacity of a new MapFromString.
   */
  public EntityValueMap(int initialCapacity) {
    set_untyped(initialCapacity == Integer.MIN_VALUE
      ? Any_as_core_MapFromString.cast(new EmptyMapFromString())
      : new MapFromString(initialCapacity));
  }

  public boolean delete(String key) {
    return get_untyped().deleteWithString(key);
  }

  public EntityValueMap_EntryList entries() {
    EntityValueMap_EntryList ret = new EntityValueMap_EntryList(get_untyped().size());
    // next is called before each entry is read and ends the loop when it returns false, so the
    // loop test also advances the iterator.
    for (MapIteratorFromString e = get_untyped().iteratorFromString(); e.next(); ) {
      String key = e.getKey();
      ret.add(newEntry(Any_as_data_EntityValue.cast(e.getValue()), key));
    }
    return ret;
  }

  public EntityValue get(String key) {
    Object item = get_untyped().getWithString(key);
    // A missing key yields null without calling the cast; getRequired instead asks the map for a
    // required value.
    return item != null ? Any_as_data_EntityValue.cast(item)
        : null;
  }

  public EntityValue getRequired(String key) {
    return Any_as_data_EntityValue.cast(get_untyped().getRequiredWithString(key));
  }

  @Override
  public UntypedMap getUntypedMap() {
    return get_untyped();
  }

  private final MapFromString get_untyped() {
    // Passes the field through CheckProperty.isDefined, with its property name, before each use.
    return CheckProperty.isDefined(this, "EntityValueMap._untyped", _untyped_);
  }

  private MapFromString _untyped_;

  public boolean has(String key) {
    return get_untyped().hasWithString(key);
  }

  public StringList keys() {
    StringList ret = new StringList(size());
    get_untyped().copyKeysTo(ret.getUntypedList());
    return ret;
  }

  public void set(String key, EntityValue value) {
    get_untyped().setWithString(key, value);
  }

  public EntityValueMap setThis(String key, EntityValue value) {
    get_untyped().setWithString(key, value);
    return this;
  }

  private void set_untyped(MapFromString value) { _untyped_ = value; }

  public EntityValueList values() {
    EntityValueList ret = new EntityValueList(size());
    get_untyped().copyValuesTo(ret.getUntypedList());
    return ret;
  }

  private static EntityValueMap_Entry newEntry(EntityValue value, String key) {
    EntityValueMap_Entry ret = new EntityValueMap_Entry();
    ret.setValue(value);
    ret.setKey(key);
    return ret;
  }

}
