/*
 * Describes data types by an integer code and a name, with an optional item type for lists and an
 * optional base type for derived types. Every is… predicate tests the code against a range, so the
 * order of the numeric constants matters. Strings, numbers, enums and GUIDs sit at 1-18, streams
 * at 19-21, calendar types at 22-27, geography at 31-38 and geometry at 41-48. Objects sit at
 * 50-52, lists at 60-63, paths at 80-87 and query nodes at 90-93. forCode and forName fetch shared
 * instances from BasicTypes.singleton and throw when a type is absent, while listOf builds a new
 * list type on every call.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.core.UsageException;

public class DataType extends Object 
{
  /**
   * unknown is built directly with code 0 rather than fetched from BasicTypes.
   */
  public static final DataType unknown = newType("unknown", DataType.CODE_UNKNOWN);
  
  public static final int ANNOTATION_PATH = 82;
  
  public static final int BINARY = 2;
  
  public static final int BOOLEAN = 3;
  
  public static final int BYTE = 5;
  
  public static final int BYTE_STREAM = 19;
  
  public static final int CHAR = 4;
  
  public static final int CHAR_STREAM = 20;
  
  public static final int CODE_UNKNOWN = 0;
  
  public static final int COMPLEX_VALUE = 51;
  
  public static final int COMPLEX_VALUE_LIST = 62;
  
  public static final int DATA_VALUE_LIST = 61;
  
  public static final int DAY_TIME_DURATION = 26;
  
  public static final int DECIMAL = 10;
  
  public static final int DELTA_STREAM = 64;
  
  public static final int DOUBLE = 12;
  
  public static final int DYNAMIC_PATH = 87;
  
  public static final int EDM_PRIMITIVE = 49;
  
  public static final int ENTITY_VALUE = 52;
  
  public static final int ENTITY_VALUE_LIST = 63;
  
  public static final int ENUM_VALUE = 17;
  
  public static final int FLOAT = 11;
  
  public static final int GEOGRAPHY_COLLECTION = 38;
  
  public static final int GEOGRAPHY_LINE_STRING = 34;
  
  public static final int GEOGRAPHY_MULTI_LINE_STRING = 35;
  
  public static final int GEOGRAPHY_MULTI_POINT = 33;
  
  public static final int GEOGRAPHY_MULTI_POLYGON = 37;
  
  public static final int GEOGRAPHY_POINT = 32;
  
  public static final int GEOGRAPHY_POLYGON = 36;
  
  public static final int GEOGRAPHY_VALUE = 31;
  
  public static final int GEOMETRY_COLLECTION = 48;
  
  public static final int GEOMETRY_LINE_STRING = 44;
  
  public static final int GEOMETRY_MULTI_LINE_STRING = 45;
  
  public static final int GEOMETRY_MULTI_POINT = 43;
  
  public static final int GEOMETRY_MULTI_POLYGON = 47;
  
  public static final int GEOMETRY_POINT = 42;
  
  public static final int GEOMETRY_POLYGON = 46;
  
  public static final int GEOMETRY_VALUE = 41;
  
  public static final int GLOBAL_DATE_TIME = 25;
  
  public static final int GUID_VALUE = 18;
  
  public static final int INT = 7;
  
  public static final int INTEGER = 9;
  
  public static final int LIST = 60;
  
  public static final int LOCAL_DATE = 22;
  
  public static final int LOCAL_DATE_TIME = 24;
  
  public static final int LOCAL_TIME = 23;
  
  public static final int LONG = 8;
  
  /**
   * MAX_CODE (96) lies above every defined code; the highest is QUERY_OPERATOR_CALL at 93.
   */
  static final int MAX_CODE = 96;
  
  public static final int NAVIGATION_PATH = 84;
  
  public static final int OBJECT = 50;
  
  public static final int PATH = 80;
  
  public static final int PATH_EXPRESSION = 81;
  
  public static final int PROPERTY_PATH = 85;
  
  public static final int QUERY_ALIAS = 90;
  
  public static final int QUERY_FILTER = 91;
  
  public static final int QUERY_FUNCTION_CALL = 92;
  
  public static final int QUERY_OPERATOR_CALL = 93;
  
  public static final int SHORT = 6;
  
  public static final int STREAM_LINK = 21;
  
  public static final int STRING = 1;
  
  public static final int STRUCTURAL_PATH = 83;
  
  public static final int TARGET_PATH = 86;
  
  public static final int UNSIGNED_BYTE = 13;
  
  public static final int UNSIGNED_INT = 15;
  
  public static final int UNSIGNED_LONG = 16;
  
  public static final int UNSIGNED_SHORT = 14;
  
  public static final int YEAR_MONTH_DURATION = 27;
  
  /**
   * _base_ is non-null only for derived types; isDerived tests it, and getBaseType throws when it
   * is null.
   */
  private DataType _base_;
  
  /**
   * _item_ is set only by newListType, so only types made through getList or listOf have an item
   * type.
   */
  private DataType _item_;
  
  private static DataType newType(String name, int code)
  {
    DataType self = new DataType();
    self.set_name(name);
    self.set_code(code);
    return self;
  }
  
  public static DataType forCode(int code)
  {
    DataType dataType = BasicTypes.singleton.byCode(code);
    // A code not registered in BasicTypes throws UndefinedException, with the code in the message,
    // so forCode never returns null.
    if(dataType == null)
    {
      throw UndefinedException.withMessage(CharBuffer.join2("DataType not found for code: ", IntFunction.toString(code)));
    }
    return dataType;
  }
  
  public static DataType forName(String name)
  {
    DataType dataType = BasicTypes.singleton.byName(name);
    if(dataType == null)
    {
      throw UndefinedException.withMessage(CharBuffer.join2("DataType not found for name: ", name));
    }
    return dataType;
  }
  
  public DataType getBaseType()
  {
    DataType self = this;
    self = self.get_base();
    // getBaseType throws UsageException rather than returning null, so callers that may hold a
    // non-derived type should check isDerived first.
    if(self == null)
    {
      throw UsageException.withMessage(CharBuffer.join3("Type '", getName(), "' does not have a base type."));
    }
    return self;
  }
  
  static DataType getBasic(int code, String name)
  {
    return newType(name, code);
  }
  
  public int getCode()
  {
    DataType self = this;
    return self.get_code();
  }
  
  public DataType getItemType()
  {
    DataType self = this;
    self = self.get_item();
    if(self == null)
    {
      throw UsageException.withMessage(CharBuffer.join3("Type '", getName(), "' does not have an item type."));
    }
    return self;
  }
  
  static DataType getList(int code, DataType item)
  {
    // The list name is the item name with "*" appended, so an item named Foo gives a list named
    // Foo*.
    return newListType(CharBuffer.join2(item.getName(), "*"), code, item);
  }
  
  public String getName()
  {
    DataType self = this;
    return self.get_name();
  }
  
  DataType get_base()
  {
    return _base_;
  }
  
  int get_code()
  {
    return _code_;
  }
  
  DataType get_item()
  {
    return _item_;
  }
  
  String get_name()
  {
    return _name_;
  }
  
  public boolean isBasic()
  {
    DataType self = this;
    int code = self.getCode();
    // True for codes 1 to 48 except the stream range 19-21: code 20 (CHAR_STREAM) gives false, 22
    // (LOCAL_DATE) gives true, and 49 (EDM_PRIMITIVE) gives false.
    return code >= STRING && code <= GEOMETRY_COLLECTION && (code < BYTE_STREAM || code > STREAM_LINK);
  }
  
  public boolean isBasicList()
  {
    DataType self = this;
    DataType item = null;
    // Checking isList first means getItemType, which throws when there is no item, is only reached
    // for list codes.
    if(self.isList())
    {
      item = self.getItemType();
      return item.isBasic();
    }
    return false;
  }
  
  public boolean isCalendar()
  {
    DataType self = this;
    int code = self.getCode();
    // Codes 22-27 cover the local date, time and date-time types, GLOBAL_DATE_TIME and both
    // duration types.
    return code >= LOCAL_DATE && code <= YEAR_MONTH_DURATION;
  }
  
  public boolean isComplex()
  {
    DataType self = this;
    int code = self.getCode();
    return code == COMPLEX_VALUE;
  }
  
  public boolean isComplexList()
  {
    DataType self = this;
    DataType item = null;
    if(self.isList())
    {
      item = self.getItemType();
      return item.isComplex();
    }
    return false;
  }
  
  public boolean isDerived()
  {
    DataType self = this;
    return self.get_base() != null;
  }
  
  public boolean isEntity()
  {
    DataType self = this;
    int code = self.getCode();
    return code == ENTITY_VALUE;
  }
  
  public boolean isEntityList()
  {
    DataType self = this;
    DataType item = null;
    if(self.isList())
    {
      item = self.getItemType();
      return item.isEntity();
    }
    return false;
  }
  
  public boolean isEnum()
  {
    DataType self = this;
    int code = self.getCode();
    return code == ENUM_VALUE;
  }
  
  public boolean isEnumList()
  {
    DataType self = this;
    DataType item = null;
    if(self.isList())
    {
      item = self.getItemType();
      return item.isEnum();
    }
    return false;
  }
  
  public boolean isGeography()
  {
    DataType self = this;
    int code = self.getCode();
    return code >= GEOGRAPHY_VALUE && code <= GEOGRAPHY_COLLECTION;
  }
  
  public boolean isGeometry()
  {
    DataType self = this;
    int code = self.getCode();
    return code >= GEOMETRY_VALUE && code <= GEOMETRY_COLLECTION;
  }
  
  public boolean isGeospatial()
  {
    DataType self = this;
    int code = self.getCode();
    // The range 31-48 spans geography and geometry together; 39 and 40 have no constant but would
    // also pass.
    return code >= GEOGRAPHY_VALUE && code <= GEOMETRY_COLLECTION;
  }
  
  public boolean isGuid()
  {
    DataType self = this;
    int code = self.getCode();
    return code == GUID_VALUE;
  }
  
  public boolean isList()
  {
    DataType self = this;
    int code = self.getCode();
    // Codes 60-63 cover LIST, DATA_VALUE_LIST, COMPLEX_VALUE_LIST and ENTITY_VALUE_LIST;
    // DELTA_STREAM at 64 falls outside.
    return code >= LIST && code <= ENTITY_VALUE_LIST;
  }
  
  public boolean isNumber()
  {
    DataType self = this;
    int code = self.getCode();
    // Codes 5-16 run from BYTE through UNSIGNED_LONG, including DECIMAL, FLOAT and DOUBLE; CHAR
    // (4) and BOOLEAN (3) are excluded, and isUnsigned is the 13-16 subset.
    return code >= BYTE && code <= UNSIGNED_LONG;
  }
  
  public boolean isPath()
  {
    DataType self = this;
    int code = self.getCode();
    // Codes 80-87 run from PATH through DYNAMIC_PATH; the query codes at 90-93 are not paths.
    return code >= PATH && code <= DYNAMIC_PATH;
  }
  
  public boolean isStream()
  {
    DataType self = this;
    int code = self.getCode();
    return code == BYTE_STREAM || code == CHAR_STREAM;
  }
  
  public boolean isUnsigned()
  {
    DataType self = this;
    int code = self.getCode();
    return code >= UNSIGNED_BYTE && code <= UNSIGNED_LONG;
  }
  
  public static DataType listOf(DataType item)
  {
    DataType type = null;
    // The list code follows from the item code: COMPLEX_VALUE gives 62, ENTITY_VALUE gives 63, and
    // every other item gives DATA_VALUE_LIST (61), so LIST (60) is never produced here. Two calls
    // with the same item give two distinct objects.
    switch(item.getCode())
    {
      case COMPLEX_VALUE:
        type = getList(COMPLEX_VALUE_LIST, item);
        break;
      case ENTITY_VALUE:
        type = getList(ENTITY_VALUE_LIST, item);
        break;
      default:
        type = getList(DATA_VALUE_LIST, item);
    }
    return type;
  }
  
  void set_base(DataType value)
  {
    _base_ = value;
  }
  
  void set_code(int value)
  {
    _code_ = value;
  }
  
  void set_item(DataType value)
  {
    _item_ = value;
  }
  
  void set_name(String value)
  {
    _name_ = value;
  }
  
  public String toString()
  {
    DataType self = this;
    // Printing a type shows its name, so list types print with the trailing "*".
    return self.getName();
  }
  
  /**
   * A new DataType starts with code 0 (CODE_UNKNOWN) and an empty name until set_code and set_name
   * are called.
   */
  private int _code_ = 0;
  
  private String _name_ = "";
  
  private static DataType newListType(String name, int code, DataType item)
  {
    DataType self = new DataType();
    self.set_name(name);
    self.set_code(code);
    self.set_item(item);
    return self;
  }

}
