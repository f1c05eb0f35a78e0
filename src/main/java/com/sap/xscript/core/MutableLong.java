/*
 * Mutable long holder starting at zero; add stores the sum, which wraps on long overflow.
 */
package com.sap.xscript.core;

public class MutableLong
{

  private long value_ = 0L;
  
  public void add(long value)
  {
    setValue(getValue() + value);
  }
  
  public long getValue()
  {
    return value_;
  }
  
  public void setValue(long value)
  {
    value_ = value;
  }
}
