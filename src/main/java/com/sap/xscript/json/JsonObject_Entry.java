/*
 * Key and element pair used by both entry lists; the value is null when the JSON value was null.
 */
package com.sap.xscript.json;

public class JsonObject_Entry {
  private String key_ = "";
  private JsonElement value_;

  public String getKey() {
    return this.key_;
  }

  public JsonElement getValue() {
    return this.value_;
  }

  public void setKey(String value) {
    this.key_ = value;
  }

  public void setValue(JsonElement value) {
    this.value_ = value;
  }
}
