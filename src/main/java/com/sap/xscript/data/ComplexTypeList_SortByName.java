/*
 * Orders two ComplexType objects by comparing their getName values with StringFunction.compareTo.
 * Arguments go through Any_as_data_ComplexType.cast before use. ComplexTypeList.getComparer
 * returns the single shared instance.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.StringFunction;

class ComplexTypeList_SortByName extends com.sap.xscript.core.Comparer {

    public int compare(Object lhs, Object rhs) {

        ComplexType left = Any_as_data_ComplexType.cast(lhs);
        ComplexType right = Any_as_data_ComplexType.cast(rhs);

        return StringFunction.compareTo(left.getName(), right.getName());
    }

    /**
     * The comparer keeps no state, so one instance serves every caller.
     */
    public static final ComplexTypeList_SortByName singleton = new ComplexTypeList_SortByName();

}
