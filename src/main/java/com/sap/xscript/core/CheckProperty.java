package com.sap.xscript.core;

/** Support class to assert if property returns a defined values. 
 * 
 * This class does the checks on properties, returning the property if it is not {@code null}, or an exception if it is null.
 * @xcategory FinalType
 * @xschema schema
 */
public abstract class CheckProperty {
  
  /**
   * Assert that the property is defined. Otherwise, throws a UndefinedException.
   * @param object The object that is isDefined. Can be {@code null}.
   * @param name The name of property to be used to generate an error message.
   * @param value The property value.
   * @return The property value.
   */
  public static <T> T isDefined(Object object, String name, T value) {
    if (value == null) {
      // With an object, the message is its runtime class name plus the part of name after the last
      // dot, for example "pkg.ConditionVariable.mutex". Without an object, name is used whole.
      throw UndefinedException.withMessage(object != null ? object.getClass().getName() + "." + StringFunction.afterLast(name, ".") : name);
    }
    return value;
  }

}
