/*
 * Pairs a map key, empty by default, with its Annotation; entries() fills both, and reading the
 * value goes through CheckProperty.isDefined under its property label.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

public class AnnotationMap_Entry  {

    private String key_ = "";
    private Annotation value_;

    public AnnotationMap_Entry() {
    }

    public String getKey() {
        return key_;
    }

    public Annotation getValue() {
        return CheckProperty.isDefined(this, "AnnotationMap$Entry.value", value_);
    }

    public void setKey(String value) {
        key_ = value;
    }

    public void setValue(Annotation value) {
        value_ = value;
    }

}
