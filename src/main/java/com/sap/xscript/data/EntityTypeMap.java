/*
 * Keeps EntityType values under string keys by delegating to an untyped MapFromString and casting
 * each value back to EntityType on the way out. Every public method reaches that map through
 * getUntyped, which checks the field with CheckProperty.isDefined. entries, keys and values each
 * build a new list from the map's current contents.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.EmptyMapFromString;
import com.sap.xscript.core.MapFromString;
import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.UntypedMap;

public class EntityTypeMap extends MapBase
{
	/**
	 * Shared instance built with the Integer.MIN_VALUE sentinel capacity, so it wraps an
	 * EmptyMapFromString instead of a normal map.
	 */
	public static final EntityTypeMap empty = new EntityTypeMap(Integer.MIN_VALUE);

	private MapFromString _untyped;

	private static EntityTypeMap_Entry newEntry(EntityType value, String key)
	{
		EntityTypeMap_Entry entry = new EntityTypeMap_Entry();
		entry.setValue(value);
		entry.setKey(key);
		return entry;
	}

	public EntityTypeMap()
	{
		this(16);
	}

	public EntityTypeMap(int capacity)
	{
		// Integer.MIN_VALUE is reserved as the signal for an empty map; any other capacity, such
		// as the default 16, becomes the initial capacity of a new MapFromString.
		MapFromString untyped = capacity == Integer.MIN_VALUE ?
			Any_as_core_MapFromString.cast(new EmptyMapFromString()) : new MapFromString(capacity);

		setUntyped(untyped);
	}

	public boolean delete(String key)
	{
		return getUntyped().deleteWithString(key);
	}

	public EntityTypeMap_EntryList entries()
	{
		// The list is presized to the map's size, and each key and value pair is wrapped in a
		// newly created entry object on every call.
		EntityTypeMap_EntryList entries = new EntityTypeMap_EntryList(getUntyped().size());
		MapIteratorFromString it = getUntyped().iteratorFromString();
		while (it.next())
		{
			String key = it.getKey();
			EntityType value = Any_as_data_EntityType.cast(it.getValue());
			entries.add(newEntry(value, key));
		}
		return entries;
	}

	public EntityType get(String key)
	{
		Object value = getUntyped().getWithString(key);
		// A null from the untyped map is passed straight back as null and is not cast, so a
		// missing key gives null here; getRequired leaves a missing key to getRequiredWithString.
		return value != null ? Any_as_data_EntityType.cast(value) : null;
	}

	public EntityType getRequired(String key)
	{
		return Any_as_data_EntityType.cast(getUntyped().getRequiredWithString(key));
	}

	public UntypedMap getUntypedMap()
	{
		return getUntyped();
	}

	private MapFromString getUntyped()
	{
		// The field is checked on every access, so each public method goes through this check.
		return CheckProperty.isDefined(this, "EntityTypeMap._untyped", _untyped);
	}

	public boolean has(String key)
	{
		return getUntyped().hasWithString(key);
	}

	public StringList keys()
	{
		StringList keys = new StringList(size());
		getUntyped().copyKeysTo(keys.getUntypedList());
		return keys;
	}

	public void set(String key, EntityType value)
	{
		getUntyped().setWithString(key, value);
	}

	/**
	 * Same store as set, but returns this so that calls can be chained.
	 */
	public EntityTypeMap setThis(String key, EntityType value)
	{
		getUntyped().setWithString(key, value);
		return this;
	}

	private void setUntyped(MapFromString value)
	{
		_untyped = value;
	}

	public EntityTypeList values()
	{
		EntityTypeList values = new EntityTypeList(size());
		getUntyped().copyValuesTo(values.getUntypedList());
		return values;
	}
}
