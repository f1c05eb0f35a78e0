/*
 * Orders DataType objects by comparing their names as strings; DataTypeList hands out the shared
 * singleton as its comparer.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.StringFunction;

class DataTypeList_SortByName extends Comparer {
    @Override
    public int compare(Object lhsObject, Object rhsObject) {
        DataType lhs = Any_as_data_DataType.cast(lhsObject);
        DataType rhs = Any_as_data_DataType.cast(rhsObject);
        return StringFunction.compareTo(lhs.getName(), rhs.getName());
    }

    /**
     * One shared instance is enough because the comparer keeps no state.
     */
    public static final DataTypeList_SortByName singleton = new DataTypeList_SortByName();
}
