/*
 * Key and value pair that DataMethodMap.entries fills; the key defaults to empty, while the value
 * starts null and is read through CheckProperty.isDefined.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

public class DataMethodMap_Entry {
  public String getKey() {
    return key_;
  }

  public DataMethod getValue() {
    return CheckProperty.isDefined(this, "DataMethodMap$Entry.value", value_);
  }

  public void setKey(String key) {
    key_ = key;
  }

  public void setValue(DataMethod value) {
    value_ = value;
  }

  private String key_ = "";

  private DataMethod value_;
}
