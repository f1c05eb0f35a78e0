package com.sap.xscript.data;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UsageException;

/**
 * Represents the static type <code>type.string</code>.
 */
public class StringValue extends DataValue {

  /**
   * The <code>""</code> instance.
   */
  public static final StringValue empty = of("");

  /**
   * Never null: of() rejects null and the private constructor leaves this default, so getValue()
   * and toString() always return a string.
   */
  private String value_ = "";

  /**
   * Private so every instance goes through of() or ofNullable(), which decide how null is handled.
   */
  private StringValue() {}

  /**
   * The compareTo() comparator for String.
   */
  public static int compare(StringValue a, StringValue b) {
    // Both arguments must be non-null; unlike equal(), there is no null handling here.
    return StringFunction.compareTo(a.getValue(), b.getValue());
  }

  /**
   * The equal operation for String.
   * 
   * <p>Checks if the two values are equal. If both are <code>null</code>, they are still
   * defined to be equal.
   */
  public static boolean equal(StringValue a, StringValue b) {
    if (a == null || b == null) {
      // True only when both are null; exactly one null gives false.
      return (a == null) == (b == null);
    } else {
      return StringOperator.equal(a.getValue(), b.getValue());
    }
  }

  @Override
  public boolean equals(Object/*any*/ a) {
    // Checked with instanceof first so unwrap() never throws here; any non-StringValue, including
    // null, yields false.
    return a instanceof StringValue && StringOperator.equal(unwrap(a), getValue());
  }

  @Override
  public DataType getDataType() {
    return BasicType.STRING;
  }

  /**
   * Gets the value out of the cell.
   * 
   * @see StringValue#getValue
   */
  public static String getString(Object/*any*/ cell) {
    return unwrap(cell);
  }

  /**
   * Gets the value.
   */
  public String getValue() {
    return value_;
  }

  @Override
  public int hashCode() {
    // Hashes the text itself, so two instances with the same string hash alike, keeping hashCode
    // consistent with equals.
    return PearsonHashing.hashString(toString());
  }

  /**
   * Creates a string value for valid values.
   */
  public static StringValue of(String value) {
    if (value == null) { 
      // Null is rejected rather than stored, so the value_ field stays non-null.
      throw UsageException.withMessage("Use StringValue.ofNullable, not StringValue.of, with null values.");
    }
    return create(value);
  }

  /**
   * Creates a string value for nullable values.
   */
  public static StringValue ofNullable(String value) {
    // A null input gives a null reference, not an instance holding null.
    return value == null ? null : create(NullableString.getValue(value));
  }

  /**
   * Gets the value possibly <code>null</code>.
   * 
   * @see StringValue#getValue
   */
  public static String toNullable(Object/*any*/ cell) {
    // Null passes through, but a non-null cell of another type still throws a CastException
    // through unwrap().
    return cell == null ? null : unwrap(cell);
  }

  @Override
  public String toString() {
    return getValue();
  }

  /**
   * Gets the value out of the cell.
   * 
   * @see StringValue#getValue
   */
  public static String unwrap(Object/*any*/ cell) {
    if (!(cell instanceof StringValue)) {
      // Any non-StringValue, null included, is refused rather than converted.
      throw CastException.cannotCast(cell,  "string");
    }
    return ((StringValue) cell).getValue();
  }

  private static StringValue create(String value) {
    StringValue cell = new StringValue();
    cell.value_ = value;
    return cell;
  }

  @Override
  public int getTypeCode() {
    return 1;
  }

}
