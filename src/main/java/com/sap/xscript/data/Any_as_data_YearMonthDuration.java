/*
 * Casts an object to YearMonthDuration, throwing a CastException that names the type when the
 * object is null or of another class.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_YearMonthDuration
{
  public static YearMonthDuration cast(Object the)
  {
    if (!(the instanceof YearMonthDuration))
      throw CastException.cannotCast(the, "com.sap.xscript.data.YearMonthDuration");
    return (YearMonthDuration) the;
  }
}
