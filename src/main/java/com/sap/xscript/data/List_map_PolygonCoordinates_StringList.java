/*
 * Calls predicate on each line string of the polygon in order and collects the returned strings in
 * a new list of equal length; empty yields empty.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;

abstract class List_map_PolygonCoordinates_StringList
{
  public static StringList call(final PolygonCoordinates that, final Function1<LineStringCoordinates,String> predicate)
  {
    final StringList result = new StringList(that.length());
    final int length = that.length();
    for (int i = 0; i < length; ++i) {
      result.add(predicate.call(that.get(i)));
    }
    return result;
  }


}
