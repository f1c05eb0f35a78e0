/*
 * Casts an object to StreamLink, throwing a CastException naming that type for anything else, null
 * included.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_StreamLink
{
  public static StreamLink cast(Object the)
  {
    if (!(the instanceof StreamLink))
      throw CastException.cannotCast(the, "com.sap.xscript.data.StreamLink");
    return (StreamLink) the;
  }
}
