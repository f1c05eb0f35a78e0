/*
 * Calls predicate on each Double coordinate of the point in order and returns the strings in a new
 * list presized to that length; empty gives empty.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;

abstract class List_map_PointCoordinates_StringList
{
  public static StringList call(final PointCoordinates that, final Function1<Double,String> predicate)
  {
    final StringList result = new StringList(that.length());
    final int length = that.length();
    for (int i = 0; i < length; ++i) {
      result.add(predicate.call(that.get(i)));
    }
    return result;
  }


}
