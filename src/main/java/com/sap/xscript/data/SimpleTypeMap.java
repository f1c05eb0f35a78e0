/*
 * Maps string keys to SimpleType objects in a MapFromString held in _untyped_, reached only
 * through getUntyped, which runs CheckProperty.isDefined on it. Writes store the object as is, and
 * reads cast through Any_as_data_SimpleType.cast. entries, keys and values each copy into a new
 * list sized by size().
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.EmptyMapFromString;
import com.sap.xscript.core.MapFromString;
import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.UntypedMap;

public class SimpleTypeMap
	extends MapBase {

	public SimpleTypeMap() {

		this(16);
	}

	public SimpleTypeMap(final int initialCapacity) {

		// Integer.MIN_VALUE selects an EmptyMapFromString instead of a MapFromString with that
		// capacity; the static empty below uses this.
		setUntyped(initialCapacity == Integer.MIN_VALUE ? Any_as_core_MapFromString.cast(new EmptyMapFromString()) : new MapFromString(initialCapacity));
	}

	public boolean delete(final String key) {

		return getUntyped().deleteWithString(key);
	}

	public SimpleTypeMap_EntryList entries() {

		// One entry per key, in the order the string iterator yields them; next() both advances
		// and reports whether there is another pair.
		final SimpleTypeMap_EntryList resultList = new SimpleTypeMap_EntryList(getUntyped().size());

		for (final MapIteratorFromString iterator = getUntyped().iteratorFromString(); iterator.next(); ) {

			final String key = iterator.getKey();

			resultList.add(SimpleTypeMap.createEntry(Any_as_data_SimpleType.cast(iterator.getValue()), key));
		}

		return resultList;
	}

	public SimpleType get(final String key) {

		final Object object = getUntyped().getWithString(key);

		// A null lookup result is returned as null without the cast, so a missing key gives null
		// here rather than an error.
		return object != null ? Any_as_data_SimpleType.cast(object) : null;
	}

	public SimpleType getRequired(final String key) {

		// Unlike get, the lookup goes through getRequiredWithString.
		return Any_as_data_SimpleType.cast(getUntyped().getRequiredWithString(key));
	}

	public UntypedMap getUntypedMap() {

		return getUntyped();
	}

	public boolean has(final String key) {

		return getUntyped().hasWithString(key);
	}

	public StringList keys() {

		final StringList keyList = new StringList(this.size());

		getUntyped().copyKeysTo(keyList.getUntypedList());
		return keyList;
	}

	public void set(final String key, final SimpleType value) {

		getUntyped().setWithString(key, value);
	}

	/**
	 * Same store as set, returning this so calls can be chained.
	 */
	public SimpleTypeMap setThis(final String key, final SimpleType value) {

		getUntyped().setWithString(key, value);
		return this;
	}

	public SimpleTypeList values() {

		final SimpleTypeList valueList = new SimpleTypeList(this.size());

		getUntyped().copyValuesTo(valueList.getUntypedList());
		return valueList;
	}

	private MapFromString getUntyped() {

		return CheckProperty.isDefined(this, "SimpleTypeMap._untyped", _untyped_);
	}

	private void setUntyped(final MapFromString _untyped) {

		_untyped_ = _untyped;
	}

	private static SimpleTypeMap_Entry createEntry(final SimpleType value, final String key) {

		final SimpleTypeMap_Entry result = new SimpleTypeMap_Entry();

		result.setValue(value);
		result.setKey(key);
		return result;
	}

	private MapFromString _untyped_;

	public static final SimpleTypeMap empty = new SimpleTypeMap(Integer.MIN_VALUE);
}
