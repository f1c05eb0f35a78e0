package com.sap.xscript.data;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.NullableInt;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.SchemaFormat;

/**
 * Represents an unsigned short value, held as an <code>int</code>.
 */
public class UnsignedShort extends DataValue {

  /**
   * The <code>0</code> instance.
   */
  public static final UnsignedShort zero = of(0);

  private int value_ = 0;

  private UnsignedShort() {}

  /**
   * The compareTo() comparator for UnsignedShort.
   */
  public static int compare(UnsignedShort a, UnsignedShort b) {
    int x = a.getValue();
    int y = b.getValue();
    // Compares the held ints directly; no unsigned conversion is done here.
    return x == y ? 0 : ( x < y ? -1 : 1);
  }

  /**
   * The equal operation for UnsignedShort.
   * 
   * <p>Checks if the two values are equal. If both are <code>null</code>, they are still
   * defined to be equal.
   */
  public static boolean equal(UnsignedShort a, UnsignedShort b) {
    if (a == null || b == null) {
      return (a == null) == (b == null);
    } else {
      return a.getValue() == b.getValue();
    }
  }

  @Override
  public boolean equals(Object/*any*/ a) {
    return a instanceof UnsignedShort && unwrap(a) == getValue();
  }

  @Override
  public DataType getDataType() {
    return BasicType.UNSIGNED_SHORT;
  }

  /**
   * Gets the value.
   */
  public int getValue() {
    return value_;
  }

  @Override
  public int hashCode() {
    return PearsonHashing.hashString(toString());
  }

  /**
   * Creates an unsigned short value for valid values.
   */
  public static UnsignedShort of(int value) {
    // The range is not checked; values outside 0..65535 are stored as given.
    return create(value);
  }

  /**
   * Creates an unsigned short value for nullable values.
   */
  public static UnsignedShort ofNullable(Integer value) {
    return value == null ? null : create(NullableInt.getValue(value));
  }

  /**
   * Gets the value possibly <code>null</code>.
   * 
   * @see UnsignedShort#getValue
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
   * @see UnsignedShort#getValue
   */
  public static int unwrap(Object/*any*/ cell) {
    if (!(cell instanceof UnsignedShort)) {
      throw CastException.cannotCast(cell, "unsignedShort");
    }
    return ((UnsignedShort) cell).getValue();
  }

  private static UnsignedShort create(int value) {
    UnsignedShort cell = new UnsignedShort();
    cell.value_ = value;
    return cell;
  }

  public static int toInt(short x) {
    // Masking turns a signed short into 0..65535, for example (short) -1 becomes 65535.
    return x & 0xFFFF;
  }
  
  @Override
  public int getTypeCode() {
    return 14;
  }

 }
