/*
 * Null and empty-string substitutions, all built on ifNull.
 */
package com.sap.xscript.core;

public abstract class StringDefault {
  public static String emptyIfNull(final String value) {
    return ifNull(value, StringConstant.empty);
  }

  public static String ifEmpty(final String value, final String defaultValue) {
    // Null counts as empty, so ifEmpty(null, "x") and ifEmpty("", "x") both give "x".
    String s = ifNull(value, StringConstant.empty);
    return s.length() != 0 ? s : defaultValue;
  }

  public static String nullIfEmpty(final String value) {
    if (value == null) return null;
    // Reverses emptyIfNull: "" becomes null and other strings pass unchanged.
    return value.length() == 0 ? null : value;
  }

  public static String ifNull(final String value, final String defaultValue) {
    return value == null ? defaultValue : value;
  }
}
