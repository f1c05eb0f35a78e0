/*
 * Mutable key and value pair; the key starts as a non-null string and the value starts as null
 * until set.
 */
package com.sap.xscript.data;

public class AnyMap_Entry {

  private String key_ = "";
  private Object value_;

  public String getKey() {
    return key_;
  }

  public Object getValue() {
    return value_;
  }

  public void setKey(String newKey) {
    key_ = newKey;
  }

  public void setValue(Object newValue) {
    value_ = newValue;
  }

}
