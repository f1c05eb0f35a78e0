/*
 * Pairs a string key, empty by default, with an entity value that is checked as defined on each
 * read.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

public class EntityValueMap_Entry {

  private String key_ = "";

  private EntityValue value_;

  public String getKey() { return key_; }

  public EntityValue getValue() {
    return CheckProperty.isDefined(this, "EntityValueMap$Entry.value", value_);
  }

  public void setKey(String value) { key_ = value; }

  public void setValue(EntityValue value) { value_ = value; }

}
