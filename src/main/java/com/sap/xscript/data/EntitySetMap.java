/*
 * Map from string keys to EntitySet values, backed by a MapFromString held in _untyped_ and read
 * only through getUntyped, which checks the field with CheckProperty.isDefined. Reads cast stored
 * objects back to EntitySet. entries, keys and values each build a new list sized to the current
 * map size and fill it from the untyped map.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.EmptyMapFromString;
import com.sap.xscript.core.MapFromString;
import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.UntypedMap;

public class EntitySetMap extends MapBase {

    public static final EntitySetMap empty = new EntitySetMap(Integer.MIN_VALUE);

    private MapFromString _untyped_;

    public EntitySetMap() {
        this(16);
    }

    /**
     * Integer.MIN_VALUE selects an EmptyMapFromString, as the shared `empty` instance does; any
     * other value goes to MapFromString as the expected size, e.g. 16 from the no-argument
     * constructor.
     */
    public EntitySetMap(int expectedSize) {
        setUntyped(expectedSize == Integer.MIN_VALUE ? Any_as_core_MapFromString.cast(new EmptyMapFromString()) : new MapFromString(expectedSize));
    }

    public boolean delete(String key) {
        return getUntyped().deleteWithString(key);
    }

    /**
     * Pairs each key with its value through createEntry, in the order the untyped iterator reports
     * them.
     */
    public EntitySetMap_EntryList entries() {
        EntitySetMap_EntryList result = new EntitySetMap_EntryList(getUntyped().size());
        MapIteratorFromString iter = getUntyped().iteratorFromString();

        while (iter.next()) {
            String key = iter.getKey();
            EntitySet value = Any_as_data_EntitySet.cast(iter.getValue());
            result.add(createEntry(value, key));
        }

        return result;
    }

    /**
     * A missing key yields null here, while getRequired delegates to getRequiredWithString and
     * does no null check of its own.
     */
    public EntitySet get(String key) {
        Object value = getUntyped().getWithString(key);
        if (value != null) {
            return Any_as_data_EntitySet.cast(value);
        }
        return null;
    }

    public EntitySet getRequired(String key) {
        Object requiredValue = getUntyped().getRequiredWithString(key);
        return Any_as_data_EntitySet.cast(requiredValue);
    }

    @Override
    public UntypedMap getUntypedMap() {
        return getUntyped();
    }

    private MapFromString getUntyped() {
        return CheckProperty.isDefined(this, "EntitySetMap._untyped", _untyped_);
    }

    public boolean has(String key) {
        return getUntyped().hasWithString(key);
    }

    public StringList keys() {
        StringList result = new StringList(size());
        getUntyped().copyKeysTo(result.getUntypedList());
        return result;
    }

    public void set(String key, EntitySet item) {
        getUntyped().setWithString(key, item);
    }

    public EntitySetMap setThis(String key, EntitySet item) {
        getUntyped().setWithString(key, item);
        return this;
    }

    private void setUntyped(MapFromString value) {
        _untyped_ = value;
    }

    public EntitySetList values() {
        EntitySetList result = new EntitySetList(size());
        getUntyped().copyValuesTo(result.getUntypedList());
        return result;
    }

    private static EntitySetMap_Entry createEntry(EntitySet value, String key) {
        EntitySetMap_Entry result = new EntitySetMap_Entry();
        result.setValue(value);
        result.setKey(key);
        return result;
    }
}
