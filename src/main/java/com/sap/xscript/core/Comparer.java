package com.sap.xscript.core;

/**
 * A {@code Comparer} instance is used to compare two values of a specific type object.
 * The result of a comparison is negative if the first is less than the second, it is equal to zero if the two values are identical,
 * and it is positive if the first is greater than the second.
 * 
 */
public abstract class Comparer {
  
  /**
   * A comparer instance which is used to compare values of undefined type.
   */
  public static final Comparer undefined = new UndefinedComparer();
  
  /**
   * Compare the two values.
   * 
   * By convention, <code>v1</code> and <code>v2</code> have the type that is used for comparison, but the types of these parameters
   * are given as {@code Object}. Hence, if the type of these parameters is not {@code undefined}, the parameters must be cast to the required type
   * before an actual value comparison can be performed.
   * 
   * @param v1 A value of the type that is used to instantiate this class.
   * @param v2 A value of the type that is used to instantiate this class.
   * @return An integer that is greater than zero if <code>v1 > v2</code>, zero if <code>v1 = v2</code>, and an integer that is smaller than zero if <code>v1 < v2</code>. 
   */
  public abstract int compare(Object v1, Object v2);
  
}
