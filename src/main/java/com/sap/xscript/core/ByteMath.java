package com.sap.xscript.core;

/**
 * Provides useful mathematical functions on {@code byte} values.
 */
public abstract class ByteMath {

  /**
   * Returns the absolute value of {@code value}. If {@code value == -128} then a OverflowException is thrown.
   *
   * @param value The byte you want to make absolute.
   * @return The absolute value of the byte.
   */
  public static byte abs(byte value) {
    if (value < 0) {
      // Negation happens in int, so -(-128) is 128, which check rejects with an OverflowException;
      // every other negative value fits.
      return ByteOperator.check(-value);
    }
    return value;
  }

  /**
   * Returns the larger of the two byte values.
   *
   * @param x The first {@code byte} value.
   * @param y The second {@code byte} value.
   * @return The larger of the {@code byte} value.
   */
  public static byte max(byte x, byte y) {
    // On a tie, y is returned; for bytes, this can't be told apart from x.
    return x > y ? x : y;
  }

  /**
   * Returns the smaller of the two byte values.
   * 
   * @param x The first {@code byte} value.
   * @param y The second {@code byte} value.
   * @return The smaller of the {@code byte} values.
   */
  public static byte min(byte x, byte y) {
    return x < y ? x : y;
  }

  /**
   * Returns the sign of the byte value.
   *
   * @param value The {@code byte} value to retrieve signum from.
   * @return The signum value of the {@code byte}.
   */
  public static int sign(byte value) {
    // Returns exactly -1, 0 or 1, not a scaled difference.
    return (value < 0 ? -1 : (value == 0 ? 0 : 1));
  }

}
