/*
 * Holds one key and AnnotationTerm pair from AnnotationTermMap.entries; the key starts empty, and
 * the value getter passes through CheckProperty.isDefined under its property label.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

public class AnnotationTermMap_Entry  {

    private String key_ = "";
    private AnnotationTerm value_;

    public AnnotationTermMap_Entry() {
    }

    public String getKey() {
        return key_;
    }

    public AnnotationTerm getValue() {
        return CheckProperty.isDefined(this, "AnnotationTermMap$Entry.value", value_);
    }

    public void setKey(String value) {
        key_ = value;
    }

    public void setValue(AnnotationTerm value) {
        value_ = value;
    }

}
