package com.sap.xscript.core;

import java.math.BigDecimal;

public abstract class DecimalDefault
{

  /**
   * Returns zero if value is null.
   */
  public static BigDecimal zeroIfNull(BigDecimal _value)
  {
    // Null maps to zero with scale 0. Non-null values come back unchanged, including their scale.
    return ifNull(_value, DECIMAL_ZERO);
  }

  /**
   * Returns default if value is null.
   */
  public static BigDecimal ifNull(BigDecimal _value, BigDecimal _default)
  {
    return (_value != null) ? _value : _default;
  }

  /* private declarations */
  final private static BigDecimal DECIMAL_ZERO = new BigDecimal("0");
}
