/*
 * Builds one lookup table of the BasicType constants, resolving a type by its numeric code or by
 * its name. myInit fills a list whose index is the type code and a map from each type's name, and
 * passes both to newWithListAndMap. The public singleton holds the result made when the class
 * loads, and byCode and byName read from it.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

class BasicTypes
{
  /**
   * Returns null for a negative code, for one at or past the list length, and for a reserved slot
   * holding no type: byCode(17) and byCode(200) both give null, since slot 17 is empty and 200
   * exceeds the 97 slots.
   */
  public DataType byCode(int code)
  {
    DataTypeList list = get_list();
    return
      code < 0 || code >= list.length()
        ? null
        : list.getNullable(code);
  }
  
  /**
   * Keys are the names from each type's getName, e.g. "unsignedByte" or "Edm.PrimitiveType".
   */
  public DataType byName(String name)
  {
    return get_map().get(name);
  }
  
  /**
   * Only newWithListAndMap constructs instances, so both fields are set before any lookup.
   */
  private BasicTypes()
  {
  }
  
  /**
   * Slot i holds the type whose code is i, or null for an unassigned code.
   */
  private DataTypeList _list_;
  
  /**
   * Fails through CheckProperty if read before newWithListAndMap has set it.
   */
  private DataTypeList get_list()
  {
    return CheckProperty.isDefined(this, "BasicTypes._list", _list_);
  }
  
  private void set_list(DataTypeList value)
  {
    _list_ = value;
  }
  
  /**
   * Maps each registered type's name to that type.
   */
  private DataTypeMap _map_;
  
  private DataTypeMap get_map()
  {
    return CheckProperty.isDefined(this, "BasicTypes._map", _map_);
  }
  
  private void set_map(DataTypeMap value)
  {
    _map_ = value;
  }
  
  private static BasicTypes newWithListAndMap(DataTypeList _list_, DataTypeMap _map_)
  {
    BasicTypes the = new BasicTypes();
    the.set_list(_list_);
    the.set_map(_map_);
    return the;
  }
  
  /**
   * Initialized by myInit, which reads the BasicType constants and so triggers their class
   * initialization first.
   */
  public static final BasicTypes singleton = myInit();
  
  /**
   * Each call builds a new list and map; singleton keeps the one made during class initialization.
   */
  public static BasicTypes myInit()
  {
    // The loop below adds 97 null slots, indexes 0 through 96, because its bound is inclusive; a
    // code above 96 would have no slot.
    DataTypeList list = new DataTypeList();
    // Reserve a slot for every type code, so codes can be set out of order.
    for (int i = 0, ct = 96; i <= ct; i++)
      list.getUntypedList().add(null);
    list.set(0, BasicType.UNKNOWN);
    list.set(50, BasicType.OBJECT);
    list.set(1, BasicType.STRING);
    list.set(2, BasicType.BINARY);
    list.set(3, BasicType.BOOLEAN);
    list.set(4, BasicType.CHAR);
    list.set(5, BasicType.BYTE);
    list.set(6, BasicType.SHORT);
    list.set(7, BasicType.INT);
    list.set(8, BasicType.LONG);
    list.set(9, BasicType.INTEGER);
    list.set(10, BasicType.DECIMAL);
    list.set(11, BasicType.FLOAT);
    list.set(12, BasicType.DOUBLE);
    list.set(13, BasicType.UNSIGNED_BYTE);
    list.set(14, BasicType.UNSIGNED_SHORT);
    list.set(15, BasicType.UNSIGNED_INT);
    list.set(16, BasicType.UNSIGNED_LONG);
    list.set(18, BasicType.GUID_VALUE);
    list.set(19, BasicType.BYTE_STREAM);
    list.set(20, BasicType.CHAR_STREAM);
    list.set(64, BasicType.DELTA_STREAM);
    list.set(21, BasicType.STREAM_LINK);
    list.set(60, BasicType.LIST);
    list.set(22, BasicType.LOCAL_DATE);
    list.set(23, BasicType.LOCAL_TIME);
    list.set(24, BasicType.LOCAL_DATE_TIME);
    list.set(25, BasicType.GLOBAL_DATE_TIME);
    list.set(26, BasicType.DAY_TIME_DURATION);
    list.set(27, BasicType.YEAR_MONTH_DURATION);
    list.set(31, BasicType.GEOGRAPHY_VALUE);
    list.set(32, BasicType.GEOGRAPHY_POINT);
    list.set(34, BasicType.GEOGRAPHY_LINE_STRING);
    list.set(36, BasicType.GEOGRAPHY_POLYGON);
    list.set(33, BasicType.GEOGRAPHY_MULTI_POINT);
    list.set(35, BasicType.GEOGRAPHY_MULTI_LINE_STRING);
    list.set(37, BasicType.GEOGRAPHY_MULTI_POLYGON);
    list.set(38, BasicType.GEOGRAPHY_COLLECTION);
    list.set(41, BasicType.GEOMETRY_VALUE);
    list.set(42, BasicType.GEOMETRY_POINT);
    list.set(44, BasicType.GEOMETRY_LINE_STRING);
    list.set(46, BasicType.GEOMETRY_POLYGON);
    list.set(43, BasicType.GEOMETRY_MULTI_POINT);
    list.set(45, BasicType.GEOMETRY_MULTI_LINE_STRING);
    list.set(47, BasicType.GEOMETRY_MULTI_POLYGON);
    list.set(48, BasicType.GEOMETRY_COLLECTION);
    list.set(49, BasicType.EDM_PRIMITIVE);
    list.set(80, BasicType.PATH);
    list.set(81, BasicType.PATH_EXPRESSION);
    list.set(82, BasicType.ANNOTATION_PATH);
    list.set(84, BasicType.NAVIGATION_PATH);
    list.set(83, BasicType.STRUCTURAL_PATH);
    list.set(85, BasicType.PROPERTY_PATH);
    list.set(87, BasicType.DYNAMIC_PATH);
    DataTypeMap map = new DataTypeMap();
    // Walks every slot in code order; the null check skips unassigned codes such as 17, so only
    // registered types get a name entry.
    for (int i = 0, ct = list.length(); i < ct; i++)
    {
      DataType dataType = list.getNullable(i);
      if (dataType != null)
        map.set(dataType.getName(), dataType);
    }
    return newWithListAndMap(list, map);
  }
}
