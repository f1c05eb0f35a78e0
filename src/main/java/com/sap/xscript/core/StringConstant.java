/*
 * Holds the empty string and a concat that sums all lengths first, so the builder is sized once
 * and never regrows.
 */
package com.sap.xscript.core;

public abstract class StringConstant {

  public static final String empty = "";

  public static String concat(final String[] values) {
    int size = 0;
    for (String value : values) {
      size += value.length();
    }
    StringBuilder builder = new StringBuilder(size);
    for (String value : values) {
      builder.append(value);
    }
    return builder.toString();
  }
}
