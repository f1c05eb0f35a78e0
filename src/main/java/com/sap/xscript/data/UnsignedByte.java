package com.sap.xscript.data;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.NullableInt;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.SchemaFormat;

/**
 * Represents an unsigned byte value, held as an <code>int</code>.
 */
public class UnsignedByte extends DataValue {

  /**
   * The <code>0</code> instance.
   */
  public static final UnsignedByte zero = of(0);

  private int value_ = 0;

  private UnsignedByte() {}

  /**
   * The compareTo() comparator for UnsignedByte.
   */
  public static int compare(UnsignedByte a, UnsignedByte b) {
    int x = a.getValue();
    int y = b.getValue();
    // Written out rather than as x - y, so the result is only ever -1, 0 or 1.
    return x == y ? 0 : ( x < y ? -1 : 1);
  }

  /**
   * The equal operation for UnsignedByte.
   * 
   * <p>Checks if the two values are equal. If both are <code>null</code>, they are still
   * defined to be equal.
   */
  public static boolean equal(UnsignedByte a, UnsignedByte b) {
    if (a == null || b == null) {
      return (a == null) == (b == null);
    } else {
      return a.getValue() == b.getValue();
    }
  }

  @Override
  public boolean equals(Object/*any*/ a) {
    // A null or a different type gives false instead of a CastException from unwrap().
    return a instanceof UnsignedByte && unwrap(a) == getValue();
  }

  @Override
  public DataType getDataType() {
    return BasicType.UNSIGNED_BYTE;
  }

  /**
   * Gets the value.
   */
  public int getValue() {
    return value_;
  }

  @Override
  public int hashCode() {
    // Hashes the decimal text, so equal values hash alike, in line with equals.
    return PearsonHashing.hashString(toString());
  }

  /**
   * Creates an unsigned byte value for valid values.
   */
  public static UnsignedByte of(int value) {
    // The range is not checked; any int is stored as given.
    return create(value);
  }

  /**
   * Creates an unsigned byte value for nullable values.
   */
  public static UnsignedByte ofNullable(Integer value) {
    return value == null ? null : create(NullableInt.getValue(value));
  }

  /**
   * Gets the value possibly <code>null</code>.
   * 
   * @see UnsignedByte#getValue
   */
  public static Integer toNullable(Object/*any*/ cell) {
    return cell == null ? null : NullableInt.withValue(unwrap(cell));
  }

  @Override
  public String toString() {
    return SchemaFormat.formatInt(getValue());
  }

  /**
   * Gets the value out of the cell.
   * 
   * @see UnsignedByte#getValue
   */
  public static int unwrap(Object/*any*/ cell) {
    if (!(cell instanceof UnsignedByte)) {
      // The error names "int" as the target type.
      throw CastException.cannotCast(cell, "int");
    }
    return ((UnsignedByte) cell).getValue();
  }

  private static UnsignedByte create(int value) {
    UnsignedByte cell = new UnsignedByte();
    cell.value_ = value;
    return cell;
  }

  public static int toInt(byte x) {
    // Masking turns a signed byte into 0..255, for example (byte) -1 becomes 255.
    return x & 0xFF;
  }
  
  @Override
  public int getTypeCode() {
    return 13;
  }

 }
