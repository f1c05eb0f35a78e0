/*
 * Narrows an Object to AnnotationTerm or throws CastException; null throws too, since instanceof
 * rejects null.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_AnnotationTerm
{
  public static AnnotationTerm cast(Object the)
  {
    if (!(the instanceof AnnotationTerm))
      throw CastException.cannotCast(the, "com.sap.xscript.data.AnnotationTerm");
    return (AnnotationTerm) the;
  }
}
