/*
 * Wraps an untyped string-keyed map so callers store and read PropertyInfo values by name, with
 * every member reaching the map through get_untyped, which checks that it is defined before
 * delegating. Reads cast stored objects back with Any_as_data_Property. entries, keys and values
 * each build a fresh list sized from the current map. The shared empty instance passes
 * Integer.MIN_VALUE, which the constructor turns into an EmptyMapFromString instead of a sized
 * MapFromString.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.EmptyMapFromString;
import com.sap.xscript.core.MapFromString;
import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.UntypedMap;

public class PropertyInfoMap extends MapBase
{
    /**
     * The MIN_VALUE sentinel makes the constructor back this instance with an EmptyMapFromString
     * rather than a MapFromString.
     */
    public final static PropertyInfoMap empty = new PropertyInfoMap(Integer.MIN_VALUE);

    private MapFromString _untyped_;

    public PropertyInfoMap()
    {
        this(16);
    }

    public PropertyInfoMap(int size)
    {
        // Integer.MIN_VALUE is the only size that selects the empty map; any other value, e.g. 16
        // from the no-argument constructor, is handed to MapFromString as its size.
        set_untyped(size == Integer.MIN_VALUE ? Any_as_core_MapFromString.cast(new EmptyMapFromString()) : new MapFromString(size));
    }

    public boolean delete(String key)
    {
        return get_untyped().deleteWithString(key);
    }

    public PropertyMap_EntryList entries()
    {
        // Capacity equals the current entry count, and the loop adds one entry for each key the
        // iterator visits.
        PropertyMap_EntryList res = new PropertyMap_EntryList(get_untyped().size());

        for (MapIteratorFromString it = get_untyped().iteratorFromString(); it.next();)
        {
            String key = it.getKey();
            // The map stores plain Objects, so the cast restores the PropertyInfo type before the
            // entry is built.
            PropertyInfo value = Any_as_data_Property.cast(it.getValue());
            res.add(createEntry(value, key));
        }

        return res;
    }

    public PropertyInfo get(String key)
    {
        Object result = get_untyped().getWithString(key);
        // A null lookup result is returned as is rather than passed to the cast.
        return result != null ? Any_as_data_Property.cast(result) : null;
    }

    public PropertyInfo getRequired(String key)
    {
        // Unlike get, an absent key is left for getRequiredWithString to handle.
        return Any_as_data_Property.cast(get_untyped().getRequiredWithString(key));
    }

    public UntypedMap getUntypedMap()
    {
        return get_untyped();
    }

    private MapFromString get_untyped()
    {
        // An unset _untyped_ is reported by CheckProperty.isDefined under the label
        // PropertyMap._untyped.
        return CheckProperty.isDefined(this, "PropertyMap._untyped", _untyped_);
    }

    public boolean has(String key)
    {
        return get_untyped().hasWithString(key);
    }

    public StringList keys()
    {
        // Sized from the inherited size(), then filled by copying the keys straight into the
        // list's untyped storage.
        StringList result = new StringList(size());
        get_untyped().copyKeysTo(result.getUntypedList());
        return result;
    }

    public void set(String key, PropertyInfo value)
    {
        get_untyped().setWithString(key, value);
    }

    /**
     * Returns this so calls chain, e.g. map.setThis(a, x).setThis(b, y).
     */
    public PropertyInfoMap setThis(String key, PropertyInfo value)
    {
        get_untyped().setWithString(key, value);
        return this;
    }

    private void set_untyped(MapFromString untyped)
    {
        _untyped_ = untyped;
    }

    public PropertyInfoList values()
    {
        PropertyInfoList result = new PropertyInfoList(size());
        get_untyped().copyValuesTo(result.getUntypedList());
        return result;
    }

    private static PropertyMap_Entry createEntry(PropertyInfo value, String key)
    {
        PropertyMap_Entry _instance = new PropertyMap_Entry();
        _instance.setValue(value);
        _instance.setKey(key);
        return _instance;
    }
}
