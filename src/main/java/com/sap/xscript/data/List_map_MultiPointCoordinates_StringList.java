/*
 * Calls predicate on each point in order and collects the returned strings in a new list, presized
 * to the input length; empty input yields an empty list.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;

abstract class List_map_MultiPointCoordinates_StringList
{
  public static StringList call(final MultiPointCoordinates that, final Function1<PointCoordinates,String> predicate)
  {
    final StringList result = new StringList(that.length());
    final int length = that.length();
    for (int i = 0; i < length; ++i) {
      result.add(predicate.call(that.get(i)));
    }
    return result;
  }


}
