package com.sap.xscript.csdl;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.EmptyMapFromString;
import com.sap.xscript.core.MapFromString;
import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.UntypedMap;
import com.sap.xscript.data.MapBase;
import com.sap.xscript.data.StringList;

/**
 * Map from string keys to associations, backed by a MapFromString. Values are cast back on every
 * read.
 */
class CsdlAssociationMap extends MapBase
{
    public static final CsdlAssociationMap empty = new CsdlAssociationMap(Integer.MIN_VALUE);

    private MapFromString _untyped_;

    public CsdlAssociationMap()
        // Create an empty map.
    {
        this(16);
    }

    public CsdlAssociationMap(int initialCapacity)
        // Create an empty map. The initial capacity specifies the expected number of entries which is important
        // for performance reasons. The map can hold more than this number of entries if necessary.
    {
        // The Integer.MIN_VALUE marker selects an EmptyMapFromString; this is what the shared
        // empty constant uses. Any other capacity creates a real MapFromString.
        set_untyped(((initialCapacity == Integer.MIN_VALUE) ? Any_as_core_MapFromString.cast(new EmptyMapFromString()) : new MapFromString(initialCapacity)));
    }

    public boolean delete(String key)
        // Delete the entry with the given key. Return true if and only if an element was deleted.
    {
        return get_untyped().deleteWithString(key);
    }

    public CsdlAssociationMap_EntryList entries()
        // Return all entries as an array of entry objects.
    {
        // Entries are built in the order of the underlying iterator. Each value is cast as it is
        // read, so a stored value of another type throws here.
        CsdlAssociationMap_EntryList result = new CsdlAssociationMap_EntryList(get_untyped().size());
        MapIteratorFromString iterator = get_untyped().iteratorFromString();

        while (iterator.next())
        {
            String key = iterator.getKey();
            result.add(newEntry(Any_as_csdl_CsdlAssociation.cast(iterator.getValue()), key));
        }

        return result;
    }

    public CsdlAssociation get(String key)
        // Return the value with the given key. If the value is not found, the result is the default value.
    {
        Object result = (get_untyped().getWithString(key));
        // A missing key returns null instead of throwing; the cast is only applied to a value that
        // was found.
        return ((result != null) ? Any_as_csdl_CsdlAssociation.cast(result) : null);
    }

    public CsdlAssociation getRequired(String key)
        // Return the value with the given key. If the value is not found, an exception is thrown.
    {
        Object result = (get_untyped().getRequiredWithString(key));
        return Any_as_csdl_CsdlAssociation.cast(result);
    }

    public UntypedMap getUntypedMap()
        // Return the underlying untyped map. The result is only defined in a callback for dynamic map iterations.
        // The behavior is undefined if the untyped map is modified.
    {
        return get_untyped();
    }

    private MapFromString get_untyped()
    {
        Object result = (_untyped_);
        // This throws if the backing map was never set. Every constructor sets it, so it is always
        // defined after construction.
        return (MapFromString)CheckProperty.isDefined(this, "CsdlAssociationMap._untyped", result);
    }

    public boolean has(String key)
        // Find an entry with the given key. Return true if and only if an element was found.
    {
        return get_untyped().hasWithString(key);
    }

    public StringList keys()
        // Return all keys.
    {
        StringList result = new StringList(size());
        get_untyped().copyKeysTo(result.getUntypedList());
        return result;
    }

    public void set(String key, CsdlAssociation value)
        // Put an entry into the map. As maps are indexed, only a single entry can exist for the key. If an entry with the same key already exists, it is overwritten.
    {
        // A null value is stored as given. get then returns null for that key, the same as for a
        // missing key.
        get_untyped().setWithString(key, value);
    }

    public CsdlAssociationMap setThis(String key, CsdlAssociation value)
        // Put an entry into the map. As maps are indexed, only a single entry can exist for the key. If an entry with the same key already exists, it is overwritten. Return the map.
    {
        get_untyped().setWithString(key, value);
        return this;
    }

    private void set_untyped(MapFromString value)
    {
        _untyped_ = value;
    }

    public CsdlAssociationList values()
        // Return all values.
    {
        CsdlAssociationList result = new CsdlAssociationList(size());
        get_untyped().copyValuesTo(result.getUntypedList());
        return result;
    }

    private static CsdlAssociationMap_Entry newEntry(CsdlAssociation value, String key)
    {
        CsdlAssociationMap_Entry result = new CsdlAssociationMap_Entry();
        result.setValue(value);
        result.setKey(key);
        return result;
    }

}
