/*
 * Key-value pair produced by EnumValueMap.entries: the key defaults to an empty string, the value
 * stays unset until setValue, and getValue checks it with CheckProperty.isDefined.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

public class EnumValueMap_Entry {
    private String key_ = "";
    private EnumValue value_;

    public String getKey() {
        return key_;
    }


    public EnumValue getValue() {
        return CheckProperty.isDefined(this, "EnumValueMap$Entry.value", value_);
    }

    public void setKey(String key) {
        this.key_ = key;
    }

    public void setValue(EnumValue value) {
        this.value_ = value;
    }
}
