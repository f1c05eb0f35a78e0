package com.sap.smp.client.supportability.e2e.guid;

/**
 * A 128-bit GUID.
 */
public interface IGuid {

  /**
   * @return The 16 bytes of the GUID.
   */
  byte[] getBytes();

  /**
   * @return The GUID as text with dashes, like 12345678-90ab-cde1-2345-67890abcdef0.
   */
  String getHex();

  /**
   * @return The GUID as 32 hex digits without dashes.
   */
  String toHexBinary();
}
