/*
 * String-keyed map of AnnotationTerm objects kept in one MapFromString field, which is reached
 * only through a checked accessor. Writes store terms directly, and lookups cast them back through
 * Any_as_data_AnnotationTerm. The methods entries, keys and values fill new lists pre-sized from
 * the map.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.EmptyMapFromString;
import com.sap.xscript.core.MapFromString;
import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.UntypedMap;

public class AnnotationTermMap extends MapBase {

    public final static AnnotationTermMap empty = new AnnotationTermMap(Integer.MIN_VALUE);

    // Native map for storage
    private MapFromString _untyped_;

    public AnnotationTermMap() {
        this(16);
    }

    /**
     * Integer.MIN_VALUE selects an EmptyMapFromString for the static empty instance; other
     * capacities get a MapFromString of that size, 16 by default.
     */
    public AnnotationTermMap(int capacity) {
        // Special handling for 'empty' singleton
        set_untyped((capacity == Integer.MIN_VALUE) ?
            Any_as_core_MapFromString.cast(new EmptyMapFromString()) : new MapFromString(capacity));
    }

    public boolean delete(String key) {
        return get_untyped().deleteWithString(key);
    }

    /**
     * Loops while the iterator's next() returns true, pairing each key with its cast term in a new
     * AnnotationTermMap_Entry.
     */
    public AnnotationTermMap_EntryList entries() {
        AnnotationTermMap_EntryList result = new AnnotationTermMap_EntryList(get_untyped().size());
        MapIteratorFromString iter = get_untyped().iteratorFromString();
        while (iter.next()) {
            String key = iter.getKey();
            AnnotationTerm value = Any_as_data_AnnotationTerm.cast(iter.getValue());
            result.add(newEntry(value, key));
        }
        return result;
    }

    /**
     * Gives null for an absent key, while getRequired leaves absence to
     * MapFromString.getRequiredWithString.
     */
    public AnnotationTerm get(String key) {
        Object result = get_untyped().getWithString(key);
        if (result != null) {
            return Any_as_data_AnnotationTerm.cast(result);
        } else {
            return null;
        }
    }

    public AnnotationTerm getRequired(String key) {
        return Any_as_data_AnnotationTerm.cast(get_untyped().getRequiredWithString(key));
    }

    public UntypedMap getUntypedMap() {
        return get_untyped();
    }

    private MapFromString get_untyped() {
        return CheckProperty.isDefined(this, "AnnotationTermMap._untyped", _untyped_);
    }

    public boolean has(String key) {
        return get_untyped().hasWithString(key);
    }

    /**
     * Creates a StringList sized from size() and lets copyKeysTo fill its untyped storage.
     */
    public StringList keys() {
        StringList result = new StringList(size());
        get_untyped().copyKeysTo(result.getUntypedList());
        return result;
    }

    public void set(String key, AnnotationTerm item) {
        get_untyped().setWithString(key, item);
    }

    /**
     * Same write as set, returning this for chained setup.
     */
    public AnnotationTermMap setThis(String key, AnnotationTerm value) {
        get_untyped().setWithString(key, value);
        return this;
    }

    private void set_untyped(MapFromString value) {
        _untyped_ = value;
    }

    public AnnotationTermList values() {
        AnnotationTermList result = new AnnotationTermList(size());
        get_untyped().copyValuesTo(result.getUntypedList());
        return result;
    }

    /**
     * Builds an entry by setting the value first and then the key; the two setters are
     * independent.
     */
    private static AnnotationTermMap_Entry newEntry(AnnotationTerm value, String key) {
        AnnotationTermMap_Entry result = new AnnotationTermMap_Entry();
        result.setValue(value);
        result.setKey(key);
        return result;
    }

}
