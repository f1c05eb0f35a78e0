/*
 * Holds one key and QueryOperator pair as produced by QueryOperatorMap.entries. The key starts
 * empty, and the value is read through CheckProperty.isDefined.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

public class QueryOperatorMap_Entry {

  private String key_ = "";

  private QueryOperator value_;

  public String getKey() {
    return key_;
  }

  public QueryOperator getValue() {
    return CheckProperty.isDefined(this, "QueryOperatorMap$Entry.value", value_);
  }

  public void setKey(String key) {
    this.key_ = key;
  }

  public void setValue(QueryOperator value) {
    this.value_ = value;
  }
}
