/*
 * String-keyed map of Annotation objects backed by a MapFromString held in one private field.
 * Writes store annotations directly, and reads cast them back through Any_as_data_Annotation. The
 * methods entries, keys and values each fill a new list sized from the map.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.EmptyMapFromString;
import com.sap.xscript.core.MapFromString;
import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.core.UntypedMap;

public class AnnotationMap extends MapBase {

    public final static AnnotationMap empty = new AnnotationMap(Integer.MIN_VALUE);

    // Native map for storage
    private MapFromString _untyped_;

    public AnnotationMap() {
        this(16);
    }

    /**
     * The Integer.MIN_VALUE marker selects an EmptyMapFromString for the static empty instance;
     * any other capacity allocates an ordinary MapFromString of that size.
     */
    public AnnotationMap(int capacity) {
        // Special handling for 'empty' singleton
        set_untyped((capacity == Integer.MIN_VALUE) ?
            Any_as_core_MapFromString.cast(new EmptyMapFromString()) : new MapFromString(capacity));
    }

    public boolean delete(String key) {
        return get_untyped().deleteWithString(key);
    }

    /**
     * Pre-sizes the result to the map's size, then loops while next() returns true, reading the
     * key and value after each such call.
     */
    public AnnotationMap_EntryList entries() {
        AnnotationMap_EntryList result = new AnnotationMap_EntryList(get_untyped().size());
        MapIteratorFromString iter = get_untyped().iteratorFromString();
        while (iter.next()) {
            String key = iter.getKey();
            Annotation value = Any_as_data_Annotation.cast(iter.getValue());
            result.add(newEntry(value, key));
        }
        return result;
    }

    /**
     * Returns null for a missing key instead of failing; getRequired and getRequiredForCaller are
     * the lookups that treat absence as an error.
     */
    public Annotation get(String key) {
        Object result = get_untyped().getWithString(key);
        if (result != null) {
            return Any_as_data_Annotation.cast(result);
        } else {
            return null;
        }
    }

    public Annotation getRequired(String key) {
        return Any_as_data_Annotation.cast(get_untyped().getRequiredWithString(key));
    }

    /**
     * Package-private lookup that throws UndefinedException naming both the key and the caller's
     * string form when get finds nothing.
     */
    Annotation getRequiredForCaller(String key, Object caller) {
        Annotation result = get(key);
        if (result != null) {
            return result;
        } else {
            throw UndefinedException.withMessage(CharBuffer.join4(
                "Missing required annotation '", key, "' for ", ObjectFunction.toString(caller)));
        }
    }

    public UntypedMap getUntypedMap() {
        return get_untyped();
    }

    /**
     * Every public operation reaches the storage through this checked accessor, which is labelled
     * with the field name.
     */
    private MapFromString get_untyped() {
        return CheckProperty.isDefined(this, "AnnotationMap._untyped", _untyped_);
    }

    public boolean has(String key) {
        return get_untyped().hasWithString(key);
    }

    public StringList keys() {
        StringList result = new StringList(size());
        get_untyped().copyKeysTo(result.getUntypedList());
        return result;
    }

    public void set(String key, Annotation item) {
        get_untyped().setWithString(key, item);
    }

    /**
     * Same write as set, returning this so several annotations can be added in one chain.
     */
    public AnnotationMap setThis(String key, Annotation value) {
        get_untyped().setWithString(key, value);
        return this;
    }

    private void set_untyped(MapFromString value) {
        _untyped_ = value;
    }

    public AnnotationList values() {
        AnnotationList result = new AnnotationList(size());
        get_untyped().copyValuesTo(result.getUntypedList());
        return result;
    }

    private static AnnotationMap_Entry newEntry(Annotation value, String key) {
        AnnotationMap_Entry result = new AnnotationMap_Entry();
        result.setValue(value);
        result.setKey(key);
        return result;
    }

}
