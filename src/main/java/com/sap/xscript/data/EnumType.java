/*
 * Describes an enum data type: its names, its members (held both in a map by name and in a list),
 * whether it is a flags enum, its annotations and several status flags. Members are resolved by
 * name through findMember and getMember, or by number through the with methods, all of which scan
 * the member list. For a flags enum, a number with no exact member becomes a new EnumValue named
 * by LongFunction.toString of that number. Other enums give null or throw UndefinedException.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.LongFunction;
import com.sap.xscript.core.NullableByte;
import com.sap.xscript.core.NullableInt;
import com.sap.xscript.core.NullableLong;
import com.sap.xscript.core.NullableShort;
import com.sap.xscript.core.NumberParser;
import com.sap.xscript.core.SchemaFormat;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UndefinedException;

public class EnumType extends DataType {

  /**
   * Placeholder type with an empty member map and list, not a flags enum, derived from
   * DataType.unknown.
   */
  public static final EnumType undefined;

  static {
    undefined = newEnumType("undefined",
      EnumValueMap.empty, EnumValueList.empty, false, "undefined",
      DataType.unknown);
  }

  /**
   * Sets every descriptive property through its setter; the derived-from type is stored as the
   * base type via setDerivedFrom.
   */
  private static EnumType newEnumType(String localName,
      EnumValueMap memberMap, EnumValueList memberList, boolean isFlags,
      String qualifiedName, DataType derivedFrom) {
    EnumType ret = new EnumType();

    ret.setLocalName(localName);
    ret.setMemberMap(memberMap);
    ret.setMemberList(memberList);
    ret.setFlags(isFlags);
    ret.setQualifiedName(qualifiedName);
    ret.setDerivedFrom(derivedFrom);

    return ret;
  }

  private boolean canBeRemoved_ = false;

  private boolean isRemoved_ = false;

  private String localName_ = "";

  private String qualifiedName_ = "";

  /**
   * Null until set, and getMemberMap and getMemberList pass both through CheckProperty.isDefined,
   * so a type built with the no-argument constructor needs both assigned before any lookup.
   */
  private EnumValueMap memberMap_;

  private EnumValueList memberList_;

  /**
   * Each instance gets its own fresh annotation list and map.
   */
  private AnnotationList annotationList_ = new AnnotationList();

  private AnnotationMap annotationMap_ = new AnnotationMap();

  private boolean isExtension_ = false;

  private boolean isInferred_ = false;

  private boolean isFlags_ = false;

  public EnumType() {
  }

  /**
   * Looks the key up by name first. Failing that, a flags enum splits a comma-separated key,
   * resolves each part recursively and ORs their numbers, and one unknown part makes the whole
   * result null. A key that parses as a long is instead resolved by number. Example: with flags
   * members A=1 and B=4, the key 'A,B' combines to 5, and with no member equal to 5 a new
   * EnumValue for 5 is returned. '1,4' also yields 5 because each part takes the numeric path.
   */
  public EnumValue findMember(String key) {
    EnumValue ret = getMemberMap().get(key);
    if (ret == null) {
      if (isFlags() && StringFunction.indexOf(key, ",") != -1) {
        long combined = 0L;
        StringList elements = StringList.split(key, ",");
        int n = elements.length();
        for (int i = 0; i < n; ++i) {
          EnumValue element = findMember(elements.get(i));
          if (element == null) return null;
          combined |= element.longValue();
        }
        return withNumberOrNull(combined);
      } else if (NumberParser.isLong(key)) {
        return withNumberOrNull(SchemaFormat.toLong(key));
      }
      return null;
    }
    return ret;
  }

  public AnnotationList getAnnotationList() { return annotationList_; }

  public AnnotationMap getAnnotationMap() { return annotationMap_; }

  public boolean getCanBeRemoved() { return canBeRemoved_; }

  /**
   * Derived-from and base type are the same value: setDerivedFrom writes through set_base and this
   * getter reads getBaseType.
   */
  public DataType getDerivedFrom() {
    return getBaseType();
  }

  public String getLocalName() { return localName_; }

  /**
   * Throwing counterpart of findMember; the message names the key and the qualified type name.
   */
  public EnumValue getMember(String key) {
    EnumValue ret = findMember(key);
    if (ret == null) {
      throw UndefinedException.withMessage(CharBuffer.join5(
        "No member with name '", key, "' was found in enum type '",
        getQualifiedName(), "'."));
    }
    return ret;
  }

  public EnumValueList getMemberList() {
    return CheckProperty.isDefined(this, "EnumType.memberList",
      memberList_);
  }

  public EnumValueMap getMemberMap() {
    return CheckProperty.isDefined(this, "EnumType.memberMap",
      memberMap_);
  }

  public String getName() {
    return getQualifiedName();
  }

  public String getQualifiedName() { return qualifiedName_; }

  /**
   * Fixed type code returned by every enum type.
   */
  public int getCode() {
    return 17;
  }

  public boolean isDerived() {
    return true;
  }

  public boolean isExtension() { return isExtension_; }

  public boolean isFlags() { return isFlags_; }

  public boolean isInferred() { return isInferred_; }

  public boolean isRemoved() { return isRemoved_; }

  public void setCanBeRemoved(boolean value) { canBeRemoved_ = value; }

  public void setDerivedFrom(DataType value) {
    set_base(value);
  }

  public void setExtension(boolean value) { isExtension_ = value; }

  public void setFlags(boolean value) { isFlags_ = value; }

  public void setInferred(boolean value) { isInferred_ = value; }

  public void setLocalName(String value) { localName_ = value; }

  public void setMemberList(EnumValueList value) { memberList_ = value; }

  public void setMemberMap(EnumValueMap value) { memberMap_ = value; }

  public void setQualifiedName(String value) { qualifiedName_ = value; }

  public void setRemoved(boolean value) { isRemoved_ = value; }

  @Override
  public String toString() {
    AnyMap map = new AnyMap();
    map.set("@type", StringValue.of("EnumType"));
    map.set("name", StringValue.of(getQualifiedName()));
    return map.toString();
  }

  public EnumValue withByte(byte number) {
    return withNumberOrThrow(number);
  }

  public EnumValue withInt(int number) {
    return withNumberOrThrow(number);
  }

  public EnumValue withLong(long number) {
    return withNumberOrThrow(number);
  }

  /**
   * A null number returns null instead of throwing; a non-null one goes through withNumberOrThrow
   * like withByte.
   */
  public EnumValue withNullableByte(Byte number) {
    return number == null ? null
      : withNumberOrThrow(NullableByte.getValue(number));
  }

  public EnumValue withNullableInt(Integer number) {
    return number == null ? null
      : withNumberOrThrow(NullableInt.getValue(number));
  }

  public EnumValue withNullableLong(Long number) {
    return number == null ? null
      : withNumberOrThrow(NullableLong.getValue(number));
  }

  public EnumValue withNullableShort(Short number) {
    return number == null ? null
      : withNumberOrThrow(NullableShort.getValue(number));
  }

  /**
   * Returns the first member in list order whose long value matches, so with duplicate values the
   * earlier member wins. With no match a non-flags enum gives null, and a flags enum gets a new,
   * uncached EnumValue on each call.
   */
  private EnumValue withNumberOrNull(long number) {
    EnumValueList list = getMemberList();
    int n = list.length();
    for (int i = 0; i < n; ++i) {
      EnumValue item = list.get(i);
      if (item.longValue() == number) return item;
    }
    if (!isFlags()) return null;
    return new EnumValue(number, LongFunction.toString(number), this);
  }

  /**
   * Same scan as withNumberOrNull, but a non-flags enum with no matching member throws
   * UndefinedException naming the number and the type.
   */
  private EnumValue withNumberOrThrow(long number) {
    EnumValueList list = getMemberList();
    int n = list.length();
    for (int i = 0; i < n; ++i) {
      EnumValue item = list.get(i);
      if (item.longValue() == number) return item;
    }
    if (!isFlags()) {
      throw UndefinedException.withMessage(CharBuffer.join4(
        CharBuffer.join2("No member with value '", LongFunction.toString(number)),
        "' was found in enum type '", getQualifiedName(),
        "'."));
    }
    return new EnumValue(number, LongFunction.toString(number), this);
  }

  public EnumValue withShort(short number) {
    return withNumberOrThrow(number);
  }

  /**
   * Null gives null; otherwise the unsigned byte's value is passed to withNumberOrThrow and
   * matched like the other with methods.
   */
  public EnumValue withUnsignedByte(UnsignedByte number) {
    return number == null ? null
      : withNumberOrThrow(number.getValue());
  }

}
