/*
 * Map from string keys to string values over a MapFromString, with values wrapped as StringValue
 * on write and unwrapped on read. The capacity Integer.MIN_VALUE selects an EmptyMapFromString
 * instead, and the shared empty instance uses it. keys(), values() and entries() each return a new
 * list copied from the map.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.EmptyMapFromString;
import com.sap.xscript.core.MapFromString;
import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.UntypedMap;

public class StringMap extends MapBase
{
	public final static StringMap empty = new StringMap(Integer.MIN_VALUE);

	public StringMap()
	{
		this(16);
	}

	public StringMap(int capacity)
	{
		set_untyped(capacity == Integer.MIN_VALUE ? Any_as_core_MapFromString.cast(new EmptyMapFromString()) : new MapFromString(capacity));
	}

	public boolean delete(final String key)
	{
		return get_untyped().deleteWithString(key);
	}

	public StringMap_EntryList entries()
	{
		// Walks the map with a cursor and creates one StringMap_Entry for each pair, in a list
		// presized to the map's size.
		StringMap_EntryList result = new StringMap_EntryList(get_untyped().size());
		MapIteratorFromString cursor = get_untyped().iteratorFromString();
		while( cursor.next() )
		{
			final String entryKey = cursor.getKey();
			result.add(newEntry(StringValue.unwrap(cursor.getValue()), entryKey));
		}
		return result;
	}

	public String get(final String key)
	{
		Object obj = get_untyped().getWithString(key);
		// Returns null when the key is absent; getRequired leaves the missing case to
		// getRequiredWithString.
		String result = null;
		if (obj != null)
		{
			result = StringValue.unwrap(obj);
		}
		return result;
	}

	public String getRequired(final String key)
	{
		return StringValue.unwrap(get_untyped().getRequiredWithString(key));
	}

	public UntypedMap getUntypedMap()
	{
		return get_untyped();
	}

	private MapFromString _untyped_;
	private MapFromString get_untyped()
	{
		return CheckProperty.isDefined(this, "StringMap._untyped", _untyped_);
	}

	public boolean has(final String key)
	{
		return get_untyped().hasWithString(key);
	}

	public StringMap inverse()
	{
		return Map_invert_StringMap_StringMap.call(this);
	}

	public StringList keys()
	{
		StringList result = new StringList(size());
		// Keys are copied straight into the new list's untyped storage, which is presized to the
		// map's size.
		get_untyped().copyKeysTo(result.getUntypedList());
		return result;
	}

	public void set(final String key, final String value)
	{
		get_untyped().setWithString(key, StringValue.of(value));
	}

	public StringMap setThis(final String key, final String value)
	{
		get_untyped().setWithString(key, StringValue.of(value));
		return this;
	}

	private void set_untyped(MapFromString value)
	{
		_untyped_ = value;
	}

	public StringList values()
	{
		StringList result = new StringList(size());
		get_untyped().copyValuesTo(result.getUntypedList());
		return result;
	}

	/**
	 * Takes the value first and then the key.
	 */
	static private StringMap_Entry newEntry(String value, String key)
	{
		StringMap_Entry result = new StringMap_Entry();
		result.setValue(value);
		result.setKey(key);
		return result;
	}
}
