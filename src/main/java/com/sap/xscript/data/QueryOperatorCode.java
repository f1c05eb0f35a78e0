/*
 * Integer codes for the query operators. The eighteen values cover 1 to 18 with no gaps or
 * repeats, so QueryOperator uses them directly as list indices up to MAX_CODE.
 */
package com.sap.xscript.data;

public abstract class QueryOperatorCode {

  public final static int NEGATE = 10;
  public final static int NOT = 9;
  public final static int MULTIPLY = 13;
  public final static int DIVIDE = 14;
  public final static int MODULO = 15;
  public final static int ADD = 11;
  public final static int SUBTRACT = 12;
  public final static int LESS_THAN = 5;
  public final static int LESS_EQUAL = 6;
  public final static int GREATER_THAN = 3;
  public final static int GREATER_EQUAL = 4;
  public final static int EQUAL = 1;
  public final static int NOT_EQUAL = 2;
  public final static int HAS = 18;
  public final static int AND = 7;
  public final static int OR = 8;
  public final static int ANY = 16;
  public final static int ALL = 17;
}
