/*
 * Wraps any DataValue as a filter so it can be combined with and, or and not, each of which
 * delegates to QueryOperator. from avoids double wrapping by returning an existing QueryFilter
 * unchanged. toString writes the wrapped value as JSON.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;

public class QueryFilter extends DataValue
{
  private static final DataType TYPE = DataType.getBasic(91, "QueryFilter");

  private DataValue value_;

  public QueryFilter and(DataValue value)
  {
    return QueryOperator.and(this, value);
  }

  public static QueryFilter from(DataValue value)
  {
    // e.g. from(f) for a QueryFilter f returns f itself, while any other value gets a new wrapper.
    return (value instanceof QueryFilter) ? (QueryFilter)value : create(value);
  }

  public DataType getDataType()
  {
    return TYPE;
  }

  public DataValue getValue()
  {
    return CheckProperty.isDefined(this, "QueryFilter.value", this.value_);
  }

  public QueryFilter not()
  {
    return QueryOperator.not(this);
  }

  public QueryFilter or(DataValue value)
  {
    return QueryOperator.or(this, value);
  }

  public void setValue(DataValue value_)
  {
    this.value_ = value_;
  }

  public String toString()
  {
    return CharBuffer.join3("{\"@type\":\"QueryFilter\",\"value\":", ConvertDataValue.toJSON(getValue()), "}");
  }

  private static QueryFilter create(DataValue value)
  {
    QueryFilter _instance = new QueryFilter();
    _instance.setValue(value);
    return _instance;
  }
}
