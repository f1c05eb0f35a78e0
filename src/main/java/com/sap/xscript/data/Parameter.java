package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

/**
 * A parameter of a data method: a formal one from the metadata (name, type, nullable), or an actual
 * one in a call (name, value). Only the type is checked as required.
 */
public class Parameter {

    private String name_;
    private boolean nullable_;
    /**
     * Unlike name and value, this one is checked on read; see getType.
     */
    private DataType type_;
    private DataValue value_;

    public String getName() {
        return name_;
    }

    /**
     * Fails through CheckProperty when no type has been set, as for parameters built by
     * ParameterList.with.
     */
    public DataType getType() {
        return CheckProperty.isDefined(this, "Parameter.type", type_);
    }

    public DataValue getValue() {
        // May be null, for example for a formal parameter; nothing checks it.
        return value_;
    }

    public boolean isNullable() {
        return nullable_;
    }

    public void setName(String value) {
        name_ = value;
    }

    public void setNullable(boolean value) {
        nullable_ = value;
    }

    public void setType(DataType value) {
        type_ = value;
    }

    public void setValue(DataValue value) {
        value_ = value;
    }

}
