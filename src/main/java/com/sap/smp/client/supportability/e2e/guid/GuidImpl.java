package com.sap.smp.client.supportability.e2e.guid;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * GUID backed by a {@link UUID}.
 */
class GuidImpl implements IGuid {
  UUID myID;

  public GuidImpl(String aGuidString) {
    this.myID = UUID.fromString(aGuidString);
  }

  /**
   * The first 8 bytes become the most significant half and the next 8 the least significant half,
   * both read big-endian, so getBytes returns the same 16 bytes.
   */
  public GuidImpl(byte[] aStartHigh16bytes) {
    ByteBuffer buffer = ByteBuffer.wrap(aStartHigh16bytes);
    long high2BytesToLong = buffer.getLong();
    long low2BytesToLong = buffer.getLong();
    this.myID = new UUID(high2BytesToLong, low2BytesToLong);
  }

  /**
   * Generates a random UUID based GUID.
   */
  public GuidImpl() {
    this.myID = UUID.randomUUID();
  }

  /**
   * @return 16 byte array long.
   */
  public byte[] getBytes() {
    // Long.SIZE / Byte.SIZE * 2 = 64 / 8 * 2 = 16 bytes, room for both halves of the UUID.
    ByteBuffer buffer = ByteBuffer.wrap(new byte[Long.SIZE / Byte.SIZE * 2]);
    buffer.putLong(this.myID.getMostSignificantBits());
    buffer.putLong(this.myID.getLeastSignificantBits());
    return buffer.array();
  }

  /**
   * @return String like 12345678-90ab-cde1-2345-67890abcdef
   */
  public String getHex() {
    return this.myID.toString();
  }

  /**
   * @return Returns the hex string without dashes, like 1234567890abcde12345...
   */
  public String toHexBinary() {
    String helper = this.myID.toString();
    // Gives 32 lowercase hex digits, for example 12345678-90ab-... becomes 1234567890ab...
    helper = helper.replaceAll("-", "");
    return helper;
  }

  /**
   * @return true if the aObject has the same GUID-Value.
   */
  @Override
  public boolean equals(Object aObject) {
    boolean result = false;
    // Requires the exact same class, so a subclass instance never compares equal even when its
    // bits match.
    if (aObject != null && aObject.getClass() == this.getClass()) {
      UUID gid = ((GuidImpl) aObject).getID();
      result =
          gid.getLeastSignificantBits() == this.myID.getLeastSignificantBits()
              && gid.getMostSignificantBits() == this.myID.getMostSignificantBits();
    }
    return result;
  }

  /**
   * @return UUID.
   */
  private UUID getID() {
    return this.myID;
  }

  @Override
  public int hashCode() {
    // A constant keeps hashCode consistent with equals, but every instance lands in the same hash
    // bucket.
    return 42; // any arbitrary constant will do
  }

}
