/*
 * Packs an int id and a short offset into one long key as id * 0x10000 + offset, and splits it
 * back with part1 and part2. The two static properties describe those parts as the int column
 * "systemKey1" and the short column "systemKey2".
 */
package com.sap.xscript.data;

abstract class SystemKey {
  public static final PropertyInfo part1Property;
  public static final PropertyInfo part2Property;
  static {
    part1Property = create("systemKey1", "\"systemKey1\"", BasicType.INT);
    part2Property = create("systemKey2", "\"systemKey2\"", BasicType.SHORT);
  }

  private static PropertyInfo create(String name, String column, DataType type) {
    PropertyInfo prop = new PropertyInfo();
    prop.setName(name);
    prop.setColumn(column);
    prop.setType(type);
    return prop;
  }

  public static int part1(long systemKey) {
    return (int) (systemKey / 0x10000L);
  }

  public static short part2(long systemKey) {
    return (short) (systemKey % 0x10000L);
  }

  /**
   * Widens id to long before multiplying, so the shift cannot overflow int. For example, build(3,
   * 5) = 3 * 65536 + 5 = 196613, and part1 then gives 3 and part2 gives 5.
   */
  public static long build(int id, short offset) {
    long systemKey;
    systemKey = id;
    systemKey *= 0x10000L;
    systemKey += offset;
    return systemKey;
  }
}
