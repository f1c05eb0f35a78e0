/*
 * Describes one property of a structured type, and reads or writes that property's value inside a
 * StructureBase. Schema metadata lives in plain fields, each set one at a time after the
 * no-argument constructor. That metadata covers name, owning type, data type, key, nullability,
 * lengths, precision, scale, delete action and referential constraints. The typed getters and
 * setters convert between Java values and DataValue wrappers. They pass this object as the key to
 * the base's getRequiredValue, getDataValue and setDataValue, so one PropertyInfo serves every
 * instance of its type. The type checks, list helpers and classifiers all go through getType, so
 * setType must be called before them.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UsageException;

import java.math.BigDecimal;
import java.math.BigInteger;

public class PropertyInfo extends PropertyPath
{
  /**
   * Codes for onDeleteAction_. That field starts at 0, which matches none of these four codes,
   * until setOnDeleteAction is called.
   */
  static final public int ON_DELETE_CASCADE = 1;
  static final public int ON_DELETE_NO_CASCADE = 2;
  static final public int ON_DELETE_SET_DEFAULT = 3;
  static final public int ON_DELETE_SET_NULL = 4;
  /**
   * Only a null column_ makes isPersistent false; any set column, including one assigned later,
   * makes the property persistent.
   */
  private String column_;
  private CustomPath customPath_;
  private EntitySet offlineLinks_;
  private String partnerPath_;
  private DataType type_;

  private boolean canBeRemoved_ = false;
  private boolean isRemoved_ = false;
  private int id_ = 0;
  private String name_ = "";
  /**
   * Appears in getQualifiedName and in the entity and structure error messages. It stays the
   * literal UNKNOWN until setOwningType runs, so an unset owner shows as UNKNOWN/name.
   */
  private String owningType_ = "UNKNOWN";
  private AnnotationList annotationList_ = new AnnotationList();
  private AnnotationMap annotationMap_ = new AnnotationMap();
  private boolean isKey_ = false;
  private boolean isExtension_ = false;
  private boolean isOptimistic_ = false;
  /**
   * Unicode and nullable both default to true, unlike the other flags, which default to false.
   */
  private boolean isUnicode_ = true;
  private int minLength_ = 0;
  private int maxLength_ = 0;
  private int precision_ = 0;
  private int scale_ = 0;
  private int srid_ = 0;
  private DataValue defaultValue_ = null;
  private boolean isNullable_ = true;
  private boolean readOnly_ = false;
  private boolean containsTarget_ = false;
  private int onDeleteAction_ = 0;
  /**
   * Starts as the shared StringMap.empty instance and is replaced only through
   * setReferentialConstraints.
   */
  private StringMap referentialConstraints_ = StringMap.empty;

  /**
   * Rejects a null argument for the non-nullable setters, and names the matching nullable setter
   * in the message. The method name is split after three characters and the word Nullable is
   * inserted at the split. For setString, the prefix is set and the suffix is String, so the
   * message points to setNullableString.
   */
  private void checkNotNull(Object value, String methodName)
  {
    if (value == null)
    {
      String prefix = StringFunction.slice(methodName, 0, 3);
      String suffix = StringFunction.slice(methodName, 3);

      // The three-character split only makes sense for names starting with set or Set, so any
      // other prefix fails the assertion before the exception is built.
      boolean casePredicate = StringOperator.equal(prefix, "set") || StringOperator.equal(prefix, "Set");

      Assert.isTrue(casePredicate,
              "/data/home/builduser/xMDP/workspace/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/data/Property_set.xs:443:9");

      throw UsageException.withMessage(CharBuffer.join5("The ''", methodName,
              "' method does not accept null values; use ''", CharBuffer.join3(prefix, "Nullable", suffix),
              "' to set values which might be null."));
    }
  }

  public Annotation getAnnotation(String name)
  {
    return getAnnotationMap().getRequiredForCaller(name, this);
  }

  public AnnotationList getAnnotationList()
  {
    return annotationList_;
  }

  public AnnotationMap getAnnotationMap()
  {
    return annotationMap_;
  }

  /**
   * Reads the list already stored in base, or else creates an empty list typed with this
   * property's type. It stores that new list in base before returning it. Later calls then get the
   * same list back, so items the caller adds to it are held by base.
   */
  public DataValueList getBasicList(StructureBase base)
  {
    if (base.hasDataValue(this))
      return Any_as_data_DataValueList.cast(base.getRequiredValue(this));
    else
    {
      DataValueList list = new DataValueList().withType(getType());
      base.setDataValue(this, list);

      return list;
    }
  }

  /**
   * Each non-nullable getter reads through base.getRequiredValue and unwraps to a Java value. The
   * getNullable counterparts read through getDataValue instead and may return null.
   */
  public byte[] getBinary(StructureBase base)
  {
    DataValue value = base.getRequiredValue(this);
    return BinaryValue.unwrap(value);
  }

  public boolean getBoolean(StructureBase base)
  {
    DataValue value = base.getRequiredValue(this);
    return BooleanValue.unwrap(value);
  }

  public byte getByte(StructureBase base)
  {
    DataValue value = base.getRequiredValue(this);
    return ByteValue.unwrap(value);
  }

  public boolean getCanBeRemoved()
  {
    return canBeRemoved_;
  }

  public String getColumn()
  {
    return column_;
  }

  public ComplexValue getComplex(StructureBase base)
  {
    return Any_as_data_ComplexValue.cast(base.getRequiredValue(this));
  }

  /**
   * Follows the same lazy create-and-store pattern as getBasicList, with a ComplexValueList typed
   * from getType.
   */
  public ComplexValueList getComplexList(StructureBase base)
  {
    if (base.hasDataValue(this))
      return Any_as_data_ComplexValueList.cast(base.getRequiredValue(this));
    else
    {
      ComplexValueList list = new ComplexValueList().withType(getType());
      base.setDataValue(this, list);

      return list;
    }
  }

  /**
   * Throws UsageException unless the declared type reports isComplex. The message quotes the
   * type's string form and the bare property name.
   */
  public ComplexType getComplexType()
  {
    DataType type = getType();

    if (!type.isComplex())
    {
      throw UsageException.withMessage(CharBuffer.join4(CharBuffer.join2("Type '", ObjectFunction.toString(type)),
              "' for property '", getName(), "' is not a complex type."));
    }

    return Any_as_data_ComplexType.cast(type);
  }

  public boolean getContainsTarget()
  {
    return containsTarget_;
  }

  public CustomPath getCustomPath()
  {
    return customPath_;
  }

  @Override
  public DataType getDataType()
  {
    return getType();
  }

  public BigDecimal getDecimal(StructureBase base)
  {
    DataValue value = base.getRequiredValue(this);
    return DecimalValue.unwrap(value);
  }

  public DataValue getDefaultValue()
  {
    return defaultValue_;
  }

  public double getDouble(StructureBase base)
  {
    DataValue value = base.getRequiredValue(this);
    return DoubleValue.unwrap(value);
  }

  public EntityValue getEntity(StructureBase base)
  {
    return Any_as_data_EntityValue.cast(base.getRequiredValue(this));
  }

  /**
   * Follows the same lazy create-and-store pattern as getBasicList, with an EntityValueList typed
   * from getType.
   */
  public EntityValueList getEntityList(StructureBase base)
  {
    if (base.hasDataValue(this))
      return Any_as_data_EntityValueList.cast(base.getRequiredValue(this));
    else
    {
      EntityValueList list = new EntityValueList().withType(getType());
      base.setDataValue(this, list);

      return list;
    }
  }

  /**
   * Throws UsageException unless the type is an entity type. The message names the property as
   * owner.name, for example Order.Items.
   */
  public EntityType getEntityType()
  {
    DataType type = getType();

    if (!type.isEntity())
    {
      throw UsageException.withMessage(CharBuffer.join6(CharBuffer.join2("Type '", ObjectFunction.toString(type)),
              "' for property '", getOwningType(), ".", getName(), "' is not an entity type."));
    }

    return Any_as_data_EntityType.cast(type);
  }

  public EnumValue getEnum(StructureBase base)
  {
    return Any_as_data_EnumValue.cast(base.getRequiredValue(this));
  }

  public EnumType getEnumType()
  {
    DataType type = getType();

    if (!type.isEnum())
    {
      throw UsageException.withMessage(CharBuffer.join4(CharBuffer.join2("Type '", ObjectFunction.toString(type)),
              "' for property '", getName(), "' is not an enum type."));
    }

    return Any_as_data_EnumType.cast(type);
  }

  /**
   * True only when both lengths are equal and not zero. With min 10 and max 10 the result is true.
   * With 0 and 0 it is false, and with 5 and 10 it is false.
   */
  public boolean getFixedLength()
  {
    int min = getMinLength();
    int max = getMaxLength();
    return (min == max) && (min != 0);
  }

  public float getFloat(StructureBase base)
  {
    DataValue value = base.getRequiredValue(this);
    return FloatValue.unwrap(value);
  }

  public GuidValue getGuid(StructureBase base)
  {
    return Any_as_data_GuidValue.cast(base.getRequiredValue(this));
  }

  public int getId()
  {
    return id_;
  }

  public int getInt(StructureBase base)
  {
    DataValue value = base.getRequiredValue(this);
    return IntValue.unwrap(value);
  }

  public BigInteger getInteger(StructureBase base)
  {
    DataValue value = base.getRequiredValue(this);
    return IntegerValue.unwrap(value);
  }

  /**
   * Requires the type to be a complex list, then returns that list's item type cast to
   * ComplexType.
   */
  public ComplexType getItemComplexType()
  {
    DataType type = getType();

    if (!type.isComplexList())
    {
      throw UsageException.withMessage(CharBuffer.join4(CharBuffer.join2("Type '", ObjectFunction.toString(type)),
              "' for property '", getName(), "' does not have an item complex type."));
    }

    return Any_as_data_ComplexType.cast(type.getItemType());
  }

  /**
   * Requires the type to be an entity list, then returns its item type cast to EntityType. The
   * error message includes the owning type.
   */
  public EntityType getItemEntityType()
  {
    DataType type = getType();

    if (!type.isEntityList())
    {
      throw UsageException.withMessage(CharBuffer.join6(CharBuffer.join2("Type '", ObjectFunction.toString(type)),
              "' for property '", getOwningType(), ".", getName(), "' does not have an item entity type."));
    }

    return Any_as_data_EntityType.cast(type.getItemType());
  }

  public long getLong(StructureBase base)
  {
    DataValue value = base.getRequiredValue(this);
    return LongValue.unwrap(value);
  }

  public int getMaxLength()
  {
    return maxLength_;
  }

  public int getMinLength()
  {
    return minLength_;
  }

  public String getName()
  {
    return name_;
  }

  public byte[] getNullableBinary(StructureBase base)
  {
    DataValue value = base.getDataValue(this);
    return BinaryValue.toNullable(value);
  }

  public Boolean getNullableBoolean(StructureBase base)
  {
    DataValue value = base.getDataValue(this);
    return BooleanValue.toNullable(value);
  }

  public Byte getNullableByte(StructureBase base)
  {
    DataValue value = base.getDataValue(this);
    return ByteValue.toNullable(value);
  }

  /**
   * Checks for null before casting, so a missing value yields null rather than going to the cast
   * helper.
   */
  public ComplexValue getNullableComplex(StructureBase base)
  {
    DataValue value = base.getDataValue(this);
    if (value == null)
      return null;
    else
      return Any_as_data_ComplexValue.cast(value);
  }

  public BigDecimal getNullableDecimal(StructureBase base)
  {
    DataValue value = base.getDataValue(this);
    return DecimalValue.toNullable(value);
  }

  public Double getNullableDouble(StructureBase base)
  {
    DataValue value = base.getDataValue(this);
    return DoubleValue.toNullable(value);
  }

  public EntityValue getNullableEntity(StructureBase base)
  {
    DataValue value = base.getDataValue(this);
    if (value == null)
      return null;
    else
      return Any_as_data_EntityValue.cast(value);
  }

  /**
   * Unlike getNullableComplex, this passes the value straight to an asNullable cast helper without
   * an explicit null check.
   */
  public EnumValue getNullableEnum(StructureBase base)
  {
    DataValue value = base.getDataValue(this);
    return Any_asNullable_data_EnumValue.cast(value);
  }

  public Float getNullableFloat(StructureBase base)
  {
    DataValue value = base.getDataValue(this);
    return FloatValue.toNullable(value);
  }

  public GuidValue getNullableGuid(StructureBase base)
  {
    DataValue value = base.getDataValue(this);
    return Any_asNullable_data_GuidValue.cast(value);
  }

  public Integer getNullableInt(StructureBase base)
  {
    DataValue value = base.getDataValue(this);
    return IntValue.toNullable(value);
  }

  public BigInteger getNullableInteger(StructureBase base)
  {
    DataValue value = base.getDataValue(this);
    return IntegerValue.toNullable(value);
  }

  public Long getNullableLong(StructureBase base)
  {
    DataValue value = base.getDataValue(this);
    return LongValue.toNullable(value);
  }

  public Short getNullableShort(StructureBase base)
  {
    DataValue value = base.getDataValue(this);
    return ShortValue.toNullable(value);
  }

  public String getNullableString(StructureBase base)
  {
    DataValue value = base.getDataValue(this);
    return StringValue.toNullable(value);
  }

  EntitySet getOfflineLinks()
  {
    return offlineLinks_;
  }

  public int getOnDeleteAction()
  {
    return onDeleteAction_;
  }

  public DataValue getOptionalValue(StructureBase base)
  {
    return base.getOptionalValue(this);
  }

  public String getOwningType()
  {
    return owningType_;
  }

  public String getPartnerPath()
  {
    return partnerPath_;
  }

  public int getPrecision()
  {
    return precision_;
  }

  /**
   * Joins the owning type and name with a slash. For owner Customer and name Id, the result is
   * Customer/Id.
   */
  public String getQualifiedName()
  {
    return CharBuffer.join3(getOwningType(), "/", getName());
  }

  public boolean getReadOnly()
  {
    return readOnly_;
  }

  public StringMap getReferentialConstraints()
  {
    return referentialConstraints_;
  }

  public DataValue getRequiredValue(StructureBase base)
  {
    return base.getRequiredValue(this);
  }

  public int getScale()
  {
    return scale_;
  }

  public short getShort(StructureBase base)
  {
    DataValue value = base.getRequiredValue(this);
    return ShortValue.unwrap(value);
  }

  public int getSrid()
  {
    return srid_;
  }

  public StreamLink getStreamLink(StructureBase base)
  {
    return base.getStreamLink(this);
  }

  public String getString(StructureBase base)
  {
    DataValue value = base.getRequiredValue(this);
    return StringValue.unwrap(value);
  }

  /**
   * Accepts either a complex or an entity type, and rejects every other type with a
   * UsageException.
   */
  public StructureType getStructureType()
  {
    DataType type = getType();

    if (!type.isComplex() && !type.isEntity())
    {
      throw UsageException.withMessage(CharBuffer.join6(CharBuffer.join2("Type '", ObjectFunction.toString(type)),
              "' for property '", getOwningType(), ".", getName(), "' is not a structure type."));
    }

    return Any_as_data_StructureType.cast(type);
  }

  /**
   * Every type-dependent method here reaches type_ only through this call. It passes this property
   * and the label Property.type to CheckProperty.isDefined, rather than returning the raw field.
   */
  public DataType getType()
  {
    return CheckProperty.isDefined(
            this,
            "Property.type",
            type_);
  }

  public DataValue getValue(StructureBase base)
  {
    return base.getDataValue(this);
  }

  public boolean isExtension()
  {
    return isExtension_;
  }

  public boolean isKey()
  {
    return isKey_;
  }

  /**
   * Defined as the exact negation of isStructural, so it is true only for entity and entity-list
   * typed properties.
   */
  public boolean isNavigation()
  {
    return !(isStructural());
  }

  public boolean isNullable()
  {
    return isNullable_;
  }

  public boolean isOptimistic()
  {
    return isOptimistic_;
  }

  public boolean isPersistent()
  {
    String column = getColumn();
    return column != null;
  }

  public boolean isRemoved()
  {
    return isRemoved_;
  }

  /**
   * Only the BYTE_STREAM and CHAR_STREAM codes yield true. Every other listed code, and the
   * default branch, yields false.
   */
  public boolean isStream()
  {
    boolean result;
    DataType type = getType();
    int code = type.getCode();
    switch (code)
    {
      case DataType.CODE_UNKNOWN:
      case DataType.STRING:
      case DataType.BINARY:
      case DataType.BOOLEAN:
      case DataType.CHAR:
      case DataType.BYTE:
      case DataType.SHORT:
      case DataType.INT:
      case DataType.LONG:
      case DataType.INTEGER:
      case DataType.DECIMAL:
      case DataType.FLOAT:
      case DataType.DOUBLE:
      case DataType.UNSIGNED_BYTE:
      case DataType.UNSIGNED_SHORT:
      case 68:
      case 69:
      case DataType.UNSIGNED_INT:
      {
        result = false;
        break;
      }
      case DataType.UNSIGNED_LONG:
      case DataType.ENUM_VALUE:
      case DataType.GUID_VALUE:
      {
        result = false;
        break;
      }
      case DataType.BYTE_STREAM:
      case DataType.CHAR_STREAM:
      {
        result = true;
        break;
      }
      case DataType.STREAM_LINK:
      case DataType.LOCAL_DATE:
      {
        result = false;
        break;
      }
      case DataType.LOCAL_TIME:
      {
        result = false;
        break;
      }
      case DataType.LOCAL_DATE_TIME:
      case DataType.GLOBAL_DATE_TIME:
      {
        result = false;
        break;
      }
      case DataType.DAY_TIME_DURATION:
      case DataType.YEAR_MONTH_DURATION:
      case 28:
      case 29:
      {
        result = false;
        break;
      }
      case 30:
      case DataType.GEOGRAPHY_VALUE:
      case DataType.GEOGRAPHY_POINT:
      case DataType.GEOGRAPHY_MULTI_POINT:
      case DataType.GEOGRAPHY_LINE_STRING:
      case DataType.GEOGRAPHY_MULTI_LINE_STRING:
      case DataType.GEOGRAPHY_POLYGON:
      case DataType.GEOGRAPHY_MULTI_POLYGON:
      case DataType.GEOGRAPHY_COLLECTION:
      case 39:
      case 40:
      case DataType.GEOMETRY_VALUE:
      case DataType.GEOMETRY_POINT:
      case DataType.GEOMETRY_MULTI_POINT:
      case DataType.GEOMETRY_LINE_STRING:
      case DataType.GEOMETRY_MULTI_LINE_STRING:
      case DataType.GEOMETRY_POLYGON:
      case DataType.GEOMETRY_MULTI_POLYGON:
      case DataType.GEOMETRY_COLLECTION:
      case DataType.EDM_PRIMITIVE:
      case DataType.OBJECT:
      case DataType.COMPLEX_VALUE:
      case DataType.ENTITY_VALUE:
      case 53:
      case 54:
      case 55:
      case 56:
      case 57:
      case 58:
      case 59:
      case DataType.LIST:
      case DataType.DATA_VALUE_LIST:
      case DataType.COMPLEX_VALUE_LIST:
      case DataType.ENTITY_VALUE_LIST:
      case DataType.DELTA_STREAM:
      case 65:
      case 66:
      {
        result = false;
        break;
      }
      default:
      {
        result = false;
        break;
      }
    }

    return result;
  }

  /**
   * Only ENTITY_VALUE and ENTITY_VALUE_LIST yield false. Every other listed code and any unlisted
   * code yield true.
   */
  public boolean isStructural()
  {
    boolean result;
    DataType type = getType();
    int code = type.getCode();
    switch (code)
    {
      case DataType.CODE_UNKNOWN:
      case DataType.STRING:
      case DataType.BINARY:
      case DataType.BOOLEAN:
      case DataType.CHAR:
      case DataType.BYTE:
      case DataType.SHORT:
      case DataType.INT:
      case DataType.LONG:
      case DataType.INTEGER:
      case DataType.DECIMAL:
      case DataType.FLOAT:
      case DataType.DOUBLE:
      case DataType.UNSIGNED_BYTE:
      case DataType.UNSIGNED_SHORT:
      case 68:
      case 69:
      case DataType.UNSIGNED_INT:
      case DataType.UNSIGNED_LONG:
      case DataType.ENUM_VALUE:
      case DataType.GUID_VALUE:
      case DataType.STREAM_LINK:
      case DataType.LOCAL_DATE:
      case DataType.LOCAL_TIME:
      case DataType.LOCAL_DATE_TIME:
      case DataType.GLOBAL_DATE_TIME:
      case DataType.YEAR_MONTH_DURATION:
      case 28:
      case 29:
      case 30:
      case DataType.GEOGRAPHY_VALUE:
      case DataType.GEOGRAPHY_POINT:
      case DataType.GEOGRAPHY_MULTI_POINT:
      case DataType.GEOGRAPHY_LINE_STRING:
      case DataType.GEOGRAPHY_MULTI_LINE_STRING:
      case DataType.GEOGRAPHY_POLYGON:
      case DataType.GEOGRAPHY_MULTI_POLYGON:
      case DataType.GEOGRAPHY_COLLECTION:
      case 39:
      case 40:
      case DataType.GEOMETRY_VALUE:
      case DataType.GEOMETRY_POINT:
      case DataType.GEOMETRY_MULTI_POINT:
      case DataType.GEOMETRY_LINE_STRING:
      case DataType.GEOMETRY_MULTI_LINE_STRING:
      case DataType.GEOMETRY_POLYGON:
      case DataType.GEOMETRY_MULTI_POLYGON:
      case DataType.GEOMETRY_COLLECTION:
      case DataType.EDM_PRIMITIVE:
      case DataType.OBJECT:
      case DataType.COMPLEX_VALUE:
      case 53:
      case 54:
      case 55:
      case 56:
      case 57:
      case 58:
      case 59:
      case DataType.LIST:
      case DataType.DATA_VALUE_LIST:
      case DataType.COMPLEX_VALUE_LIST:
      case DataType.DELTA_STREAM:
      case 65:
      case 66:
      {
        result = true;
        break;
      }
      case DataType.ENTITY_VALUE:
      case DataType.ENTITY_VALUE_LIST:
      {
        result = false;
        break;
      }
      default:
      {
        result = true;
        break;
      }
    }

    return result;
  }

  public boolean isUnicode()
  {
    return isUnicode_;
  }

  /**
   * Builds a two-step DataPath that starts at this property and continues with the given property.
   */
  public DataPath path(PropertyInfo property)
  {
    return DataPath.of(this).path(property);
  }

  /**
   * If the incoming list's item type is still unknown and this property is a basic list, withType
   * is called on the list with this property's type. Its return value is ignored, and the list
   * passed in is what gets stored.
   */
  public void setBasicList(StructureBase base, DataValueList list)
  {
    DataType listType = list.getDataType();

    if (listType.isList() && listType.getItemType().getCode() == DataType.CODE_UNKNOWN
            && getType().isBasicList())
      list.withType(getType());

    base.setDataValue(this, list);
  }

  /**
   * Reference-typed setters call checkNotNull first. The primitive setters such as setBoolean need
   * no such check, because their arguments cannot be null.
   */
  public void setBinary(StructureBase base, byte[] value)
  {
    checkNotNull(value, "setBinary");
    base.setDataValue(this, BinaryValue.of(value));
  }

  public void setBoolean(StructureBase base, boolean value)
  {
    base.setDataValue(this, BooleanValue.of(value));
  }

  public void setByte(StructureBase base, byte value)
  {
    base.setDataValue(this, ByteValue.of(value));
  }

  public void setCanBeRemoved(boolean canBeRemoved)
  {
    canBeRemoved_ = canBeRemoved;
  }

  public void setColumn(String column)
  {
    column_ = column;
  }

  public void setComplex(StructureBase base, ComplexValue value)
  {
    checkNotNull(value, "setComplex");
    base.setDataValue(this, value);
  }

  /**
   * The retype here happens only when the list's item type is exactly the ComplexType.undefined
   * instance and this property is a complex list. Otherwise the list is stored as given.
   */
  public void setComplexList(StructureBase base, ComplexValueList list)
  {
    DataType listType = list.getDataType();

    if (listType.isList() && listType.getItemType() == ComplexType.undefined
            && getType().isComplexList())
      list.withType(getType());

    base.setDataValue(this, list);
  }

  public void setContainsTarget(boolean containsTarget)
  {
    containsTarget_ = containsTarget;
  }

  public void setCustomPath(CustomPath customPath)
  {
    customPath_ = customPath;
  }

  public void setDecimal(StructureBase base, BigDecimal value)
  {
    checkNotNull(value, "setDecimal");
    base.setDataValue(this, DecimalValue.of(value));
  }

  public void setDefaultValue(DataValue value)
  {
    defaultValue_ = value;
  }

  public void setDouble(StructureBase base, double value)
  {
    base.setDataValue(this, DoubleValue.of(value));
  }

  public void setEntity(StructureBase base, EntityValue value)
  {
    checkNotNull(value, "setEntity");
    base.setDataValue(this, value);
  }

  /**
   * Uses the same retype rule as setComplexList, but compares against EntityType.undefined and
   * requires an entity-list property.
   */
  public void setEntityList(StructureBase base, EntityValueList list)
  {
    DataType listType = list.getDataType();

    if (listType.isList() && listType.getItemType() == EntityType.undefined
            && getType().isEntityList())
      list.withType(getType());

    base.setDataValue(this, list);
  }

  public void setEnum(StructureBase base, EnumValue value)
  {
    checkNotNull(value, "setEnum");
    base.setDataValue(this, value);
  }

  public void setExtension(boolean isExtension)
  {
    isExtension_ = isExtension;
  }

  public void setFloat(StructureBase base, float value)
  {
    base.setDataValue(this, FloatValue.of(value));
  }

  public void setGuid(StructureBase base, GuidValue value)
  {
    checkNotNull(value, "setGuid");
    base.setDataValue(this, value);
  }

  public void setId(int id)
  {
    id_ = id;
  }

  public void setInt(StructureBase base, int value)
  {
    base.setDataValue(this, IntValue.of(value));
  }

  public void setInteger(StructureBase base, BigInteger value)
  {
    checkNotNull(value, "setInteger");
    base.setDataValue(this, IntegerValue.of(value));
  }

  public void setKey(boolean isKey)
  {
    isKey_ = isKey;
  }

  public void setLong(StructureBase base, long value)
  {
    base.setDataValue(this, LongValue.of(value));
  }

  public void setMaxLength(int maxLength)
  {
    maxLength_ = maxLength;
  }

  public void setMinLength(int minLength)
  {
    minLength_ = minLength;
  }

  public void setName(String name)
  {
    name_ = name;
  }

  public void setNullable(boolean isNullable)
  {
    isNullable_ = isNullable;
  }

  /**
   * The nullable setters skip checkNotNull and wrap the value through ofNullable, so a null
   * argument is passed on to base.setDataValue.
   */
  public void setNullableBinary(StructureBase base, byte[] value)
  {
    base.setDataValue(this, BinaryValue.ofNullable(value));
  }

  public void setNullableBoolean(StructureBase base, Boolean value)
  {
    base.setDataValue(this, BooleanValue.ofNullable(value));
  }

  public void setNullableByte(StructureBase base, Byte value)
  {
    base.setDataValue(this, ByteValue.ofNullable(value));
  }

  /**
   * Complex, entity, enum and guid values are already DataValues, so the nullable setters store
   * them directly, null included.
   */
  public void setNullableComplex(StructureBase base, ComplexValue value)
  {
    base.setDataValue(this, value);
  }

  public void setNullableDecimal(StructureBase base, BigDecimal value)
  {
    base.setDataValue(this, DecimalValue.ofNullable(value));
  }

  public void setNullableDouble(StructureBase base, Double value)
  {
    base.setDataValue(this, DoubleValue.ofNullable(value));
  }

  public void setNullableEntity(StructureBase base, EntityValue value)
  {
    base.setDataValue(this, value);
  }

  public void setNullableEnum(StructureBase base, EnumValue value)
  {
    base.setDataValue(this, value);
  }

  public void setNullableFloat(StructureBase base, Float value)
  {
    base.setDataValue(this, FloatValue.ofNullable(value));
  }

  public void setNullableGuid(StructureBase base, GuidValue value)
  {
    base.setDataValue(this, value);
  }

  public void setNullableInt(StructureBase base, Integer value)
  {
    base.setDataValue(this, IntValue.ofNullable(value));
  }

  public void setNullableInteger(StructureBase base, BigInteger value)
  {
    base.setDataValue(this, IntegerValue.ofNullable(value));
  }

  public void setNullableLong(StructureBase base, Long value)
  {
    base.setDataValue(this, LongValue.ofNullable(value));
  }

  public void setNullableShort(StructureBase base, Short value)
  {
    base.setDataValue(this, ShortValue.ofNullable(value));
  }

  public void setNullableString(StructureBase base, String value)
  {
    base.setDataValue(this, StringValue.ofNullable(value));
  }

  void setOfflineLinks(EntitySet offlineLinks)
  {
    offlineLinks_ = offlineLinks;
  }

  public void setOnDeleteAction(int onDeleteAction)
  {
    onDeleteAction_ = onDeleteAction;
  }

  public void setOptimistic(boolean isOptimistic)
  {
    isOptimistic_ = isOptimistic;
  }

  public void setOwningType(String owningType)
  {
    owningType_ = owningType;
  }

  public void setPartnerPath(String partnerPath)
  {
    partnerPath_ = partnerPath;
  }

  public void setPrecision(int precision)
  {
    precision_ = precision;
  }

  public void setReadOnly(boolean readOnly)
  {
    readOnly_ = readOnly;
  }

  public void setReferentialConstraints(StringMap referentialConstraints)
  {
    referentialConstraints_ = referentialConstraints;
  }

  public void setRemoved(boolean isRemoved)
  {
    isRemoved_ = isRemoved;
  }

  public void setScale(int scale)
  {
    scale_ = scale;
  }

  public void setShort(StructureBase base, short value)
  {
    base.setDataValue(this, ShortValue.of(value));
  }

  public void setSrid(int srid)
  {
    srid_ = srid;
  }

  public void setString(StructureBase base, String value)
  {
    checkNotNull(value, "setString");
    base.setDataValue(this, StringValue.of(value));
  }

  public void setType(DataType type)
  {
    type_ = type;
  }

  public void setUnicode(boolean isUnicode)
  {
    isUnicode_ = isUnicode;
  }

  /**
   * Stores any DataValue with no type or null check, unlike the typed setters.
   */
  public void setValue(StructureBase base, DataValue value)
  {
    base.setDataValue(this, value);
  }

  @Override
  public DataPath toPath()
  {
    return DataPath.of(this);
  }

  @Override
  public String toString()
  {
    return CharBuffer.join3("{\"@type\":\"Property\",\"name\":",
            StringFunction.toJSON(getQualifiedName()),
            "}");
  }

  /**
   * Percent-encodes only the bare name; the owning type is not included.
   */
  public String urlString()
  {
    return StringFunction.percentEncode(getName());
  }

  /**
   * Returns the property itself as its data value.
   */
  @Override
  public DataValue unwrap()
  {
    return this;
  }


  public PropertyInfo()
  {
  }

}
