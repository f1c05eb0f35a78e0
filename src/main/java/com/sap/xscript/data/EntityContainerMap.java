package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.EmptyMapFromString;
import com.sap.xscript.core.MapFromString;
import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.UntypedMap;

/**
 * Represents a map of EntityContainer values keyed by String.
 */
public class EntityContainerMap extends MapBase {


    /**
     * Constructs a map.
     */
    public EntityContainerMap() {
        // Sixteen is only the starting capacity of the map, not a limit on its size.
        this(16);
    }

    /**
     * Constructs a map with the given initial capacity.
     *
     * @param capacity initial capacity
     */
    public EntityContainerMap(int capacity) {
        // Integer.MIN_VALUE selects an empty-map backing instead of a normal one, which is how
        // #empty is built.
        setUntyped(capacity == Integer.MIN_VALUE ? Any_as_core_MapFromString.cast(new EmptyMapFromString()) : new MapFromString(capacity));
    }

    /**
     * Gets an empty map.
     *
     * @returns an empty map
     */
    public static final EntityContainerMap empty = new EntityContainerMap(Integer.MIN_VALUE);

    /**
     * Deletes a value from the map.
     * <p>
     * Does nothing if the key is not present in the map.
     *
     * @param key the key whose value to delete
     *
     * @returns true if the value was removed; otherwise, false
     */
    public boolean delete(String key) {

        // Removing a key that is not present returns false and leaves the map unchanged.
        return getUntyped().deleteWithString(key);
    }

    /**
     * Gets a list of the entries in the map.
     *
     * @returns a list of entries
     */
    public EntityContainerMap_EntryList entries() {

        // The list is sized to the entry count, and each entry holds the value first and then the
        // key, as newEntry expects.
        EntityContainerMap_EntryList list = new EntityContainerMap_EntryList(getUntyped().size());
        MapIteratorFromString iterator = getUntyped().iteratorFromString();
        while (iterator.next()) {
            String key = iterator.getKey();
            // Every value is cast as it is read, so a stored value of a different type fails here.
            list.add(newEntry(Any_as_data_EntityContainer.cast(iterator.getValue()), key));
        }

        return list;
    }

    /**
     * Gets the value associated with the given key.
     *
     * @param key the key whose value to get
     *
     * @returns value, or null if the key is not present in the map
     */
    public EntityContainer get(String key) {

        Object value = getUntyped().getWithString(key);
        // A missing key gives null, and the cast is skipped for it.
        return value == null ? null : Any_as_data_EntityContainer.cast(value);
    }

    /**
     * Gets the value associated with the given key.
     *
     * @param key the key whose value to get
     *
     * @returns value
     */
    public EntityContainer getRequired(String key) {

        // A missing key is left to getRequiredWithString to handle, instead of returning null as
        // #get does.
        return Any_as_data_EntityContainer.cast(getUntyped().getRequiredWithString(key));
    }

    /**
     * Returns the underlying untyped map.
    */
    public UntypedMap getUntypedMap() {
        return getUntyped();
    }

    /**
     * Gets the underlying untyped `MapFromString`.
     */
    private MapFromString getUntyped() {
        // Every map operation goes through this check, so an unset backing map fails in one place.
        return CheckProperty.isDefined(this, "EntityContainerMap._untyped", untyped_);
    }

    /**
     * Checks if the map has the given key.
     *
     * @param key the key to search for
     *
     * @returns true if the given key is present in the map; otherwise, false
     */
    public boolean has(String key) {

        return getUntyped().hasWithString(key);
    }

    /**
     * Gets a list of the map's keys.
     *
     * @returns a list
     */
    public StringList keys() {

        // The key list is sized from #size before the keys are copied, so it does not grow during
        // the copy.
        StringList list = new StringList(size());
        getUntyped().copyKeysTo(list.getUntypedList());
        return list;
    }

    /**
     * Sets the value for the given key.
     *
     * @param key the key whose value to set
     * @param value the value to set
     */
    public void set(String key, EntityContainer value) {

        // Setting a key that already exists replaces its value.
        getUntyped().setWithString(key, value);
    }

    /**
     * Sets the value for the given key and returns the map.
     *
     * @param key the key whose value to set
     * @param value the value to set
     *
     * @returns the map
     */
    public EntityContainerMap setThis(String key, EntityContainer value) {

        // This does the same as #set but returns the map, so calls can be chained.
        getUntyped().setWithString(key, value);
        return this;
    }

    /**
     * Sets the underlying `MapFromString`.
     */
    private void setUntyped(MapFromString value) {
        untyped_ = value;
    }

    /**
     * Gets a list of the map's values.
     *
     * @returns a list
     */
    public EntityContainerList values() {

        // The value list is sized from #size before the values are copied, so it does not grow
        // during the copy.
        EntityContainerList list = new EntityContainerList(size());
        getUntyped().copyValuesTo(list.getUntypedList());
        return list;
    }

    /**
     * Constructs an object that can be used as an entry in a map.
     *
     * @param value the value
     * @param key the key
     *
     * @returns an entry
     */
    private static EntityContainerMap_Entry newEntry(EntityContainer value, String key) {
        EntityContainerMap_Entry entry = new EntityContainerMap_Entry();
        entry.setValue(value);
        entry.setKey(key);
        return entry;
    }

    private MapFromString untyped_;
}
