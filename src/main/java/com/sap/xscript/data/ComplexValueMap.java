/*
 * Maps string keys to ComplexValue objects by wrapping an untyped MapFromString held in one
 * private field. Each public method reaches that field through get_untyped, which passes it
 * through CheckProperty.isDefined. It then delegates to the matching string-keyed map call and
 * casts results back to ComplexValue. entries, keys and values each build a new typed list,
 * presized from the map's size.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.EmptyMapFromString;
import com.sap.xscript.core.MapFromString;
import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.UntypedMap;

public class ComplexValueMap extends MapBase {
	/**
	 * Uses a starting hash size of 16 when none is given.
	 */
	public ComplexValueMap() {
		this(16);
	}

	public ComplexValueMap(int hashSize) {
		super();
		// Integer.MIN_VALUE marks the shared empty map
		set_untyped(hashSize == Integer.MIN_VALUE ? Any_as_core_MapFromString.cast(new EmptyMapFromString()) : new MapFromString(hashSize));
	}

	/**
	 * Shared instance built with the marker size, so it wraps an EmptyMapFromString rather than a
	 * sized MapFromString.
	 */
	public static final ComplexValueMap empty = new ComplexValueMap(Integer.MIN_VALUE);

	public boolean delete(
		String key
	) {
		return get_untyped().deleteWithString(key);
	}

	public ComplexValueMap_EntryList entries() {
		// Sized to the current entry count; entries are added in the order the map's iterator
		// yields them.
		ComplexValueMap_EntryList dest = new ComplexValueMap_EntryList(get_untyped().size());
		MapIteratorFromString iterator = get_untyped().iteratorFromString();
		while (iterator.next()) {
			String key = iterator.getKey();
			dest.add(newEntry(Any_as_data_ComplexValue.cast(iterator.getValue()), key));
		}
		return dest;
	}

	public ComplexValue get(
		String key
	) {
		Object obj = get_untyped().getWithString(key);
		// A null from the lookup is returned as null rather than passed to the cast.
		return obj != null ? Any_as_data_ComplexValue.cast(obj) : null;
	}

	public ComplexValue getRequired(
		String key
	) {
		return Any_as_data_ComplexValue.cast(get_untyped().getRequiredWithString(key));
	}

	@Override
	public UntypedMap getUntypedMap() {
		return get_untyped();
	}

	private MapFromString _untyped_;

	private MapFromString get_untyped() {
		return CheckProperty.isDefined(this, "ComplexValueMap._untyped", _untyped_);
	}

	public boolean has(
		String key
	) {
		return get_untyped().hasWithString(key);
	}

	public StringList keys() {
		StringList dest = new StringList(size());
		get_untyped().copyKeysTo(dest.getUntypedList());
		return dest;
	}

	public void set(
		String key,
		ComplexValue value
	) {
		get_untyped().setWithString(key, value);
	}

	public ComplexValueMap setThis(
		String key,
		ComplexValue value
	) {
		// Stores exactly as set does, but returns this so calls chain, for example
		// map.setThis("a", x).setThis("b", y).
		get_untyped().setWithString(key, value);
		return this;
	}

	private void set_untyped(MapFromString _untyped1) {
		_untyped_ = _untyped1;
	}

	public ComplexValueList values() {
		ComplexValueList dest = new ComplexValueList(size());
		get_untyped().copyValuesTo(dest.getUntypedList());
		return dest;
	}

	private static ComplexValueMap_Entry newEntry(ComplexValue value, String key) {
		ComplexValueMap_Entry dest = new ComplexValueMap_Entry();
		dest.setValue(value);
		dest.setKey(key);
		return dest;
	}
}
