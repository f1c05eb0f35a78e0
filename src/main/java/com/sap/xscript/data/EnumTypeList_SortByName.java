/*
 * Orders EnumType values by name: both arguments are cast to EnumType and their names compared
 * with StringFunction.compareTo, and EnumTypeList.getComparer hands out the singleton.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.StringFunction;

class EnumTypeList_SortByName extends Comparer {
    public static final EnumTypeList_SortByName singleton = new EnumTypeList_SortByName();

    public int compare(Object untypedA, Object untypedB) {
        EnumType a = Any_as_data_EnumType.cast(untypedA);
        EnumType b = Any_as_data_EnumType.cast(untypedB);
        return StringFunction.compareTo(a.getName(), b.getName());
    }
}
