/*
 * Key and value pair built by DataMetricMap.entries. The key starts as an empty string, and
 * getValue checks value_ through CheckProperty.isDefined before returning it.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

public class DataMetricMap_Entry
{
    public String getKey()
    {
        return this.key_;
    }

    public DataMetric getValue()
    {
        return CheckProperty.isDefined(this, "DataMetricMap$Entry.value", this.value_);
    }

    public void setKey(String key_)
    {
        this.key_ = key_;
    }

    public void setValue(DataMetric value_)
    {
        this.value_ = value_;
    }

    private String key_ = "";
    private DataMetric value_;
}
