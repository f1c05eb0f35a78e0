/*
 * Holds a shared BigInteger zero.
 */
package com.sap.xscript.core;

import java.math.BigInteger;

public abstract class IntegerConstant {
  public static final BigInteger zero = new BigInteger("0");

}
