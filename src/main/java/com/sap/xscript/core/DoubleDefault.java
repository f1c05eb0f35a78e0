package com.sap.xscript.core;

/**
 * Utility functions for default values.
 */
public abstract class DoubleDefault
{

  /**
   * Returns zero if value is null.
   */
  public static double zeroIfNull(Double _value)
  {
    return ifNull(_value, 0.0);
  }

  /**
   * Returns default if value is null.
   */
  public static double ifNull(Double _value, double _default)
  {
    // Null yields the given default; otherwise the unboxed value is returned.
    return (_value != null) ? NullableDouble.getValue(_value) : _default;
  }

}
