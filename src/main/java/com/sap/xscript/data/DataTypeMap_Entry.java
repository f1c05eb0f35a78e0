package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

/** Map Entry */
public class DataTypeMap_Entry {

  /** Returns the key of the entry. */
  public String getKey() {
    return this.key_;
  }

  /** Returns the value of the entry */
  public DataType getValue() {
    // Fails when no value has been set, instead of returning null.
    return CheckProperty.isDefined(this, "DataTypeMap$Entry.value", this.value_);
  }

  /** Sets the key of the entry. */
  public void setKey(String v) {
    this.key_ = v;
  }

  /** Sets the value of the entry */
  public void setValue(DataType v) {
    this.value_ = v;
  }

  private DataType value_;

  /**
   * An entry with no key set reports an empty string rather than null.
   */
  private String key_ = "";
};
