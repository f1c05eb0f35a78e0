/*
 * Narrows an Object to AnnotationMap_Entry or throws CastException; null throws too, since
 * instanceof is false for null.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_AnnotationMap_Entry
{
  public static AnnotationMap_Entry cast(Object the)
  {
    if (!(the instanceof AnnotationMap_Entry))
      throw CastException.cannotCast(the, "com.sap.xscript.data.AnnotationMap_Entry");
    return (AnnotationMap_Entry) the;
  }
}
