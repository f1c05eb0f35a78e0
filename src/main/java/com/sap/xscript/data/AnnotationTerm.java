/*
 * Describes an annotation term. It holds local and qualified names, an optional base term, the
 * names it applies to, a required type and an optional default value. It also keeps its own
 * annotations both as a list and as a string-keyed map.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

public class AnnotationTerm  {

    private String localName_ = "";
    private String qualifiedName_ = "";
    private AnnotationTerm baseTerm_;
    /**
     * Starts as the shared StringList.empty; setAppliesTo replaces the reference rather than
     * adding to it.
     */
    private StringList appliesTo_ = StringList.empty;
    private DataType type_;
    private DataValue defaultValue_;
    /**
     * Each term gets its own list and map, with no setters for either. They are separate objects,
     * and nothing here keeps them in step.
     */
    private AnnotationList annotationList_ = new AnnotationList();
    private AnnotationMap annotationMap_ = new AnnotationMap();
    private boolean isInferred_ = false;

    public AnnotationList getAnnotationList() {
        return annotationList_;
    }

    public AnnotationMap getAnnotationMap() {
        return annotationMap_;
    }

    public StringList getAppliesTo() {
        return appliesTo_;
    }

    public AnnotationTerm getBaseTerm() {
        return baseTerm_;
    }

    public DataValue getDefaultValue() {
        return defaultValue_;
    }

    public String getLocalName() {
        return localName_;
    }

    /**
     * The name is the qualified name, which is what AnnotationList_SortByName compares.
     */
    public String getName() {
        return getQualifiedName();
    }

    public String getQualifiedName() {
        return qualifiedName_;
    }

    public DataType getType() {
        return CheckProperty.isDefined(this, "AnnotationTerm.type", type_);
    }

    public boolean isInferred() {
        return isInferred_;
    }

    public void setAppliesTo(StringList value) {
        appliesTo_ = value;
    }

    public void setBaseTerm(AnnotationTerm value) {
        baseTerm_ = value;
    }

    public void setDefaultValue(DataValue value) {
        defaultValue_ = value;
    }

    public void setInferred(boolean value) {
        isInferred_ = value;
    }

    public void setLocalName(String value) {
        localName_ = value;
    }

    public void setQualifiedName(String value) {
        qualifiedName_ = value;
    }

    public void setType(DataType value) {
        type_ = value;
    }

}
