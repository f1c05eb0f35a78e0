/*
 * Maps string keys to QueryFunction values on top of a MapFromString. Writes store values
 * unchanged, and reads cast them back through Any_as_data_QueryFunction. entries, keys and values
 * each build a fresh list from the current contents, with entries creating a new entry object for
 * each pair.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.MapFromString;
import com.sap.xscript.core.UntypedMap;

public class QueryFunctionMap extends MapBase
{
    public static final QueryFunctionMap empty = new QueryFunctionMap(Integer.MIN_VALUE);
    
    private MapFromString _untyped_;
    
    public QueryFunctionMap(int capacity)
    {
        // Integer.MIN_VALUE selects an EmptyMapFromString instead of a sized map; the shared empty
        // instance is built this way. Any other value, such as the default 16, is passed on as the
        // capacity.
        set_untyped(capacity == Integer.MIN_VALUE ? Any_as_core_MapFromString.cast(new com.sap.xscript.core.EmptyMapFromString()) : new MapFromString(capacity));
    }
    
    public QueryFunctionMap()
    {
        this(16);
    }
    
    public boolean delete(String key)
    {
        return get_untyped().deleteWithString(key);
    }
    
    public QueryFunctionMap_EntryList entries()
    {
        QueryFunctionMap_EntryList array = new QueryFunctionMap_EntryList(get_untyped().size());
        
        com.sap.xscript.core.MapIteratorFromString it = get_untyped().iteratorFromString();
        
        while(it.next())
        {
            String key = it.getKey();
            QueryFunction value = Any_as_data_QueryFunction.cast(it.getValue());
            // Entries follow the map iterator's order. Each entry is a new object holding copies
            // of the key and value references, so changing an entry leaves the map as it was.
            array.add(createEntry(value, key));
        }
        
        return array;
    }
    
    public QueryFunction get(String key)
    {
        Object value = get_untyped().getWithString(key);
        
        // A null from the untyped lookup is returned as null without a cast. getRequired instead
        // delegates to getRequiredWithString.
        return value != null ? Any_as_data_QueryFunction.cast(value) : null;
    }
    
    public QueryFunction getRequired(String key)
    {
        return Any_as_data_QueryFunction.cast(get_untyped().getRequiredWithString(key));
    }
    
    @Override
    public UntypedMap getUntypedMap()
    {
        return get_untyped();
    }
    
    private MapFromString get_untyped()
    {
        return com.sap.xscript.core.CheckProperty.isDefined(this, "QueryFunctionMap._untyped", _untyped_);
    }
    
    public boolean has(String key)
    {
        return get_untyped().hasWithString(key);
    }
    
    public StringList keys()
    {
        // The key list is sized from size() before the keys are copied in, and values sizes its
        // list the same way.
        StringList array = new StringList(this.size());
        get_untyped().copyKeysTo(array.getUntypedList());
        return array;
    }
    
    public void set(String key, QueryFunction value)
    {
        get_untyped().setWithString(key, value);
    }
    
    public QueryFunctionMap setThis(String key, QueryFunction value)
    {
        get_untyped().setWithString(key, value);
        return this;
    }
    
    private void set_untyped(MapFromString _untyped)
    {
        _untyped_ = _untyped;
    }
    
    public QueryFunctionList values()
    {
        QueryFunctionList array = new QueryFunctionList(this.size());
        get_untyped().copyValuesTo(array.getUntypedList());
        return array;
    }

    private static QueryFunctionMap_Entry createEntry(QueryFunction value, String key)
    {
        QueryFunctionMap_Entry e = new QueryFunctionMap_Entry();
        e.setValue(value);
        e.setKey(key);
        return e;
    }
}
