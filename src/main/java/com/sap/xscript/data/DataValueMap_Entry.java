/*
 * Holds one key and DataValue pair, as built by DataValueMap.entries; the key starts as an empty
 * string and the value as null until set.
 */
package com.sap.xscript.data;

public class DataValueMap_Entry {

  private String key_;
  private DataValue value_;
  public DataValueMap_Entry(){
    key_ = "";
  }

  public String getKey(){
    return key_;
  }

  public DataValue getValue(){
    return value_;
  }

  public void setKey(final String key){
    key_ = key;
  }

  public void setValue(final DataValue value){
    value_ = value;
  }
}
