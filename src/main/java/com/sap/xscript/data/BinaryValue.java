/*
 * Wraps a byte array as a DataValue of type BINARY, code 2, the element form BinaryList stores. of
 * rejects null while ofNullable returns null for it, and unwrap throws a CastException for
 * anything that is not a BinaryValue. equals compares contents through BinaryOperator.equal, and
 * hashCode hashes the hexadecimal text from toString.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Base16Binary;
import com.sap.xscript.core.BinaryFunction;
import com.sap.xscript.core.BinaryOperator;
import com.sap.xscript.core.CastException;
import com.sap.xscript.core.NullableBinary;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.UsageException;

public class BinaryValue extends DataValue
{
  private BinaryValue()
  {
  }
  
  public static int compare(BinaryValue first, BinaryValue second)
  {
    return BinaryFunction.compareTo(first.getValue(), second.getValue());
  }
  
  @Override
  public boolean equals(Object value)
  {
    return value instanceof BinaryValue && BinaryOperator.equal(unwrap(value), getValue());
  }
  
  public static boolean equal(BinaryValue first, BinaryValue second)
  {
    // Two nulls are equal and a null never equals a non-null; otherwise the byte contents are
    // compared.
    return first == null || second == null ? (first == null) == (second == null) : BinaryOperator.equal(first.getValue(), second.getValue());
  }
  
  public static byte[] getBinary(Object value)
  {
    return unwrap(value);
  }
  
  @Override
  public DataType getDataType()
  {
    return BasicType.BINARY;
  }
  
  @Override
  public int getTypeCode()
  {
    return 2;
  }
  
  /**
   * Defaults to an empty array; newWithValue replaces it right after construction.
   */
  private byte[] value_ = new byte[0];
  
  public byte[] getValue()
  {
    return value_;
  }
  
  @Override
  public int hashCode()
  {
    return PearsonHashing.hashString(toString());
  }
  
  public static BinaryValue of(byte[] value)
  {
    if (value == null)
      throw UsageException.withMessage("Use BinaryValue.ofNullable, not BinaryValue.of, with null values.");
    return newWithValue(value);
  }
  
  public static BinaryValue ofNullable(byte[] value)
  {
    return value == null ? null : newWithValue(NullableBinary.getValue(value));
  }
  
  public static byte[] toNullable(Object value)
  {
    // Passes null through; any other non-BinaryValue still throws in unwrap.
    return value == null ? null : unwrap(value);
  }
  
  @Override
  public String toString()
  {
    return Base16Binary.format(getValue());
  }
  
  public static byte[] unwrap(Object value)
  {
    if (!(value instanceof BinaryValue))
      throw CastException.cannotCast(value, "binary");
    return ((BinaryValue) value).getValue();
  }
  
  private static BinaryValue newWithValue(byte[] value_)
  {
    BinaryValue the = new BinaryValue();
    the.value_ = value_;
    return the;
  }
  
  public static final BinaryValue empty = of(new byte[]{});
}
