/*
 * Narrows an Object to UntypedSet, throwing CastException otherwise; null also throws, because
 * instanceof is false for null.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.UntypedSet;

abstract class Any_as_core_UntypedSet
{
  public static UntypedSet cast(Object the)
  {
    if (!(the instanceof UntypedSet))
      throw CastException.cannotCast(the, "com.sap.xscript.core.UntypedSet");
    return (UntypedSet) the;
  }
}
