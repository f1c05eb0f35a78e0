/*
 * Equality that turns both objects into strings through NullableObject.toString before comparing
 * them ignoring case.
 */
package com.sap.xscript.core;

// lexical case insensitive equality
class StringEqualityIgnoreCase extends Equality {
  @Override
  public boolean equal(Object value1, Object value2) {
    return StringOperator.equalIgnoreCase(NullableObject.toString(value1), NullableObject.toString(value2));
  }
}
