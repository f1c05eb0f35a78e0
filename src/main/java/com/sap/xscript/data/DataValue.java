package com.sap.xscript.data;

import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.json.JsonElement;
import com.sap.xscript.json.JsonValue;

/**
 * A DataValue is the base class for all classes that can hold a value of a data type in the xScript
 * language.
 */
public abstract class DataValue {
  
  /**
   *  Returns a copy of the value that can be changed without affecting the original.
   *  Immutable values are returned as they are; null returns null.
   */
  public static DataValue cloneMutable(DataValue value) {
    // Null is passed straight through so that callers can clone optional values.
    if (value == null) return null;    
    switch (value.getTypeCode()) {
      // Values that are returned as they are
      case DataType.STRING:
      case DataType.BINARY:
      case DataType.BOOLEAN:
      case DataType.CHAR:
      case DataType.BYTE:
      case DataType.SHORT:
      case DataType.INT:
      case DataType.LONG:
      case DataType.INTEGER:
      case DataType.DECIMAL:
      case DataType.FLOAT:
      case DataType.DOUBLE:
      case DataType.UNSIGNED_BYTE:
      case DataType.UNSIGNED_SHORT:
      case DataType.UNSIGNED_INT:
      case DataType.UNSIGNED_LONG:
      case DataType.ENUM_VALUE:
      case DataType.GUID_VALUE:
      case DataType.LOCAL_DATE:
      case DataType.LOCAL_TIME:
      case DataType.LOCAL_DATE_TIME:
      case DataType.GLOBAL_DATE_TIME:
      case DataType.DAY_TIME_DURATION:
      case DataType.YEAR_MONTH_DURATION:
        // Values with these type codes are returned as the same instance, so they are shared
        // rather than copied.
        return value;
      
      // Types that make a clean deep copy of the node
      case DataType.COMPLEX_VALUE: 
        // Complex and entity values make their own copies instead of going through the slower JSON
        // path.
        return Any_as_data_ComplexValue.cast(value).copyComplex(); 
      case DataType.ENTITY_VALUE: 
        return Any_as_data_EntityValue.cast(value).copyEntity();
        
      // Types that need to copy the internal list structure    
      case DataType.COMPLEX_VALUE_LIST: {
        ComplexValueList list = Any_as_data_ComplexValueList.cast(value);
        int size = list.length();
        // The list type of the source is kept, so the copy reports the same data type.
        ComplexValueList result = new ComplexValueList(size).withType(list.getDataType());
        UntypedList items = result.getUntypedList();
        for (int i = 0; i < size; ++i) {
          // Each item is cloned on its own and nulls stay null, so the copy is deep and keeps
          // every position.
          items.add(cloneMutable(list.getNullable(i)));
        }
        return result;
      }
      case DataType.ENTITY_VALUE_LIST: {
        EntityValueList list = Any_as_data_EntityValueList.cast(value);
        int size = list.length();
        EntityValueList result = new EntityValueList(size).withType(list.getDataType());
        UntypedList items = result.getUntypedList();
        for (int i = 0; i < size; ++i) {
          items.add(cloneMutable(list.getNullable(i)));
        }
        return result;
      }
      case DataType.DATA_VALUE_LIST: {
        DataValueList list = Any_as_data_DataValueList.cast(value);
        int size = list.length();
        DataValueList result = new DataValueList(size).withType(list.getDataType());
        UntypedList items = result.getUntypedList();
        for (int i = 0; i < size; ++i) {
          items.add(cloneMutable(list.getNullable(i)));
        }
        return result;
      }
      case DataType.STREAM_LINK:
          // A stream link is copied by its own copy method.
          return Any_as_data_StreamLink.cast(value).copyLink();
          
      // Slow default solution: round trip through JSON
      default:
          DataType dt = value.getDataType();
          // Any other type code is copied by printing the value and parsing it back with its data
          // type, which costs more and relies on toString producing text that JsonElement.parse
          // accepts.
          JsonElement json = JsonElement.parse(value.toString());
          return JsonValue.toDataValue(json, dt, DataContext.forConversionToString());
    }
  }

  /** Returns the data type object of this value */
  public abstract DataType getDataType();

  /**
   * Returns the DataTypeCode value of the base value For complete list of DataTypeCode values see
   * class DataTypeCode.
   */
  public int getTypeCode() {
    return getDataType().getCode();
  }

  /** Tests for structural equality of the value */
  @Override
  public boolean equals(Object other) {
    if (other instanceof DataValue) {
      DataValue otherValue = (DataValue)other;
      // Structural equality is decided by DataEquality, not by object identity.
      return (DataEquality.singleton).equal(this, otherValue);
    }
    else return false;
  }

  /** Returns the hash code for the value, computed from its string form. */
  @Override
  public int hashCode() {
    // The hash is built from toString, so values that print the same text get the same hash.
    return PearsonHashing.hashString(toString());
  }

  /** Returns the value rendered as a string. */
  public abstract String toString();

  /** A singleton placeholder for undefined values. */
  public static final DataValue undefined = new UndefinedValue();

}
