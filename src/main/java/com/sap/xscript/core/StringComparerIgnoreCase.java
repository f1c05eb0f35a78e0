/*
 * Comparer that turns both objects into strings via NullableObject.toString, then compares them
 * ignoring case.
 */
package com.sap.xscript.core;

// lexical case insensitive comparison
class StringComparerIgnoreCase extends Comparer {
  @Override
  public int compare(Object value1, Object value2) {
    return StringOperator.compareIgnoreCase(NullableObject.toString(value1), NullableObject.toString(value2));
  }
}
