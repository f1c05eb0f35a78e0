package com.sap.xscript.core;

/**
 * Default equality checker
 */
public abstract class Equality
{
  /**
   * returns true if objects are equal.
   */
  public abstract boolean equal(Object _first, Object _second);

  /**
   * One shared instance, created when this class is loaded.
   */
  public static final Equality undefined = new UndefinedEquality();
}
