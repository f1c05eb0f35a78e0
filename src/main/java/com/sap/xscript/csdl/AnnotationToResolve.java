package com.sap.xscript.csdl;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.data.Annotation;
import com.sap.xscript.data.AnnotationTerm;
import com.sap.xscript.xml.XmlElement;

/**
 * Holds one annotation together with the XML element it was read from and its term. Each getter
 * throws through CheckProperty.isDefined while its field is still unset, so all three setters must
 * run before any read.
 */
class AnnotationToResolve
{
    private Annotation ann_;

    private XmlElement element_;

    private AnnotationTerm term_;

    public Annotation getAnn()
        // Annotation to be resolved.
    {
        Object ann = (ann_);
        // The field is read once into a local so that the same value is both checked and returned.
        return (Annotation)CheckProperty.isDefined(this, "AnnotationToResolve.ann", ann);
    }

    public void setAnn(Annotation value)
        // Annotation to be resolved.
    {
        ann_ = value;
    }

    public XmlElement getElement()
        // Xml element on the input document the current annotation originated from.
    {
        Object element = (element_);
        return (XmlElement)CheckProperty.isDefined(this, "AnnotationToResolve.element", element);
    }

    public void setElement(XmlElement value)
        // Xml element on the input document the current annotation originated from.
    {
        element_ = value;
    }

    public AnnotationTerm getTerm()
        // Term of the current annotation.
    {
        Object term = (term_);
        return (AnnotationTerm)CheckProperty.isDefined(this, "AnnotationToResolve.term", term);
    }

    /**
     * A null here is only detected later, when getTerm is called.
     */
    public void setTerm(AnnotationTerm value)
        // Term of the current annotation.
    {
        term_ = value;
    }

}
