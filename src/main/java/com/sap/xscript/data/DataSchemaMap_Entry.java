/*
 * A key and value pair that DataSchemaMap.entries creates; the key starts as the empty string, and
 * getValue checks through CheckProperty.isDefined that a value was set.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

public class DataSchemaMap_Entry  {
  private String key_ = "";

  public String getKey() {
    return key_;
  }

  private DataSchema value_;

  public DataSchema getValue() {
    return CheckProperty.isDefined(this, "DataSchemaMap$Entry.value",
        value_);
  }

  public void setKey(String key) {
    key_ = key;
  }

  public void setValue(DataSchema value) {
    value_ = value;
  }
}
