/*
 * Holds one key and PropertyInfo pair, as built by PropertyInfoMap.entries; the key defaults to
 * empty, while reading an unset value goes through CheckProperty.isDefined.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

public class PropertyMap_Entry
{
    private String key_ = "";

    private PropertyInfo value_;

    public String getKey()
    {
        return this.key_;
    }

    public PropertyInfo getValue()
    {
        return CheckProperty.isDefined(this, "PropertyMap$Entry.value", this.value_);
    }

    public void setKey(String key_)
    {
        this.key_ = key_;
    }

    public void setValue(PropertyInfo value_)
    {
        this.value_ = value_;
    }
}
