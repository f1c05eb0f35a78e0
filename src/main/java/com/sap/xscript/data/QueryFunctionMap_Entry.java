/*
 * Holds one key-and-value pair built by QueryFunctionMap.entries. The key starts as an empty
 * string, and the value is read through CheckProperty.isDefined.
 */
package com.sap.xscript.data;

public class QueryFunctionMap_Entry
{
    private String key_ = "";
    private QueryFunction value_;
    
    public String getKey()
    {
        return key_;
    }
    
    public QueryFunction getValue()
    {
        return com.sap.xscript.core.CheckProperty.isDefined(this, "QueryFunctionMap$Entry.value", value_);
    }
    
    public void setKey(String key)
    {
        key_ = key;
    }
    
    public void setValue(QueryFunction value)
    {
        value_ = value;
    }
}
