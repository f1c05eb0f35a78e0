package com.sap.xscript.data;

/**
 * System internal representation for undefined elements.
 * 
 * <p>Its string form is 'undefined'.
 */
class UndefinedValue extends DataValue {

  @Override
  public DataType getDataType() {
    // Has no concrete type; it is the typeless marker behind the 'undefined' text.
    return DataType.unknown;
  }

  @Override
  public int getTypeCode() {
    return 0;
  }

  @Override
  public String toString() {
    return "undefined";
  }
}
