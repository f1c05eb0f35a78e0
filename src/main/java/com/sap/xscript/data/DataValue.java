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
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
      case 22:
      case 23:
      case 24:
      case 25:
      case 26:
      case 27:
        // Values with these type codes are returned as the same instance, so they are shared
        // rather than copied.
        return value;
      
      // Types that make a clean deep copy of the node
      case 51: 
        // Complex and entity values make their own copies instead of going through the slower JSON
        // path.
        return Any_as_data_ComplexValue.cast(value).copyComplex(); 
      case 52: 
        return Any_as_data_EntityValue.cast(value).copyEntity();
        
      // Types that need to copy the internal list structure    
      case 62: {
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
      case 63: {
        EntityValueList list = Any_as_data_EntityValueList.cast(value);
        int size = list.length();
        EntityValueList result = new EntityValueList(size).withType(list.getDataType());
        UntypedList items = result.getUntypedList();
        for (int i = 0; i < size; ++i) {
          items.add(cloneMutable(list.getNullable(i)));
        }
        return result;
      }
      case 61: {
        DataValueList list = Any_as_data_DataValueList.cast(value);
        int size = list.length();
        DataValueList result = new DataValueList(size).withType(list.getDataType());
        UntypedList items = result.getUntypedList();
        for (int i = 0; i < size; ++i) {
          items.add(cloneMutable(list.getNullable(i)));
        }
        return result;
      }
      case 21:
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
