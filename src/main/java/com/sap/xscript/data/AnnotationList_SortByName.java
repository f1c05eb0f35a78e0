/*
 * Compares two annotations by the qualified names of their terms, so qualifier and value play no
 * part in the order; one shared singleton serves AnnotationList.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.StringFunction;

class AnnotationList_SortByName extends Comparer {

    public final static AnnotationList_SortByName singleton = new AnnotationList_SortByName();

    public int compare(Object leftObject, Object rightObject) {
        Annotation left = Any_as_data_Annotation.cast(leftObject);
        Annotation right = Any_as_data_Annotation.cast(rightObject);
        return StringFunction.compareTo(left.getTerm().getName(), right.getTerm().getName());
    }

}
