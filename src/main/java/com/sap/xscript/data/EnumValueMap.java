/*
 * Maps string keys to EnumValue values over a MapFromString held in _untyped_ and read only
 * through get_untyped. Lookups cast stored values back to EnumValue; entries, keys and values copy
 * the contents into new typed lists sized to the map's current size.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.EmptyMapFromString;
import com.sap.xscript.core.MapFromString;
import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.UntypedMap;

public class EnumValueMap extends MapBase {
    /**
     * Integer.MIN_VALUE makes this shared instance use an EmptyMapFromString.
     */
    public static final EnumValueMap empty = new EnumValueMap(Integer.MIN_VALUE);

    private MapFromString _untyped_;

    public EnumValueMap() {
        this(16);
    }

    public EnumValueMap(int initialHint) {
        // Integer.MIN_VALUE selects an EmptyMapFromString; other values size a new MapFromString.
        set_untyped(initialHint == Integer.MIN_VALUE ?
            Any_as_core_MapFromString.cast(new EmptyMapFromString()) :
            new MapFromString(initialHint)
        );
    }

    public boolean delete(String key) {
        return get_untyped().deleteWithString(key);
    }

    public EnumValueMap_EntryList entries() {
        EnumValueMap_EntryList list = new EnumValueMap_EntryList(get_untyped().size());
        // it.next() advances and tells whether an entry exists, so the loop needs no update step.
        for (MapIteratorFromString it = get_untyped().iteratorFromString(); it.next();) {
            String key = it.getKey();
            list.add(newEntry(Any_as_data_EnumValue.cast(it.getValue()),key));
        }
        return list;
    }


    public EnumValue get(String key) {
        Object untyped = get_untyped().getWithString(key);
        // A null lookup result comes back as null without a cast, while getRequired uses
        // getRequiredWithString.
        return untyped != null ? Any_as_data_EnumValue.cast(untyped) : null;
    }

    public EnumValue getRequired(String key) {
        return Any_as_data_EnumValue.cast(get_untyped().getRequiredWithString(key));
    }

    public UntypedMap getUntypedMap() {
        return get_untyped();
    }

    private MapFromString get_untyped() {
        // CheckProperty.isDefined receives the field and its name before it is returned.
        return CheckProperty.isDefined(this,"EnumValueMap._untyped", _untyped_);
    }

    public boolean has(String key) {
        return get_untyped().hasWithString(key);
    }

    public StringList keys() {
        StringList result = new StringList(size());
        get_untyped().copyKeysTo(result.getUntypedList());
        return result;
    }

    public void set(String key, EnumValue value) {
        get_untyped().setWithString(key, value);
    }

    public EnumValueMap setThis(String key, EnumValue value) {
        get_untyped().setWithString(key, value);
        return this;
    }

    private void set_untyped(MapFromString _untyped_) {
        this._untyped_ = _untyped_;
    }

    public EnumValueList values() {
        EnumValueList result = new EnumValueList(size());
        get_untyped().copyValuesTo(result.getUntypedList());
        return result;
    }

    private static EnumValueMap_Entry newEntry(EnumValue value, String key) {
        // Value is set before key; both come straight from the iterator in entries.
        EnumValueMap_Entry entry = new EnumValueMap_Entry();
        entry.setValue(value);
        entry.setKey(key);
        return entry;
    }
}
