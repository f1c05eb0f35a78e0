package com.sap.xscript.core;

/** Provides useful operators on {@code char} values.
 * 
 * This class provides operators that can be used for the {@code char} type.
 * 
 * @xexample compare
 * <div class="example"><div class="title">Compare two characters</div><div class="content">This example compares two letters to see if they are the same. As the second one is uppercase the letter 'd' is greater than the letter 'D' and a message is seen to be output
 * <pre class="codeexample">
 * var char lhs = 'd';
 * var char rhs = 'D';
 * 
 * var Integer result = charOperator.compare(lhs, rhs);
 * 
 * if(result == 0) {
 *  log.message(lhs.toString() + " equals " + rhs.toString());
 * }else if(result &lt; 0) {
 *  log.message(lhs.toString() + " is less than " + rhs.toString());
 * }else {
 *  log.message(lhs.toString() + " is greater than " + rhs.toString());
 * } </pre></div></div>
 * 
 */
public abstract class CharOperator {
  
  /**
   * Compare two characters. Compares two {@code char} values. Returns a value indicating the lexicographic relationship of the two values. 
   * If the two values are same, the value of 0 is returned. 
   * If the {@code lhs} {@code char} is smaller than the {@code rhs} {@code char}, a negative value is returned, while if {@code lhs} {@code char} is larger
   * than the {@code rhs} {@code char} a positive value is returned.
   * 
   * @param lhs The left hand side {@code char}.
   * @param rhs The right hand side {@code char}.
   * @return The result of the comparing 2 {@code chars}, if the same, 0. If {@code lhs} {@code chars} is lesser than {@code rhs}, negative, if greater, positive.
   */
  public static int compare(char lhs, char rhs) {
    // The difference of two chars fits in int without overflow, and its sign gives the order: 'd'
    // - 'D' = 32. The magnitude is not limited to -1, 0 or 1.
    return (lhs - rhs);
  }
  
  /**
   * Returns a value determining whether two chars are equal.
   * 
   * @param lhs The left hand side {@code char}.
   * @param rhs The right hand side {@code char}.
   * @return true if the two chars are equal, otherwise false.
   */
  public static boolean equal(char lhs, char rhs) {
    return lhs == rhs;
  }
  
  /**
   * Returns a value determining whether a {@code lhs char} is greater or equal to the {@code rhs char}.
   * 
   * @param lhs The left hand side {@code char}.
   * @param rhs The right hand side {@code char}.
   * @return true if the left hand side char is greater or equal to the right hand side character, otherwise false.
   */
  public static boolean greaterEqual(char lhs, char rhs) {
    // Compares UTF-16 code unit values, so uppercase letters sort before lowercase.
    return lhs >= rhs;
  }
  
  /**
   * Returns a value determining whether a {@code lhs char} is greater than to the {@code rhs char}.
   * 
   * @param lhs The left hand side {@code char}.
   * @param rhs The right hand side {@code char}.
   * @return true if the left hand side char is greater than the right hand side character, otherwise false.
   */
  public static boolean greaterThan(char lhs, char rhs) {
    return lhs > rhs;
  }
  
  /**
   * Returns a value determining whether a {@code lhs char} is lower or equal to the {@code rhs char}.
   * 
   * @param lhs The left hand side {@code char}.
   * @param rhs The right hand side {@code char}.
   * @return true if the left hand side char is lesser or equal to the right hand side character, otherwise false.
   */
  public static boolean lessEqual(char lhs, char rhs) {
    return lhs <= rhs;
  }
  
  /**
   * Returns a value determining whether a {@code lhs char} is lower to the {@code rhs char}.
   * 
   * @param lhs The left hand side {@code char}.
   * @param rhs The right hand side {@code char}.
   * @return true if the left hand side char is lesser than the right hand side character, otherwise false.
   */
  public static boolean lessThan(char lhs, char rhs) {
    return lhs < rhs;
  }
  
  /**
   * Returns a value determining whether the {@code lhs char} does not equal the {@code rhs char}.
   * 
   * @param lhs The left hand side {@code char}.
   * @param rhs The right hand side {@code char}.
   * @return true if the left hand side char does not match the right hand side character, otherwise false.
   */
  public static boolean notEqual(char lhs, char rhs) {
    return lhs != rhs;
  }
  
}
