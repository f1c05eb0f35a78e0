/*
 * Builds a StringList by calling transform on each PointCoordinates in index order.
 * LineStringCoordinates.formatWKT uses it to turn points into text, and an empty input gives an
 * empty list.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;

abstract class List_map_LineStringCoordinates_StringList {

    public static StringList call(LineStringCoordinates list, Function1<PointCoordinates, String> transform) {
        StringList result = new StringList(list.length());
        int index = 0;
        int length = list.length();
        for (; index < length; index += 1) {
            result.add(transform.call(list.get(index)));
        }
        return result;
    }
}
