/*
 * Holds one shared BigDecimal zero with scale zero.
 */
package com.sap.xscript.core;

import java.math.BigDecimal;

public abstract class DecimalConstant
{
  /** Constant '0' */
  public final static BigDecimal zero = new BigDecimal("0");
}
