/*
 * Holds one annotation: a required term, an optional qualifier and a data value, with a toString
 * that renders the three as an AnyMap.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

public class Annotation  {

    private String qualifier_;
    private AnnotationTerm term_;
    private DataValue value_;

    public String getQualifier() {
        return qualifier_;
    }

    /**
     * Unlike the qualifier and value getters, this one routes the field through
     * CheckProperty.isDefined with its property label.
     */
    public AnnotationTerm getTerm() {
        return CheckProperty.isDefined(this, "Annotation.term", term_);
    }

    public DataValue getValue() {
        return value_;
    }

    public void setQualifier(String value) {
        qualifier_ = value;
    }

    public void setTerm(AnnotationTerm value) {
        term_ = value;
    }

    public void setValue(DataValue value) {
        value_ = value;
    }

    @Override
    public String toString() {
        AnyMap map = new AnyMap();
        map.set("term", StringValue.of(getTerm().getName()));
        map.set("value", getValue());
        // ofNullable lets an unset qualifier still be rendered.
        map.set("qualifier", StringValue.ofNullable(getQualifier()));
        return map.toString();
    }

}
