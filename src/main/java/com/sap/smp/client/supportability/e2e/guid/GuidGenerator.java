package com.sap.smp.client.supportability.e2e.guid;

/**
 * Entry class for generating GUIDs.
 */
public class GuidGenerator {


  /**
   * Generates a GUID based on a String, which is hex encoded. Example input: 12345678-90AB-CDE1-2345-67890ABCDEF Example
   * input: 12345678-90ab-cde1-2345-67890abcdef
   *
   * @param aGuid String including the Guid.
   * @return Returns a 128 bit GUID based upon the provided string.
   */
  public IGuid generate128bitGuidFromString(String aGuid) {
    // UUID.fromString throws IllegalArgumentException when the text is not in the dashed
    // five-group form.
    return new GuidImpl(aGuid);
  }

  /**
   * Generates a 128-bit GUID based on a list of 16 Bytes.
   *
   * @param aGuid Array of 16 bytes, corresponding to a 128-bit GUID. Example input: ((byte) 0x12, (byte)
   *          0x34,...
   * @return Returns a 128-bit GUID based upon the provided bytes.
   */
  public IGuid generate128bitGuidFromBytes(byte[] aGuid) {
    // At least 16 bytes are needed; fewer causes a BufferUnderflowException, and any bytes after
    // the 16th are ignored.
    return new GuidImpl(aGuid);
  }

  /**
   * @return Returns a randomly generated 128-bit GUID.
   */
  public IGuid generate128bitRandomGuid() {
    // Uses UUID.randomUUID, so the value is a version 4 UUID from a cryptographically strong
    // generator.
    return new GuidImpl();
  }
}
