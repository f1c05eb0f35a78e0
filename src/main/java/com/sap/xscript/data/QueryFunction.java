/*
 * Describes query functions by code, name and allowed argument count, and offers static builders
 * that turn arguments into QueryFunctionCall objects wrapped as QueryValue or, for predicates, as
 * QueryFilter. A static block fills a 32-slot list indexed by code and a name map in one pass
 * through initMap, then publishes the list through initList. The builders look up their descriptor
 * with forCode, which rejects codes outside 1..MAX_CODE and empty slots. custom skips the registry
 * and makes a one-off descriptor whose arity bounds both equal its parameter count.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.UndefinedException;

public class QueryFunction
{
  /**
   * Highest valid code; forCode and initMap use it as their upper bound.
   */
  private static final int MAX_CODE = 31;
  /**
   * Working list filled by the static block; functionList ends up referring to this same object.
   */
  private static final QueryFunctionList myList;
  /**
   * Maps the names given in initMap, e.g. "geo.distance", to their descriptors.
   */
  public static final QueryFunctionMap functionMap;
  /**
   * Indexed by code; forCode never reads slot 0, and any slot left null is reported as an unknown
   * code.
   */
  private static final QueryFunctionList functionList;
  /**
   * maxArity_ and minArity_ bound the number of arguments, e.g. 2 and 3 for substring.
   */
  private int maxArity_ = 0;

  private int minArity_ = 0;

  private String name_ = "";

  /**
   * Index of this function in functionList; custom descriptors carry 0.
   */
  private int code_ = 0;

  /**
   * Shorthand for a cast with no source value, so the call carries only the target type.
   */
  public static QueryValue asType(DataType type)
  {
    return asType(type, null);
  }

  public static QueryValue asType(DataType type, DataValue value)
  {
    // With a value, the call gets the value first and then the type; without one, only the type is
    // passed, matching the 1..2 arity registered for cast.
    if (value != null) {
      return QueryValue.wrap(new QueryFunctionCall(forCode(QueryFunctionCode.CAST), new DataValueList().addThis(value).addThis(Any_as_data_DataValue.cast(QueryType.of(type)))));
    }
    return QueryValue.wrap(new QueryFunctionCall(forCode(QueryFunctionCode.CAST), new DataValueList().addThis(Any_as_data_DataValue.cast(QueryType.of(type)))));
  }

  public static QueryValue ceiling(DataValue source)
  {
    return QueryValue.wrap(new QueryFunctionCall(forCode(QueryFunctionCode.CEILING), new DataValueList().addThis(source)));
  }

  public static QueryValue concat(DataValue source, DataValue value)
  {
    return QueryValue.wrap(new QueryFunctionCall(forCode(QueryFunctionCode.CONCAT), new DataValueList().addThis(source).addThis(value)));
  }

  public static QueryFilter contains(DataValue source, DataValue value)
  {
    // Predicate functions are returned as QueryFilter so they can be combined with and, or and
    // not.
    return QueryFilter.from(new QueryFunctionCall(forCode(QueryFunctionCode.CONTAINS), new DataValueList().addThis(source).addThis(value)));
  }

  public static QueryValue custom(String name, DataValueList parameters)
  {
    // The parameter count sets both arity bounds, e.g. three parameters give min and max arity 3.
    int arity = parameters.length();
    // create takes maxArity, code, minArity, name, so this passes arity for both bounds and 0 as
    // the code, which lies outside the range forCode accepts.
    QueryFunction func = create(arity, 0, arity, name);
    return QueryValue.wrap(new QueryFunctionCall(func, parameters));
  }

  public static QueryValue date(DataValue source)
  {
    return QueryValue.wrap(new QueryFunctionCall(forCode(QueryFunctionCode.DATE), new DataValueList().addThis(source)));
  }

  public static QueryValue day(DataValue source)
  {
    return QueryValue.wrap(new QueryFunctionCall(forCode(QueryFunctionCode.DAY), new DataValueList().addThis(source)));
  }

  public static QueryFilter endsWith(DataValue source, DataValue value)
  {
    return QueryFilter.from(new QueryFunctionCall(forCode(QueryFunctionCode.ENDS_WITH), new DataValueList().addThis(source).addThis(value)));
  }

  public static QueryValue floor(DataValue source)
  {
    return QueryValue.wrap(new QueryFunctionCall(forCode(QueryFunctionCode.FLOOR), new DataValueList().addThis(source)));
  }

  public static QueryFunction forCode(int code)
  {
    // Bounds are checked before indexing, so codes such as 0 or 32 never reach the list and yield
    // null, which leads to the exception.
    QueryFunction result = (code >= 1) && (code <= MAX_CODE) ? functionList.get(code) : null;
    if (result == null) {
      // Unknown codes raise UndefinedException, whereas forName raises DataQueryException for
      // unknown names.
      throw UndefinedException.withMessage(CharBuffer.join2("Unknown query function code: ", IntFunction.toString(code)));
    }
    return result;
  }

  public static QueryFunction forName(String name)
  {
    // Looks up the names registered in initMap, such as "endswith" or "geo.distance"; a null
    // result means the name is not registered.
    QueryFunction func = functionMap.get(name);
    if (func == null) {
      throw DataQueryException.withMessage(CharBuffer.join2("Unknown query function name: ", name));
    }
    return func;
  }

  public static QueryValue fractionalSeconds(DataValue source)
  {
    return QueryValue.wrap(new QueryFunctionCall(forCode(QueryFunctionCode.FRACTIONAL_SECONDS), new DataValueList().addThis(source)));
  }

  public static QueryValue geoDistance(DataValue source, DataValue value)
  {
    return QueryValue.wrap(new QueryFunctionCall(forCode(QueryFunctionCode.GEO_DISTANCE), new DataValueList().addThis(source).addThis(value)));
  }

  public static QueryFilter geoIntersects(DataValue source, DataValue value)
  {
    return QueryFilter.from(new QueryFunctionCall(forCode(QueryFunctionCode.GEO_INTERSECTS), new DataValueList().addThis(source).addThis(value)));
  }

  public static QueryValue geoLength(DataValue source)
  {
    return QueryValue.wrap(new QueryFunctionCall(forCode(QueryFunctionCode.GEO_LENGTH), new DataValueList().addThis(source)));
  }

  public int getCode()
  {
    return this.code_;
  }

  public int getMaxArity()
  {
    return this.maxArity_;
  }

  public int getMinArity()
  {
    return this.minArity_;
  }

  public String getName()
  {
    return this.name_;
  }

  public static QueryValue hour(DataValue source)
  {
    return QueryValue.wrap(new QueryFunctionCall(forCode(QueryFunctionCode.HOUR), new DataValueList().addThis(source)));
  }

  public static QueryValue indexOf(DataValue source, DataValue value)
  {
    return QueryValue.wrap(new QueryFunctionCall(forCode(QueryFunctionCode.INDEX_OF), new DataValueList().addThis(source).addThis(value)));
  }

  // Takes the map only so that it is built before the list is published.
  private static QueryFunctionList initList(QueryFunctionList list, QueryFunctionMap map)
  {
    Ignore.valueOf_any(map);
    // Returns the same list object it was given, so functionList and myList are one list.
    return list;
  }

  private static QueryFunctionMap initMap(QueryFunctionList list)
  {
    // Pre-fill the slots so functions can be stored by their code.
    for (int i = 0; i <= MAX_CODE; i++) {
      // Adds MAX_CODE + 1 = 32 nulls, so list.set in set has an existing slot for every code from
      // 0 to 31.
      list.getUntypedList().add(null);
    }

    // Each set call below registers one function in both the map and the list, with the two
    // numbers giving the minimum and then the maximum argument count, e.g. substring accepts 2 or
    // 3.
    QueryFunctionMap result = new QueryFunctionMap();
    set(list, result, QueryFunctionCode.CONTAINS, "contains", 2, 2);
    set(list, result, QueryFunctionCode.ENDS_WITH, "endswith", 2, 2);
    set(list, result, QueryFunctionCode.STARTS_WITH, "startswith", 2, 2);
    set(list, result, QueryFunctionCode.LENGTH, "length", 1, 1);
    set(list, result, QueryFunctionCode.INDEX_OF, "indexof", 2, 2);
    set(list, result, QueryFunctionCode.SUBSTRING, "substring", 2, 3);
    set(list, result, QueryFunctionCode.TO_LOWER, "tolower", 1, 1);
    set(list, result, QueryFunctionCode.TO_UPPER, "toupper", 1, 1);
    set(list, result, QueryFunctionCode.TRIM, "trim", 1, 1);
    set(list, result, QueryFunctionCode.CONCAT, "concat", 2, 2);
    set(list, result, QueryFunctionCode.YEAR, "year", 1, 1);
    set(list, result, QueryFunctionCode.MONTH, "month", 1, 1);
    set(list, result, QueryFunctionCode.DAY, "day", 1, 1);
    set(list, result, QueryFunctionCode.HOUR, "hour", 1, 1);
    set(list, result, QueryFunctionCode.MINUTE, "minute", 1, 1);
    set(list, result, QueryFunctionCode.SECOND, "second", 1, 1);
    set(list, result, QueryFunctionCode.FRACTIONAL_SECONDS, "fractionalseconds", 1, 1);
    set(list, result, QueryFunctionCode.DATE, "date", 1, 1);
    set(list, result, QueryFunctionCode.TIME, "time", 1, 1);
    set(list, result, QueryFunctionCode.TOTAL_OFFSET_MINUTES, "totaloffsetminutes", 1, 1);
    set(list, result, QueryFunctionCode.NOW, "now", 0, 0);
    set(list, result, QueryFunctionCode.MIN_DATE_TIME, "mindatetime", 0, 0);
    set(list, result, QueryFunctionCode.MAX_DATE_TIME, "maxdatetime", 0, 0);
    set(list, result, QueryFunctionCode.ROUND, "round", 1, 1);
    set(list, result, QueryFunctionCode.FLOOR, "floor", 1, 1);
    set(list, result, QueryFunctionCode.CEILING, "ceiling", 1, 1);
    set(list, result, QueryFunctionCode.CAST, "cast", 1, 2);
    set(list, result, QueryFunctionCode.ISOF, "isof", 1, 2);
    set(list, result, QueryFunctionCode.GEO_DISTANCE, "geo.distance", 2, 2);
    set(list, result, QueryFunctionCode.GEO_INTERSECTS, "geo.intersects", 2, 2);
    set(list, result, QueryFunctionCode.GEO_LENGTH, "geo.length", 1, 1);
    // The static block stores this map in functionMap and then passes it to initList.
    return result;
  }

  public static QueryFilter isType(DataType type)
  {
    return isType(type, null);
  }

  public static QueryFilter isType(DataType type, DataValue source)
  {
    // Same order as asType: the source comes first when given, then the type from QueryType.of;
    // without a source, only the type is passed.
    if (source != null) {
      return QueryFilter.from(new QueryFunctionCall(forCode(QueryFunctionCode.ISOF), new DataValueList().addThis(source).addThis(Any_as_data_DataValue.cast(QueryType.of(type)))));
    }
    return QueryFilter.from(new QueryFunctionCall(forCode(QueryFunctionCode.ISOF), new DataValueList().addThis(Any_as_data_DataValue.cast(QueryType.of(type)))));
  }

  public static QueryValue length(DataValue source)
  {
    return QueryValue.wrap(new QueryFunctionCall(forCode(QueryFunctionCode.LENGTH), new DataValueList().addThis(source)));
  }

  public static QueryValue maxDateTime()
  {
    // Zero-argument functions get an empty parameter list, matching the 0..0 arity registered for
    // them.
    return QueryValue.wrap(new QueryFunctionCall(forCode(QueryFunctionCode.MAX_DATE_TIME), new DataValueList()));
  }

  public static QueryValue minDateTime()
  {
    return QueryValue.wrap(new QueryFunctionCall(forCode(QueryFunctionCode.MIN_DATE_TIME), new DataValueList()));
  }

  public static QueryValue minute(DataValue source)
  {
    return QueryValue.wrap(new QueryFunctionCall(forCode(QueryFunctionCode.MINUTE), new DataValueList().addThis(source)));
  }

  public static QueryValue month(DataValue source)
  {
    return QueryValue.wrap(new QueryFunctionCall(forCode(QueryFunctionCode.MONTH), new DataValueList().addThis(source)));
  }

  public static QueryValue now()
  {
    return QueryValue.wrap(new QueryFunctionCall(forCode(QueryFunctionCode.NOW), new DataValueList()));
  }

  public static QueryValue round(DataValue source)
  {
    return QueryValue.wrap(new QueryFunctionCall(forCode(QueryFunctionCode.ROUND), new DataValueList().addThis(source)));
  }

  public static QueryValue second(DataValue source)
  {
    return QueryValue.wrap(new QueryFunctionCall(forCode(QueryFunctionCode.SECOND), new DataValueList().addThis(source)));
  }

  private static void set(QueryFunctionList list, QueryFunctionMap map, int code, String name, int minArity, int maxArity)
  {
    // Argument order differs from this method's own: create takes maxArity, code, minArity, name.
    QueryFunction func = create(maxArity, code, minArity, name);
    // The map is keyed by name and the list by code, so both lookups return the same descriptor
    // object.
    map.set(func.getName(), func);
    // Replaces the null placeholder that initMap added at index code.
    list.set(code, func);
  }

  public void setCode(int code_)
  {
    this.code_ = code_;
  }

  public void setMaxArity(int maxArity_)
  {
    this.maxArity_ = maxArity_;
  }

  public void setMinArity(int minArity_)
  {
    this.minArity_ = minArity_;
  }

  public void setName(String name_)
  {
    this.name_ = name_;
  }

  public static QueryFilter startsWith(DataValue source, DataValue value)
  {
    return QueryFilter.from(new QueryFunctionCall(forCode(QueryFunctionCode.STARTS_WITH), new DataValueList().addThis(source).addThis(value)));
  }

  public static QueryValue substring(DataValue source, DataValue start)
  {
    // Delegates with a null length, which selects the two-argument form.
    return substring(source, start, null);
  }

  public static QueryValue substring(DataValue source, DataValue start, DataValue length)
  {
    // A null length drops the third argument instead of passing null, e.g. substring(s, 1) yields
    // parameters [s, 1].
    if (length == null) {
      return QueryValue.wrap(new QueryFunctionCall(forCode(QueryFunctionCode.SUBSTRING), new DataValueList().addThis(source).addThis(start)));
    }
    return QueryValue.wrap(new QueryFunctionCall(forCode(QueryFunctionCode.SUBSTRING), new DataValueList().addThis(source).addThis(start).addThis(length)));
  }

  public static QueryValue time(DataValue source)
  {
    return QueryValue.wrap(new QueryFunctionCall(forCode(QueryFunctionCode.TIME), new DataValueList().addThis(source)));
  }

  public static QueryValue toLower(DataValue source)
  {
    return QueryValue.wrap(new QueryFunctionCall(forCode(QueryFunctionCode.TO_LOWER), new DataValueList().addThis(source)));
  }

  public String toString()
  {
    // e.g. a function named trim prints as function 'trim'.
    return CharBuffer.join3("function '", getName(), "'");
  }

  public static QueryValue toUpper(DataValue source)
  {
    return QueryValue.wrap(new QueryFunctionCall(forCode(QueryFunctionCode.TO_UPPER), new DataValueList().addThis(source)));
  }

  public static QueryValue totalOffsetMinutes(DataValue source)
  {
    return QueryValue.wrap(new QueryFunctionCall(forCode(QueryFunctionCode.TOTAL_OFFSET_MINUTES), new DataValueList().addThis(source)));
  }

  public static QueryValue trim(DataValue source)
  {
    return QueryValue.wrap(new QueryFunctionCall(forCode(QueryFunctionCode.TRIM), new DataValueList().addThis(source)));
  }

  public static QueryValue year(DataValue source)
  {
    return QueryValue.wrap(new QueryFunctionCall(forCode(QueryFunctionCode.YEAR), new DataValueList().addThis(source)));
  }

  private static QueryFunction create(int maxArity, int code, int minArity, String name)
  {
    // Callers must follow the parameter order maxArity, code, minArity, name, as set and custom
    // do.
    QueryFunction _instance = new QueryFunction();
    _instance.setMaxArity(maxArity);
    _instance.setCode(code);
    _instance.setMinArity(minArity);
    _instance.setName(name);
    return _instance;
  }

  /**
   * myList is created first, then initMap fills it and builds the map, and only after that does
   * initList assign the list to functionList.
   */
  static
  {
    // Capacity 32 matches the MAX_CODE + 1 slots that initMap adds.
    myList = new QueryFunctionList(32);

    functionMap = initMap(myList);
    functionList = initList(myList, functionMap);
  }
}
