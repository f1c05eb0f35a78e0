/*
 * Maps string keys to EnumType values over a MapFromString held in _untyped_, which is read only
 * through get_untyped. Lookups cast stored values back to EnumType, and entries, keys and values
 * copy the map contents into new typed lists sized to the current size.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.EmptyMapFromString;
import com.sap.xscript.core.MapFromString;
import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.UntypedMap;

public class EnumTypeMap extends MapBase {
    /**
     * Integer.MIN_VALUE makes the constructor back this shared instance with an
     * EmptyMapFromString.
     */
    public static final EnumTypeMap empty = new EnumTypeMap(Integer.MIN_VALUE);

    private MapFromString _untyped_;

    public EnumTypeMap() {
        this(16);
    }

    public EnumTypeMap(int initialHint) {
        // Integer.MIN_VALUE selects an EmptyMapFromString; any other value is the size hint for a
        // new MapFromString.
        set_untyped(initialHint == Integer.MIN_VALUE ?
            Any_as_core_MapFromString.cast(new EmptyMapFromString()) :
            new MapFromString(initialHint)
        );
    }

    public boolean delete(String key) {
        return get_untyped().deleteWithString(key);
    }

    public EnumTypeMap_EntryList entries() {
        EnumTypeMap_EntryList list = new EnumTypeMap_EntryList(get_untyped().size());
        // it.next() both advances and reports whether an entry is there, so the loop has no update
        // part.
        for (MapIteratorFromString it = get_untyped().iteratorFromString(); it.next();) {
            String key = it.getKey();
            list.add(newEntry(Any_as_data_EnumType.cast(it.getValue()),key));
        }
        return list;
    }


    public EnumType get(String key) {
        Object untyped = get_untyped().getWithString(key);
        // A null lookup result is returned as null without a cast, while getRequired goes through
        // getRequiredWithString instead.
        return untyped != null ? Any_as_data_EnumType.cast(untyped) : null;
    }

    public EnumType getRequired(String key) {
        return Any_as_data_EnumType.cast(get_untyped().getRequiredWithString(key));
    }

    public UntypedMap getUntypedMap() {
        return get_untyped();
    }

    private MapFromString get_untyped() {
        // Passes the field and its property name to CheckProperty.isDefined before returning it.
        return CheckProperty.isDefined(this,"EnumTypeMap._untyped", _untyped_);
    }

    public boolean has(String key) {
        return get_untyped().hasWithString(key);
    }

    public StringList keys() {
        StringList result = new StringList(size());
        get_untyped().copyKeysTo(result.getUntypedList());
        return result;
    }

    public void set(String key, EnumType value) {
        get_untyped().setWithString(key, value);
    }

    public EnumTypeMap setThis(String key, EnumType value) {
        get_untyped().setWithString(key, value);
        return this;
    }

    private void set_untyped(MapFromString _untyped_) {
        this._untyped_ = _untyped_;
    }

    public EnumTypeList values() {
        EnumTypeList result = new EnumTypeList(size());
        get_untyped().copyValuesTo(result.getUntypedList());
        return result;
    }

    private static EnumTypeMap_Entry newEntry(EnumType value, String key) {
        EnumTypeMap_Entry entry = new EnumTypeMap_Entry();
        entry.setValue(value);
        entry.setKey(key);
        return entry;
    }
}
