/*
 * Maps each PropertyInfo of a list through the projection into a new StringList, keeping input
 * order; an empty input gives an empty list.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.core.Function1;
import com.sap.xscript.data.PropertyInfo;
import com.sap.xscript.data.PropertyInfoList;
import com.sap.xscript.data.StringList;

abstract class List_map_PropertyList_StringList {

    public static StringList call(PropertyInfoList this_, Function1<PropertyInfo, String> projection) {
        // Pre-sized to the input length, since exactly one string is added per property.
        StringList result = new StringList(this_.length());
        int thisLimit = this_.length();
        for (int thisIndex = 0; thisIndex < thisLimit; thisIndex++) {
            String target = projection.call(this_.get(thisIndex));
            result.add(target);
        }

        return result;
    }
}
