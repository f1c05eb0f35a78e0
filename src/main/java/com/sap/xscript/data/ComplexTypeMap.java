package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.EmptyMapFromString;
import com.sap.xscript.core.MapFromString;
import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.UntypedMap;

public class ComplexTypeMap
    extends MapBase
{
    private MapFromString _untyped_;

    public ComplexTypeMap()
    {
        this(16);
    }

    public ComplexTypeMap(int initial_capacity_)
    {
        // Integer.MIN_VALUE is a sentinel meaning "build the shared empty map", so this instance
        // gets an EmptyMapFromString instead of a real MapFromString of that capacity.
        set_untyped((initial_capacity_ == Integer.MIN_VALUE) ? Any_as_core_MapFromString.cast(new EmptyMapFromString()) : new MapFromString(initial_capacity_));
    }

    /**
     * Delete all values for a key.
     *
     * @param key_ Key.
     * @return Whether a mapping was removed.
     */
    public boolean delete(String key_)
    {
        return get_untyped().deleteWithString(key_);
    }

    /**
     * Return all key-value pairs of the map.
     *
     * @return Key-value pairs of the map.
     */
    public ComplexTypeMap_EntryList entries()
    {
        // Sized to the current entry count so adding one entry per key never grows the list.
        ComplexTypeMap_EntryList list_ = new ComplexTypeMap_EntryList(get_untyped().size());
        MapIteratorFromString iterator_ = get_untyped().iteratorFromString();

        while (iterator_.next())
        {
            String key_ = iterator_.getKey();

            // Each stored value is cast back to ComplexType, so a foreign object put in through
            // the untyped map fails here rather than on insert.
            list_.add(newEntry(Any_as_data_ComplexType.cast(iterator_.getValue()), key_));
        }

        return list_;
    }

    /**
     * Get value for a key.
     *
     * @param key_ Key.
     * @return Value or null if no mapping exists for the key.
     */
    public ComplexType get(String key_)
    {
        Object _value_ = get_untyped().getWithString(key_);
        // A stored null and a missing key both come back as null; use has to tell them apart.
        if (_value_ != null)
        {
            return Any_as_data_ComplexType.cast(_value_);
        }

        return null;
    }

    /**
     * Get value for required key.
     *
     * @param key_ Key.
     * @return Value.
     *
     * @throws CastException If no mapping exists for the key.
     */
    public ComplexType getRequired(String key_)
    {
        return Any_as_data_ComplexType.cast(get_untyped().getRequiredWithString(key_));
    }

    /**
     * Get untyped map.
     *
     * @return Untyped map.
     */
    @Override
    public UntypedMap getUntypedMap()
    {
        return get_untyped();
    }

    private MapFromString get_untyped()
    {
        // Fails through CheckProperty if _untyped_ was never assigned; every public method reaches
        // the backing map only through here.
        return CheckProperty.<MapFromString>isDefined(this, "ComplexTypeMap._untyped", _untyped_);
    }

    /**
     * Return whether the map contains a key.
     *
     * @param key_ Key to map.
     * @return Whether the map has a key.
     */
    public boolean has(String key_)
    {
        return get_untyped().hasWithString(key_);
    }

    /**
     * Return all keys of the map.
     *
     * @return Keys of map.
     */
    public StringList keys()
    {
        // Pre-sized from size() so copyKeysTo fills the list without growing it.
        StringList list_ = new StringList(size());
        get_untyped().copyKeysTo(list_.getUntypedList());

        return list_;
    }

    /**
     * Set value for a key.
     *
     * @param key_ Key to map.
     * @param value_ Value.
     */
    public void set(String key_, ComplexType value_)
    {
        get_untyped().setWithString(key_, value_);
    }

    /**
     * Set value for a key.
     *
     * @param key_ Key to map.
     * @param value_ Value.
     * @return This.
     */
    public ComplexTypeMap setThis(String key_, ComplexType value_)
    {
        get_untyped().setWithString(key_, value_);

        return this;
    }

    private void set_untyped(MapFromString v)
    {
        _untyped_ = v;
    }

    /**
     * Return all values of the map.
     *
     * @return Values of map.
     */
    public ComplexTypeList values()
    {
        ComplexTypeList list_ = new ComplexTypeList(size());
        get_untyped().copyValuesTo(list_.getUntypedList());

        return list_;
    }

    /**
     * Built with the Integer.MIN_VALUE sentinel, so it is backed by an EmptyMapFromString rather
     * than an ordinary map.
     */
    public static final ComplexTypeMap empty = new ComplexTypeMap(Integer.MIN_VALUE);

    /**
     * Takes value before key, the reverse of most call sites' reading order; entries() passes them
     * in this order.
     */
    private static ComplexTypeMap_Entry newEntry(ComplexType value_, String key_)
    {
        ComplexTypeMap_Entry entry_ = new ComplexTypeMap_Entry();
        entry_.setValue(value_);
        entry_.setKey(key_);

        return entry_;
    }
}
