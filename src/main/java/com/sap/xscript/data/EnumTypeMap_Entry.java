/*
 * Key-value pair built by EnumTypeMap.entries: the key starts as an empty string, the value is
 * unset until setValue, and getValue passes it through CheckProperty.isDefined.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

public class EnumTypeMap_Entry {
    private String key_ = "";
    private EnumType value_;

    public String getKey() {
        return key_;
    }


    public EnumType getValue() {
        return CheckProperty.isDefined(this, "EnumTypeMap$Entry.value", value_);
    }

    public void setKey(String key) {
        this.key_ = key;
    }

    public void setValue(EnumType value) {
        this.value_ = value;
    }
}
