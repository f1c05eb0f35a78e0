package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

/**
 * Represents an entry in an EntityContainerMap, consisting of a key and a value.
 */
public class EntityContainerMap_Entry {

    /**
     * The key of the entry.
     */
    public String getKey() {
        return key_;
    }

    /**
     * Sets the key of the entry.
     */
    public void setKey(String value) {
        key_ = value;
    }

    /**
     * The key starts as an empty string, while the value has no default and is checked when read.
     */
    private String key_ = "";

    /**
     * The value of the entry.
     */
    public EntityContainer getValue() {
        // Reading a value that was never set goes through CheckProperty.isDefined instead of
        // returning null quietly.
        return CheckProperty.isDefined(this, "EntityContainerMap$Entry.value", value_);
    }

    /**
     * Sets the value of the entry.
     */
    public void setValue(EntityContainer value) {
        value_ = value;
    }

    private EntityContainer value_;

}
