/*
 * Mutable int holder starting at zero; add stores the sum, which wraps on int overflow.
 */
package com.sap.xscript.core;

public class MutableInt
{

  private int value_ = 0;
  
  public void add(int value)
  {
    setValue(getValue() + value);
  }
  
  public int getValue()
  {
    return value_;
  }
  
  public void setValue(int value)
  {
    value_ = value;
  }
}
