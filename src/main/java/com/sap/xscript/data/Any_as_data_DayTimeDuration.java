/*
 * Narrows an Object to DayTimeDuration or throws CastException; null throws too, since instanceof
 * rejects null.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_DayTimeDuration
{
  public static DayTimeDuration cast(Object the)
  {
    if (!(the instanceof DayTimeDuration))
      throw CastException.cannotCast(the, "com.sap.xscript.data.DayTimeDuration");
    return (DayTimeDuration) the;
  }
}
