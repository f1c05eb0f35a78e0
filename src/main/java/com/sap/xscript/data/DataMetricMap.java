/*
 * String-keyed map of DataMetric built on a MapFromString; DataMetric uses it as its registry.
 * Writes and lookups forward to the backing map's WithString methods and cast values back. values,
 * keys and entries each build a new list sized from size() and fill it from the backing map.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.EmptyMapFromString;
import com.sap.xscript.core.MapFromString;
import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.UntypedMap;

public class DataMetricMap extends MapBase
{
    public DataMetricMap()
    {
        this(16);
    }

    /**
     * Integer.MIN_VALUE selects an EmptyMapFromString instead of a MapFromString of that capacity;
     * the shared empty instance below is built this way.
     */
    public DataMetricMap(int capacity)
    {
        this.setUntyped(capacity == Integer.MIN_VALUE ? Any_as_core_MapFromString.cast(new EmptyMapFromString()) : new MapFromString(capacity));
    }

    /**
     * Walks the backing map's iterator and pairs each key with its cast value in a new entry.
     */
    public DataMetricMap_EntryList entries()
    {
        int len = getUntyped().size();
        DataMetricMap_EntryList result = new DataMetricMap_EntryList(len);
        MapIteratorFromString it = getUntyped().iteratorFromString();
        while (it.next())
        {
            String it_key = it.getKey();
            DataMetric it_value = Any_as_data_DataMetric.cast(it.getValue());
            result.add(createEntry(it_value, it_key));
        }
        return result;
    }

    @Override
    public UntypedMap getUntypedMap()
    {
        return getUntyped();
    }

    /**
     * Every access checks the untyped field through CheckProperty.isDefined; both constructors set
     * that field.
     */
    private MapFromString getUntyped()
    {
        return CheckProperty.isDefined(this, "DataMetricMap._untyped", untyped);
    }

    private void setUntyped(MapFromString untyped)
    {
        this.untyped = untyped;
    }

    public DataMetricList values()
    {
        int len = size();
        DataMetricList result = new DataMetricList(len);
        getUntyped().copyValuesTo(result.getUntypedList());
        return result;
    }

    public StringList keys()
    {
        int len = size();
        StringList result = new StringList(len);
        getUntyped().copyKeysTo(result.getUntypedList());
        return result;
    }

    public void set(String key, DataMetric value)
    {
        getUntyped().setWithString(key, value);
    }

    public DataMetricMap setThis(String key, DataMetric value)
    {
        getUntyped().setWithString(key, value);
        return this;
    }

    /**
     * Returns null for a missing key, and DataMetric.getMetric uses that null to decide when to
     * create a metric. getRequired leaves missing keys to getRequiredWithString instead.
     */
    public DataMetric get(String key)
    {
        Object it = getUntyped().getWithString(key);
        if (it != null)
        {
            return Any_as_data_DataMetric.cast(it);
        }
        return null;
    }

    public DataMetric getRequired(String key)
    {
        return Any_as_data_DataMetric.cast(getUntyped().getRequiredWithString(key));
    }

    /**
     * Returns the result of deleteWithString for the key.
     */
    public boolean delete(String key)
    {
        return getUntyped().deleteWithString(key);
    }

    public boolean has(String key)
    {
        return getUntyped().hasWithString(key);
    }

    private static DataMetricMap_Entry createEntry(DataMetric value, String key)
    {
        DataMetricMap_Entry result = new DataMetricMap_Entry();
        result.setValue(value);
        result.setKey(key);
        return result;
    }

    public final static com.sap.xscript.data.DataMetricMap empty = new com.sap.xscript.data.DataMetricMap(Integer.MIN_VALUE);

    private MapFromString untyped;
}
