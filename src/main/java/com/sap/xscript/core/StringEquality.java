package com.sap.xscript.core;

public abstract class StringEquality {

 // lexical case insensitive equality
 public static final Equality ignoreCase = new StringEqualityIgnoreCase();
  
}
