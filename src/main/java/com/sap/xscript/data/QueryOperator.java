/*
 * Defines the fixed set of query operators and static builders for calls to them. Each operator
 * holds a code, short name, arity and priority, and its fields are set only in createOperator.
 * Static initialization stores the same instances in a list indexed by code and a map keyed by
 * name, which forCode and forName read. Each builder resolves its operator through forCode and
 * creates a QueryOperatorCall. Arithmetic builders wrap the call in a QueryValue; logical and
 * comparison builders wrap it in a QueryFilter.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.UndefinedException;

public class QueryOperator {

  /**
   * Highest operator code. Codes run from 1 to 18, so the list needs MAX_CODE + 1 = 19 slots, and
   * slot 0 stays null.
   */
  private final static int MAX_CODE = 18;

  /**
   * Backing list for both initializers below: initMap fills it, and initList returns this same
   * object as operatorList.
   */
  private final static QueryOperatorList myList = new QueryOperatorList(MAX_CODE + 1);

  /**
   * Must stay declared before operatorList. Static fields initialize in textual order, and initMap
   * is what pads myList with nulls and stores each operator at its code index.
   */
  public final static QueryOperatorMap operatorMap = initMap(myList);

  /**
   * Takes operatorMap as an argument, so this initializer depends on the map and the list it
   * returns is already filled.
   */
  private final static QueryOperatorList operatorList = initList(
      myList,
      operatorMap
  );

  private int code_ = 0;

  private String name_ = "";

  private int arity_ = 0;

  private int priority_ = 0;

  /**
   * Passes two operands, matching the arity of 2 registered for add. The QueryOperatorCall
   * constructor would throw UsageException on any other count.
   */
  public static QueryValue add(DataValue operand1, DataValue operand2) {
    return QueryValue.wrap(new QueryOperatorCall(forCode(QueryOperatorCode.ADD), new DataValueList().addThis(operand1).addThis(operand2)));
  }

  /**
   * Argument order is port, path, condition, matching the arity of 3 registered for all and any.
   * Path and condition are cast to DataValue so they fit in the argument list.
   */
  public static QueryFilter all(DataValue port, DataPath path, QueryFilter condition) {
    return QueryFilter.from(new QueryOperatorCall(forCode(QueryOperatorCode.ALL), new DataValueList().addThis(port).addThis((Any_as_data_DataValue.cast(path))).addThis((Any_as_data_DataValue.cast(condition)))));
  }

  public static QueryFilter and(DataValue operand1, DataValue operand2) {
    return QueryFilter.from(new QueryOperatorCall(forCode(QueryOperatorCode.AND), new DataValueList().addThis(operand1).addThis(operand2)));
  }

  public static QueryFilter any(DataValue port, DataPath path, QueryFilter condition) {
    return QueryFilter.from(new QueryOperatorCall(forCode(QueryOperatorCode.ANY), new DataValueList().addThis(port).addThis((Any_as_data_DataValue.cast(path))).addThis((Any_as_data_DataValue.cast(condition)))));
  }

  public static QueryValue divide(DataValue operand1, DataValue operand2) {
    return QueryValue.wrap(new QueryOperatorCall(forCode(QueryOperatorCode.DIVIDE), new DataValueList().addThis(operand1).addThis(operand2)));
  }

  /**
   * Unlike the other builders, equal and notEqual append their operands with addNullable instead
   * of addThis.
   */
  public static QueryFilter equal(DataValue operand1, DataValue operand2) {
    return QueryFilter.from(new QueryOperatorCall(forCode(QueryOperatorCode.EQUAL), new DataValueList().addNullable(operand1).addNullable(operand2)));
  }

  /**
   * The range check keeps the index inside the 19-slot list. forCode(0) and forCode(19) both end
   * in UndefinedException, while forCode(11) returns the add operator.
   */
  public static QueryOperator forCode(int code) {
    QueryOperator result;
    if (code >= 1 && code <= MAX_CODE) {
      result = operatorList.get(code);
    } else {
      result = null;
    }
    if (result == null) {
      throw UndefinedException.withMessage(CharBuffer.join2("Unknown query operator code: ", IntFunction.toString(code)));
    }
    return result;
  }

  /**
   * Looks up by the short name registered in initMap, such as "eq" or "-". An unknown name throws
   * DataQueryException, a different exception type from the UndefinedException thrown by forCode.
   */
  public static QueryOperator forName(String name) {
    QueryOperator result = operatorMap.get(name);
    if (result == null) {
      throw DataQueryException.withMessage(CharBuffer.join2("Unknown query operator name: ", name));
    }
    return result;
  }

  public int getArity() {
    return arity_;
  }

  public int getCode() {
    return code_;
  }

  public String getName() {
    return name_;
  }

  public int getPriority() {
    return priority_;
  }

  public static QueryFilter greaterEqual(DataValue operand1, DataValue operand2) {
    return QueryFilter.from(new QueryOperatorCall(forCode(QueryOperatorCode.GREATER_EQUAL), new DataValueList().addThis(operand1).addThis(operand2)));
  }

  public static QueryFilter greaterThan(DataValue operand1, DataValue operand2) {
    return QueryFilter.from(new QueryOperatorCall(forCode(QueryOperatorCode.GREATER_THAN), new DataValueList().addThis(operand1).addThis(operand2)));
  }

  public static QueryFilter has(DataValue port, EnumValue enumValue) {
    return QueryFilter.from(new QueryOperatorCall(forCode(QueryOperatorCode.HAS), new DataValueList().addThis(port).addThis((Any_as_data_DataValue.cast(enumValue)))));
  }

  /**
   * Returns the list unchanged. The map parameter only ties initialization order and is consumed
   * through Ignore.valueOf_any.
   */
  private static QueryOperatorList initList(QueryOperatorList list, QueryOperatorMap map) {
    Ignore.valueOf_any(map);
    return list;
  }

  /**
   * First adds MAX_CODE + 1 nulls so the list has a slot for every code from 0 to 18, then
   * registers each operator by code and by name. Arity is 1 for negate and not, 3 for any and all,
   * and 2 for the rest. Priority is 3 for the unary operators, 4 for multiplicative, 5 for
   * additive, 6 for comparisons and has, 7 for and, 8 for or, and 0 for any and all.
   */
  private static QueryOperatorMap initMap(QueryOperatorList list) {
    for (int i = 0; i <= MAX_CODE; i++) {
      list.getUntypedList().add(null);
    }
    QueryOperatorMap map = new QueryOperatorMap();
    set(list, map, QueryOperatorCode.NEGATE, "-", 1, 3);
    set(list, map, QueryOperatorCode.NOT, "not", 1, 3);
    set(list, map, QueryOperatorCode.MULTIPLY, "mul", 2, 4);
    set(list, map, QueryOperatorCode.DIVIDE, "div", 2, 4);
    set(list, map, QueryOperatorCode.MODULO, "mod", 2, 4);
    set(list, map, QueryOperatorCode.ADD, "add", 2, 5);
    set(list, map, QueryOperatorCode.SUBTRACT, "sub", 2, 5);
    set(list, map, QueryOperatorCode.LESS_THAN, "lt", 2, 6);
    set(list, map, QueryOperatorCode.LESS_EQUAL, "le", 2, 6);
    set(list, map, QueryOperatorCode.GREATER_THAN, "gt", 2, 6);
    set(list, map, QueryOperatorCode.GREATER_EQUAL, "ge", 2, 6);
    set(list, map, QueryOperatorCode.EQUAL, "eq", 2, 6);
    set(list, map, QueryOperatorCode.NOT_EQUAL, "ne", 2, 6);
    set(list, map, QueryOperatorCode.HAS, "has", 2, 6);
    set(list, map, QueryOperatorCode.AND, "and", 2, 7);
    set(list, map, QueryOperatorCode.OR, "or", 2, 8);
    set(list, map, QueryOperatorCode.ANY, "any", 3, 0);
    set(list, map, QueryOperatorCode.ALL, "all", 3, 0);
    return map;
  }

  public static QueryFilter lessEqual(DataValue operand1, DataValue operand2) {
    return QueryFilter.from(new QueryOperatorCall(forCode(QueryOperatorCode.LESS_EQUAL), new DataValueList().addThis(operand1).addThis(operand2)));
  }

  public static QueryFilter lessThan(DataValue operand1, DataValue operand2) {
    return QueryFilter.from(new QueryOperatorCall(forCode(QueryOperatorCode.LESS_THAN), new DataValueList().addThis(operand1).addThis(operand2)));
  }

  public static QueryValue modulo(DataValue operand1, DataValue operand2) {
    return QueryValue.wrap(new QueryOperatorCall(forCode(QueryOperatorCode.MODULO), new DataValueList().addThis(operand1).addThis(operand2)));
  }

  public static QueryValue multiply(DataValue operand1, DataValue operand2) {
    return QueryValue.wrap(new QueryOperatorCall(forCode(QueryOperatorCode.MULTIPLY), new DataValueList().addThis(operand1).addThis(operand2)));
  }

  /**
   * Unary builders pass exactly one operand, matching the arity of 1 registered for negate and
   * not.
   */
  public static QueryValue negate(DataValue operand) {
    return QueryValue.wrap(new QueryOperatorCall(forCode(QueryOperatorCode.NEGATE), new DataValueList().addThis(operand)));
  }

  public static QueryFilter not(DataValue operand) {
    return QueryFilter.from(new QueryOperatorCall(forCode(QueryOperatorCode.NOT), new DataValueList().addThis(operand)));
  }

  public static QueryFilter notEqual(DataValue operand1, DataValue operand2) {
    return QueryFilter.from(new QueryOperatorCall(forCode(QueryOperatorCode.NOT_EQUAL), new DataValueList().addNullable(operand1).addNullable(operand2)));
  }

  public static QueryFilter or(DataValue operand1, DataValue operand2) {
    return QueryFilter.from(new QueryOperatorCall(forCode(QueryOperatorCode.OR), new DataValueList().addThis(operand1).addThis(operand2)));
  }

  /**
   * Stores one new instance in both tables, so forName("add") and forCode(QueryOperatorCode.ADD)
   * return the identical object.
   */
  private static void set(
    QueryOperatorList list,
    QueryOperatorMap map,
    int code,
    String name,
    int arity,
    int priority
  ) {
    QueryOperator operator = createOperator(code, arity, priority, name);
    map.set(name, operator);
    list.set(code, operator);
  }

  public static QueryValue subtract(DataValue operand1, DataValue operand2) {
    return QueryValue.wrap(new QueryOperatorCall(forCode(QueryOperatorCode.SUBTRACT), new DataValueList().addThis(operand1).addThis(operand2)));
  }

  /**
   * Produces text such as operator 'add', which QueryOperatorCall embeds in its argument-count
   * error.
   */
  public String toString() {
    return CharBuffer.join3("operator '", getName(), "'");
  }

  /**
   * The only place the private fields are assigned, so each operator keeps the values registered
   * in initMap.
   */
  private static QueryOperator createOperator(int code, int arity, int priority, String name) {
    QueryOperator result = new QueryOperator();
    result.code_ = code;
    result.arity_ = arity;
    result.priority_ = priority;
    result.name_ = name;
    return result;
  }
}
