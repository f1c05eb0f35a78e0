/*
 * Pairs a DataPath with its annotations, kept as an AnnotationList and as a separate AnnotationMap
 * that callers fill through the getters; toString renders all three as an AnyMap.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

public class PathAnnotations
{
  public Annotation getAnnotation(String name)
  {
    // Lookup uses only the map, with this passed as the caller.
    return getAnnotationMap().getRequiredForCaller(name, this);
  }

  public AnnotationList getAnnotationList()
  {
    return annotationList_;
  }

  public AnnotationMap getAnnotationMap()
  {
    return annotationMap_;
  }

  public DataPath getPath()
  {
    return CheckProperty.isDefined(this, "PathAnnotations.path", path_);
  }

  public void setPath(DataPath value)
  {
    path_ = value;
  }

  public String toString()
  {
    AnyMap map = new AnyMap();
    map.set("@type", StringValue.of("PathAnnotations"));
    // Calls getPath, so toString also needs the path to have been set.
    map.set("path", StringValue.of(getPath().toString()));
    map.set("annotations", getAnnotationList());
    return map.toString();
  }

// Implementation.

  private AnnotationList annotationList_ = new AnnotationList();
  private AnnotationMap annotationMap_ = new AnnotationMap();
  private DataPath path_;
}
