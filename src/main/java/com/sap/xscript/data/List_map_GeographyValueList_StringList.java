/*
 * Builds a StringList by calling transform on each GeographyValue in index order. The result is
 * presized to the input length, and an empty input gives an empty list.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;

abstract class List_map_GeographyValueList_StringList {

    public static StringList call(GeographyValueList list, Function1<GeographyValue, String> transform) {
        StringList result = new StringList(list.length());
        int index = 0;
        int length = list.length();
        for (; index < length; index += 1) {
            result.add(transform.call(list.get(index)));
        }
        return result;
    }
}
