package com.sap.xscript.core;

public abstract class StringComparer {

  // lexical case insensitive comparison
  public static final Comparer ignoreCase = new StringComparerIgnoreCase();

}
