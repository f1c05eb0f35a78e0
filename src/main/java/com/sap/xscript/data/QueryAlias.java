/*
 * Query value that holds an alias string and reports the basic data type registered with code 90.
 * toString prints it as a JSON object, with the alias encoded by StringFunction.toJSON.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.StringFunction;

public class QueryAlias extends DataValue
{
  private static final DataType TYPE = DataType.getBasic(90, "QueryAlias");

  private String alias_ = "";

  public String getAlias()
  {
    return this.alias_;
  }

  public DataType getDataType()
  {
    return TYPE;
  }

  public void setAlias(String alias_)
  {
    this.alias_ = alias_;
  }

  public String toString()
  {
    return CharBuffer.join3("{\"@type\":\"QueryAlias\",\"alias\":", StringFunction.toJSON(getAlias()), "}");
  }
}
