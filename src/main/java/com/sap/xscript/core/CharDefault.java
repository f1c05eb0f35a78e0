package com.sap.xscript.core;

/** Utility functions to provide default values for a missing (=null) optional value.
 * 
 * The member functions of this class can be used to provide a default value to variables of optional type if they are null.
 * 
 */
public abstract class CharDefault {
      
  /**
   * Returns the nullable {@code boolean} value, or the secondary value if it does not exist.
   *
   * @param primary The nullable {@code boolean} value.
   * @param secondary The {@code boolean} value.
   * @return The primary value if it exists, or the secondary value if the primary does not exist.
   */
  public static boolean ifNull(Boolean primary, boolean secondary) {
    // A null primary yields secondary without unboxing.
    if (primary == null) {
      return secondary;
    }
    // Despite the class name, this operates on Boolean values.
    return NullableBoolean.getValue(primary);
  }
    
}
