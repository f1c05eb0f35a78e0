/*
 * Narrows an Object to Annotation or throws CastException; null throws too, since instanceof
 * rejects it.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_Annotation
{
  public static Annotation cast(Object the)
  {
    if (!(the instanceof Annotation))
      throw CastException.cannotCast(the, "com.sap.xscript.data.Annotation");
    return (Annotation) the;
  }
}
