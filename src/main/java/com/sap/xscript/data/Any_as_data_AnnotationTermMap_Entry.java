/*
 * Narrows an Object to AnnotationTermMap_Entry or throws CastException; null throws too, because
 * instanceof is false for null.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_AnnotationTermMap_Entry
{
  public static AnnotationTermMap_Entry cast(Object the)
  {
    if (!(the instanceof AnnotationTermMap_Entry))
      throw CastException.cannotCast(the, "com.sap.xscript.data.AnnotationTermMap_Entry");
    return (AnnotationTermMap_Entry) the;
  }
}
