package com.sap.xscript.core;

/**
 * Provides useful operators on {@code byte} values.
 * 
 * This class provides operators that can be used for the byte type.
 * Operators perform 2-place mathematical functions on {@code byte} values of -128 up to 127.
 */
public abstract class ByteOperator {

  /**
   * Returns the sum of two {@code byte} values.
   * If the expected sum falls out of the range of 8-bit bytes an OverflowException is thrown.
   * 
   * @param lhs The {@code left-hand side} of the {@code byte}.
   * @param rhs The {@code right-hand side} of the {@code byte}.
   * @return The summed value of the two {@code byte} values.
   */
  public static byte add(byte lhs, byte rhs) {
    // Byte operands are promoted to int, so the true sum is computed and then range-checked: 100 +
    // 100 = 200 throws rather than wrapping to -56.
    return ByteOperator.check(lhs + rhs);
  }

  /**
   * This is the single narrowing point for all byte arithmetic here. It throws OverflowException
   * outside -128..127 instead of truncating.
   */
  static byte check(int value) {
    if (value < java.lang.Byte.MIN_VALUE || value > java.lang.Byte.MAX_VALUE) {
      throw new OverflowException();
    }
    return ((byte)value);
  }

  /**
   * Performs a divide operation on two bytes and returns the result.
   * If the {@code rhs} is 0 an exception is thrown.
   * 
   * @param lhs The {@code left-hand side} of the {@code byte}.
   * @param rhs The {@code right-hand side} of the {@code byte}.
   * @return The byte value after performing the division operation.
   */
  public static byte divide(byte lhs, byte rhs) {
    // A zero divisor is rejected before the int division would throw ArithmeticException; it gets
    // InfinityException instead.
    if (rhs == 0) {
      throw new InfinityException();
    }
    // Needed for -128 / -1 = 128, the one quotient out of byte range.
    return ByteOperator.check(lhs / rhs);
  }

  /**
   * Performs a multiplication operation on two bytes and returns the result.
   * 
   * @param lhs The {@code left-hand side} of the {@code byte}.
   * @param rhs The {@code right-hand side} of the {@code byte}.
   * @return The byte value after performing the multiplication operation.
   */
  public static byte multiply(byte lhs, byte rhs) {
    // The int product of bytes fits in int, so check sees the exact value: 16 * 8 = 128 throws.
    return ByteOperator.check(lhs * rhs);
  }

  /**
   * Negates the input {@code byte} value.
   * 
   * @param value The {@code byte} value you want to negate.
   * @return The opposite sign value of the {@code byte} value.
   */
  public static byte negate(byte value) {
    // Only -128 overflows here.
    return ByteOperator.check(- value);
  }

  /**
   * Performs a remainder operation on {@code byte} values.
   * 
   * @param lhs The {@code left-hand side} of the {@code byte}.
   * @param rhs The {@code right-hand side} of the {@code byte}.
   * @return The byte value left over after a division operation.
   */
  public static byte remainder(byte lhs, byte rhs) {
    // A zero rhs is not guarded, so Java's int remainder throws ArithmeticException. A nonzero
    // remainder always fits in a byte.
    return ByteOperator.check(lhs % rhs);
  }

  /**
   * Performs a subtraction on two bytes and returns the result.
   * 
   * @param lhs The {@code left-hand side} of the {@code byte}.
   * @param rhs The {@code right-hand side} of the {@code byte}.
   * @return The byte value after performing the subtraction operation.
   */
  public static byte subtract(byte lhs, byte rhs) {
    return ByteOperator.check(lhs - rhs);
  }

  /**
   * Compare two bytes. Compares two {@code byte} values. Returns a value indicating the lexicographic relationship of the two values. 
   * If the two values are same, the value of 0 is returned. 
   * If the {@code lhs} {@code byte} is smaller than the {@code rhs} {@code byte}, a negative value is returned, while if {@code lhs} {@code byte} is larger
   * than the {@code rhs} {@code byte} a positive value is returned.
   * 
   * @param lhs The {@code left-hand side} of the {@code byte}.
   * @param rhs The {@code right-hand side} of the {@code byte}.
   * @return The resulting value of the comparison of two byte values.
   */
  public static int compare(byte lhs, byte rhs) {
    // Returns exactly -1, 0 or 1 rather than lhs - rhs.
    return (lhs < rhs ? -1 : (lhs == rhs ? 0 : 1));
  }

  /**
   * Returns a value determining whether two bytes are equal.
   * 
   * @param lhs The {@code left-hand side} of the {@code byte}.
   * @param rhs The {@code right-hand side} of the {@code byte}.
   * @return true if the two bytes equal, otherwise false.
   */
  public static boolean equal(byte lhs, byte rhs) {
    return lhs == rhs;
  }

  /**
   * Returns a value determining whether a {@code lhs byte} is greater or equal than the {@code rhs byte}.
   * 
   * @param lhs The {@code left-hand side} of the {@code byte}.
   * @param rhs The {@code right-hand side} of the {@code byte}.
   * @return true if the left hand side byte is greater or equal than the right hand side byte, otherwise false.
   */
  public static boolean greaterEqual(byte lhs, byte rhs) {
    return lhs >= rhs;
  }

  /**
   * Returns a value determining whether a {@code lhs byte} is greater than the {@code rhs byte}.
   * 
   * @param lhs The {@code left-hand side} of the {@code byte}.
   * @param rhs The {@code right-hand side} of the {@code byte}.
   * @return true if the left hand side byte is greater than the right hand side byte, otherwise false.
   */
  public static boolean greaterThan(byte lhs, byte rhs) {
    return lhs > rhs;
  }

  /**
   * Returns a value determining whether a {@code lhs byte} is lower or equal than the {@code rhs byte}.
   * 
   * @param lhs The {@code left-hand side} of the {@code byte}.
   * @param rhs The {@code right-hand side} of the {@code byte}.
   * @return true if the left hand side byte is lesser or equal than the right hand side byte, otherwise false.
   */
  public static boolean lessEqual(byte lhs, byte rhs) {
    return lhs <= rhs;
  }

  /**
   * Returns a value determining whether a {@code lhs byte} is lesser than the {@code rhs byte}.
   * 
   * @param lhs The {@code left-hand side} of the {@code byte}.
   * @param rhs The {@code right-hand side} of the {@code byte}.
   * @return true if the left hand side byte is lesser than the right hand side byte, otherwise false.
   */
  public static boolean lessThan(byte lhs, byte rhs) {
    return lhs < rhs;
  }

  /**
   * Returns a value determining whether the {@code lhs byte} is not equal to the {@code rhs byte}.
   * 
   * @param lhs The {@code left-hand side} of the {@code byte}.
   * @param rhs The {@code right-hand side} of the {@code byte}.
   * @return true if the left hand side byte not equals the right hand side byte, otherwise false.
   */
  public static boolean notEqual(byte lhs, byte rhs) {
    return lhs != rhs;
  }

}
