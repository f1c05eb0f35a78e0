/*
 * Holds one key and one PathAnnotations value, as built by PathAnnotationsMap.entries; the value
 * is read through CheckProperty.isDefined, while the key is returned as stored.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

public class PathAnnotationsMap_Entry
{
  public String getKey()
  {
    return key_;
  }

  public PathAnnotations getValue()
  {
    return CheckProperty.isDefined(this, "PathAnnotationsMap$Entry.value", value_);
  }

  public void setKey(String value)
  {
    key_ = value;
  }

  public void setValue(PathAnnotations value)
  {
    value_ = value;
  }

// Implementation.

  private String key_ = "";
  private PathAnnotations value_;
}
