package com.sap.xscript.core;

/**
 * Utility functions to provide default values for a missing (=null) optional value.
 * 
 * The member functions of this class can be used to provide a default value to variables of optional type if they are null.
 */
public abstract class ByteDefault {

  /**
   * Returns the nullable {@code byte} value, or the secondary value if it does not exist.
   * 
   * @param primary The nullable {@code byte} value.
   * @param secondary The {@code byte} value.
   * @return The primary value if it exists, or the secondary value if the primary does not exist.
   */
  public static byte ifNull(Byte primary, byte secondary) {
    // A null primary returns secondary without unboxing.
    if (primary == null) {
      return secondary;
    }
    return NullableByte.getValue(primary);
  }

  /**
   * Returns the {@code byte} value of the nullable {@code byte} value, or 0 if it does not exist.
   * 
   * @param value The nullable {@code byte} value.
   * @return The byte value or 0.
   */
  public static byte zeroIfNull(Byte value) {
    // Delegates with a 0 fallback, so a null input returns 0.
    return ByteDefault.ifNull(value, ((byte)0));
  }

}
