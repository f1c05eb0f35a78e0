/*
 * Smallest and largest short values, taken directly from Short.
 */
package com.sap.xscript.core;

public abstract class ShortConstant {

  public static final short MIN_VALUE = Short.MIN_VALUE;
  public static final short MAX_VALUE = Short.MAX_VALUE;

}
