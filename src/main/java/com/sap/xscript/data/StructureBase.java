/*
 * Holds the property values of one complex or entity instance in two tables indexed by property
 * id: a value list and a BooleanArray "has" table, which together tell an unset property apart
 * from one set to null. The generic accessors getDataValue, getOptionalValue and setDataValue
 * first resolve the id with checkID against the structure type's property list, then check the
 * value's type before they read or store it. Most typed getters and setters pass the call on to
 * the PropertyInfo with this instance. dataInit must run before any access, because get_data and
 * get_has go through CheckProperty.isDefined. setDefaultValues fills unset slots from metadata
 * defaults or from the per-type defaults built by defaultForProperty, recursing into nested
 * complex values and, when asked, entity values. Dynamic properties are kept apart, in a
 * string-keyed map that is created lazily.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.BooleanArray;
import com.sap.xscript.core.CastException;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.core.UsageException;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Subclasses supply the data type through getDataType; getStructureType casts it to StructureType,
 * so every lookup of the property list, and so every checkID, needs a structure type.
 */
public abstract class StructureBase extends DataValue
{
	//=========================================================================
	//
	// > CONSTANT/STATIC
	//
	//=========================================================================

	// default values used when initializing properties of the corresponding types

	private static final GuidValue DEFAULT_GUID_VALUE;
	private static final LocalDate DEFAULT_LOCAL_DATE;
	private static final LocalTime DEFAULT_LOCAL_TIME;
	private static final LocalDateTime DEFAULT_LOCAL_DATE_TIME;
	private static final GlobalDateTime DEFAULT_GLOBAL_DATE_TIME;
	private static final DayTimeDuration DEFAULT_DAY_TIME_DURATION;
	private static final YearMonthDuration DEFAULT_YEAR_MONTH_DURATION;

	/**
	 * Built once at class load and shared by all instances, so defaultForProperty returns the same
	 * object for every property of these types. The GUID default is parsed from a fixed literal
	 * and unwrapped through NullableObject.getValue before it is stored.
	 */
	static
	{
		GuidValue zero = GuidValue.parse("00000000-0000-0000-0000-000000000000");
		DEFAULT_GUID_VALUE = (GuidValue) NullableObject.getValue(zero);
		// The date and time defaults fall on the first day of the year 2000 at midnight, with zero
		// fractional seconds; both duration defaults are zero in every field.
		DEFAULT_LOCAL_DATE = LocalDate.of(2000, 1, 1);
		DEFAULT_LOCAL_TIME = LocalTime.of(0, 0, 0, 0);
		DEFAULT_LOCAL_DATE_TIME = LocalDateTime.of(2000, 1, 1, 0, 0, 0, 0);
		DEFAULT_GLOBAL_DATE_TIME = GlobalDateTime.of(2000, 1, 1, 0, 0, 0, 0);
		DEFAULT_DAY_TIME_DURATION = DayTimeDuration.of(0, 0, 0, 0, 0, 0);
		DEFAULT_YEAR_MONTH_DURATION = YearMonthDuration.of(0, 0, 0);
	}

	//=========================================================================
	//
	// > VARIABLE/MEMBER
	//
	//=========================================================================

	// instance fields

	private DataValueList _data_;

	/**
	 * Open-type values keyed by name, separate from the id-indexed tables. The field stays null
	 * until getDynamicProperties creates an empty map, or until copyDynamicProperties or
	 * setDynamicProperties assigns one.
	 */
	private DataValueMap _dynamic;

	/**
	 * Parallel to the value list by property id. A true entry means the slot was assigned, even
	 * when the value assigned was null, and this is how an undefined property is told apart from a
	 * null one.
	 */
	private BooleanArray _has_;

	/**
	 * Only stored and returned in this class; no method here reads it.
	 */
	private String valuePath_;

	//=========================================================================
	//
	// > PRIVATE
	//
	//=========================================================================

	/**
	 * Validates the specified PropertyInfo object and returns the property ID.
	 */

	private int checkID(PropertyInfo info)
	{
		// get the property ID

		int id = info.getId();

		// get the type's property list

		PropertyInfoList propList = this.getStructureType().getPropertyList();

		// validate against the type's property list

		PropertyInfo prop = id >= 0 && id < propList.length() ? propList.get(id) : null;

		// The id must be in range and the entry stored at that id must satisfy
		// NullableObject.hasValue together with info. An out-of-range id yields null here and
		// falls through to the error path, so checkID either returns a usable index or throws.
		if (NullableObject.<PropertyInfo>hasValue(prop, info)) return id;

		// generate a diagnostic message indicating the invalid scenario

		String structType = this.getDataType().isComplex() ? "complex" : "entity";

		// The owning type name matches but the lookup failed, which the message treats as a
		// reference from a different parsed metadata document; a hint about regenerating proxies
		// is added only when the property is flagged removed.
		if (StringOperator.equal(info.getOwningType(), this.getStructureType().getQualifiedName()))
		{
			String removed = info.isRemoved() ? CharBuffer.join3(
				" This property has been removed from the latest service metadata - if this application is using proxy classes",
				" they should be regenerated with the \"-nullable:properties\" option.",
				" That will permit the use of null values to represent removed properties.") : "";
			String lines = CharBuffer
				.join5("Invalid property reference: the application attempted to access property '",
					info.getQualifiedName(), "' in a value of ", structType, " type '")
				+ CharBuffer.join5(this.getStructureType().getQualifiedName(),
					"', but the property reference and ", structType,
					" type were obtained from different parsed metadata documents.", removed);
			throw UsageException.withMessage(lines);
		}
		else
		{
			// In every other case the property reference belongs to a different type altogether,
			// and a shorter UsageException is raised.
			String lines = CharBuffer.join7("Invalid property reference: the application attempted to access property '",
				info.getQualifiedName(), "' in a value of ", structType, " type '",
				this.getStructureType().getQualifiedName(), "'.");
			throw UsageException.withMessage(lines);
		}
	}


	/**
	 * Check consistency of property type and existing value.
	 */
	private void checkPropertyGet(PropertyInfo prop, DataValue value)
	{
		final String entityStr = " entity";
		final String complexStr = " complex";

		// For a null value, two situations are told apart: a slot never assigned raises
		// UndefinedException with the long diagnostic, and a null stored in a non-nullable
		// property raises CastException. A null in a nullable, assigned slot passes silently.
		if (value == null)
		{
			if (!this.get_has().get(prop.getId()))
			{
				String lines = CharBuffer.join6("Cannot get property '", prop.getName(), "' of type '",
					prop.getType().getName(), (prop.isNullable() ? "?" : ""), "' in")
					+ CharBuffer.join6(this.getDataType().isComplex() ? complexStr : "",
						this.getDataType().isEntity() ? entityStr : "", " type '",
						this.getStructureType().getQualifiedName(), "', because the value is not set.",
						this.explainUndefinedProperties());
				throw UndefinedException.withMessage(lines);
			}
			if (!prop.isNullable())
			{
				String lines = CharBuffer.join5("Cannot get non-nullable property '", prop.getName(), "' of type '",
					prop.getType().getName(), "' in")
					+ CharBuffer.join5((this.getDataType().isComplex() ? complexStr : ""),
						(this.getDataType().isEntity() ? entityStr : ""), " type '",
						this.getStructureType().getQualifiedName(), "', because the value is unexpectedly null.");
				throw CastException.withMessage(lines);
			}
		}
		else
		{
			if (value.getTypeCode() == DataType.ENTITY_VALUE)
			{
				// a default-created entity gets its default values filled in on first access
				EntityValue entity = Any_as_data_EntityValue.cast(value);
				if (entity.isDefault())
				{
					// The flag is cleared before the fill, so the fill happens only once; later
					// reads find isDefault false and skip this block. An entity created by
					// defaultForProperty keeps isDefault true until its first read arrives here.
					entity.setDefault(false);
					entity.setDefaultValues(true, true);
				}
			}

			// Any non-null value whose type fails checkPropertyType is rejected on read, which
			// catches wrong-typed values stored without going through setDataValue's check.
			if (!this.checkPropertyType(prop, value))
			{
				String lines = CharBuffer.join6("Cannot get property '", prop.getName(), "' of type '",
					prop.getType().getName(), (prop.isNullable() ? "?" : ""), "' in")
					+ CharBuffer.join7(this.getDataType().isComplex() ? complexStr : "",
						this.getDataType().isEntity() ? entityStr : "", " type '",
						this.getStructureType().getQualifiedName(), "' as value of type '", value.getDataType().getName(),
						"'.");
				throw CastException.withMessage(lines);
			}
		}
	}


	/**
	 * Check consistency of property type and input value.
	 */
	private void checkPropertySet(PropertyInfo prop, DataValue value)
	{
		final String entityStr = " entity";
		final String complexStr = " complex";

		// A null passes only for a nullable property. A non-null value must pass
		// checkPropertyType, otherwise CastException names both the property type and the value
		// type.
		if (value == null)
		{
			if (!prop.isNullable())
			{
				String lines = CharBuffer.join5("Cannot set non-nullable property '", prop.getName(), "' of type '",
					prop.getType().getName(), "' in")
					+ CharBuffer.join5((this.getDataType().isComplex() ? complexStr : ""),
						(this.getDataType().isEntity() ? entityStr : ""), " type '",
						this.getStructureType().getQualifiedName(), "', because the value is unexpectedly null.");
				throw CastException.withMessage(lines);
			}
		}
		else if (!this.checkPropertyType(prop, value))
		{
			throw CastException.withMessage(CharBuffer.join6("Cannot set property '", prop.getName(), "' of type '",
				prop.getType().getName(), (prop.isNullable() ? "?" : ""), "' in")
				+ CharBuffer.join7(this.getDataType().isComplex() ? complexStr : "",
					this.getDataType().isEntity() ? entityStr : "", " type '", this.getStructureType().getQualifiedName(),
					"' to value of type '", value.getDataType().getName(), "'."));
		}
	}


	/**
	 * Check whether the provided property type and defined value are consistent or not
	 */
	private boolean checkPropertyType(PropertyInfo prop, DataValue value)
	{
		// Types are compared by object identity throughout, so two equal-looking types from
		// different parsed metadata documents do not match.
		DataType propType = prop.getType();
		DataType valueType = value.getDataType();
		boolean ret = false;
		// returns the base type of derived basic type;
		if (propType.isDerived() && propType.isBasic() && !propType.isEnum())
		{
			// A derived basic type that is not an enum is compared through its base type, so a
			// value of that base type is accepted for the property.
			propType = propType.getBaseType();
		}
		if (propType == valueType) return true;
		// the "while" loop checks for the missing cases of the property type and the value type
		// with the base type of valueType being abstractBase
		if (valueType.isDerived())
		{
			// Walks up the value type's base chain. For example, with value type C derived from B
			// derived from A and property type A, the first step gives B, which does not match and
			// is still derived, and the second gives A, which matches and returns true. If the
			// chain ends at a non-derived type without a match, only the abstract complex or
			// entity base property can still accept the value by kind.
			while (true)
			{
				valueType = valueType.getBaseType();
				if (propType == valueType)
				{
					ret = true;
					break;
				}
				if (!valueType.isDerived())
				{
					if (propType == ComplexType.abstractBase)
					{
						ret = valueType.isComplex();
					}
					else if (propType == EntityType.abstractBase)
					{
						ret = valueType.isEntity();
					}
					break;
				}
			}
			// A derived value type always returns from this branch, so the path, primitive, list
			// and stream rules below apply only to value types that are not derived.
			return ret;
		}
		// Any path-typed value is accepted, whatever the property type.
		if (valueType.isPath()) return true;
		if (propType == ComplexType.abstractBase) return valueType.isComplex();
		if (propType == EntityType.abstractBase) return valueType.isEntity();
		// The generic primitive property type accepts any basic value.
		if (propType.getCode() == DataType.EDM_PRIMITIVE) return valueType.isBasic();
		// Lists match only when both sides are lists with the identical item type object. A stream
		// property also accepts a value whose code is STREAM_LINK.
		ret = propType.isList() && valueType.isList() && (propType.getItemType() == valueType.getItemType());
		ret = ret || (propType.isStream() && (valueType.getCode() == DataType.STREAM_LINK));
		return ret;
	}


	/**
	 * Clones and assigns dynamic property map entries obtained from a source instance, overwriting any previous dynamic
	 * property entries assigned for the target instance. Any dynamic properties assigned for the target instance that
	 * are missing from the source instance are removed.
	 */
	void copyDynamicProperties(StructureBase src)
	{
		// Each source entry goes through DataValue.cloneMutable into a freshly built map, so the
		// two instances never share one map object. A null source map leaves the target with no
		// dynamic map at all.
		DataValueMap srcDynamic = src._dynamic;

		if (srcDynamic != null)
		{
			// create dependent data structures for the target instance (having the same size as the source instance)

			DataValueMap tgtDynamic = new DataValueMap(srcDynamic.size());

			// iterate over the source instance dynamic property entries

			DataValueMap_EntryList entries = srcDynamic.entries();

			for (int i = 0, n = entries.length(); i < n; ++i)
			{
				DataValueMap_Entry entry = entries.get(i);

				// assign a cloned value to the target instance for the current entry

				tgtDynamic.set(entry.getKey(), DataValue.cloneMutable(entry.getValue()));
			}

			// The target map is replaced whole, which is how keys present only in the previous
			// target map disappear.
			_dynamic = tgtDynamic;
		}

		else
		{
			_dynamic = null;
		}
	}


	/**
	 * Initializes the complex or entity data.
	 */

	final void dataInit()
	{
		// Sizes both tables from the structure type's property count, so every valid id from
		// checkID indexes into them.
		StructureType structType = this.getStructureType();
		int propCount = structType.getPropertyList().length();

		DataValueList propList = new DataValueList(propCount);
		// One null per property is added up front, so that set and setNullable can later address
		// any id directly instead of appending.
		propList.getUntypedList().addNulls(propCount);

		BooleanArray hasTable = new BooleanArray(propCount);

		this.set_data(propList);
		this.set_has(hasTable);

		// initialize stream properties

		for (int i = 0, n = structType.getStreamProperties().length(); i < n; ++i)
		{
			// Stream properties get a link object and are marked set at once. setDataValue and
			// unsetDataValue both refuse to clear a stream slot, so it stays set.
			PropertyInfo prop = structType.getStreamProperties().get(i);
			int id = prop.getId();
			propList.set(id, newStreamLink(prop, structType));
			hasTable.set(id, true);
		}
	}


	/**
	 * Returns default value for the specified property.
	 */

	private DataValue defaultForProperty(PropertyInfo prop)
	{
		// get the property type

		DataType t = prop.getType();

		// return a default value for the property type

		switch (t.getCode())
		{
		// Dispatches on the property's type code. Scalar types return shared constants, while list
		// types build a new list object on each call, typed with the property's own type.
		case DataType.STRING:
			return StringValue.empty;

		case DataType.BINARY:
			return BinaryValue.empty;

		case DataType.BOOLEAN:
			return BooleanValue.of(false);

		case DataType.CHAR:
			return CharValue.of((char) 0);

		case DataType.BYTE:
			return ByteValue.zero;

		case DataType.SHORT:
			return ShortValue.zero;

		case DataType.INT:
			return IntValue.zero;

		case DataType.LONG:
			return LongValue.zero;

		case DataType.INTEGER:
			return IntegerValue.zero;

		case DataType.DECIMAL:
			return DecimalValue.zero;

		case DataType.FLOAT:
			return FloatValue.zero;

		case DataType.DOUBLE:
			return DoubleValue.zero;

		case DataType.UNSIGNED_BYTE:
			return UnsignedByte.of(0);

		case DataType.UNSIGNED_SHORT:
			return UnsignedShort.of(0);

		case DataType.ENUM_VALUE:
			// The first declared member serves as the default. An enum with no members has no
			// default, so this throws instead of returning null.
			EnumType enumType = Any_as_data_EnumType.cast(t);
			EnumValueList enumList = enumType.getMemberList();

			if (enumList.length() == 0)
			{
				throw UndefinedException
					.withMessage(CharBuffer.join3("Enum type '", enumType.getQualifiedName(), "' has no members!"));
			}

			return enumList.get(0);

		case DataType.GUID_VALUE:
			return DEFAULT_GUID_VALUE;

		case DataType.LOCAL_DATE:
			return DEFAULT_LOCAL_DATE;

		case DataType.LOCAL_TIME:
			return DEFAULT_LOCAL_TIME;

		case DataType.LOCAL_DATE_TIME:
			return DEFAULT_LOCAL_DATE_TIME;

		case DataType.GLOBAL_DATE_TIME:
			return DEFAULT_GLOBAL_DATE_TIME;

		case DataType.DAY_TIME_DURATION:
			return DEFAULT_DAY_TIME_DURATION;

		case DataType.YEAR_MONTH_DURATION:
			return DEFAULT_YEAR_MONTH_DURATION;

		// The abstract geography type and the point type both default to a point at 0,0 that
		// carries the SRID from defaultGeographySRID; the geometry cases below mirror this with
		// defaultGeometrySRID.
		case DataType.GEOGRAPHY_VALUE:
		case DataType.GEOGRAPHY_POINT:
			GeographyPoint geoPoint = GeographyPoint.withXY(0, 0);
			geoPoint.setSrsCode(this.defaultGeographySRID(prop));
			return geoPoint;

		case DataType.GEOGRAPHY_MULTI_POINT:
			return newGeographyMultiPoint(this.defaultGeographySRID(prop), MultiPointCoordinates.empty);

		case DataType.GEOGRAPHY_LINE_STRING:
			return newGeographyLineString(this.defaultGeographySRID(prop), LineStringCoordinates.empty);

		case DataType.GEOGRAPHY_MULTI_LINE_STRING:
			return newGeographyMultiLineString(this.defaultGeographySRID(prop), MultiLineStringCoordinates.empty);

		case DataType.GEOGRAPHY_POLYGON:
			return newGeographyPolygon(this.defaultGeographySRID(prop), PolygonCoordinates.empty);

		case DataType.GEOGRAPHY_MULTI_POLYGON:
			return newGeographyMultiPolygon(this.defaultGeographySRID(prop), MultiPolygonCoordinates.empty);

		case DataType.GEOGRAPHY_COLLECTION:
			return newGeographyCollection(GeographyValueList.empty, this.defaultGeographySRID(prop));

		case DataType.GEOMETRY_VALUE:
		case DataType.GEOMETRY_POINT:
			GeometryPoint geomPoint = GeometryPoint.withXY(0, 0);
			geomPoint.setSrsCode(this.defaultGeometrySRID(prop));
			return geomPoint;

		case DataType.GEOMETRY_MULTI_POINT:
			return newGeometryMultiPoint(this.defaultGeometrySRID(prop), MultiPointCoordinates.empty);

		case DataType.GEOMETRY_LINE_STRING:
			return newGeometryLineString(this.defaultGeometrySRID(prop), LineStringCoordinates.empty);

		case DataType.GEOMETRY_MULTI_LINE_STRING:
			return newGeometryMultiLineString(this.defaultGeometrySRID(prop), MultiLineStringCoordinates.empty);

		case DataType.GEOMETRY_POLYGON:
			return newGeometryPolygon(this.defaultGeometrySRID(prop), PolygonCoordinates.empty);

		case DataType.GEOMETRY_MULTI_POLYGON:
			return newGeometryMultiPolygon(this.defaultGeometrySRID(prop), MultiPolygonCoordinates.empty);

		case DataType.GEOMETRY_COLLECTION:
			return newGeometryCollection(GeometryValueList.empty, this.defaultGeometrySRID(prop));

		// The generic primitive type defaults to the empty string value.
		case DataType.EDM_PRIMITIVE:
			return StringValue.empty;

		case DataType.COMPLEX_VALUE:
			// A complex default is a new value of the property's complex type; setDefaultValues
			// may then fill its own properties when deep is true.
			return ComplexValue.ofType(Any_as_data_ComplexType.cast(t));

		case DataType.ENTITY_VALUE:
			// The entity is flagged default so that checkPropertyGet fills its values on first
			// read; the recursion in setDefaultValues also skips entities that still carry this
			// flag.
			EntityValue newEntity = EntityValue.ofType(Any_as_data_EntityType.cast(t));
			newEntity.setDefault(true);
			return newEntity;

		case DataType.DATA_VALUE_LIST:
			// Typed with the property's type, so checkPropertyType's list rule, which compares
			// item types, can accept it when setDataValue stores it.
			return new DataValueList().withType(t);

		case DataType.COMPLEX_VALUE_LIST:
			return new ComplexValueList().withType(t);

		case DataType.ENTITY_VALUE_LIST:
			return new EntityValueList().withType(t);

		case DataType.PATH:
		case DataType.PATH_EXPRESSION:
		case DataType.ANNOTATION_PATH:
		case DataType.STRUCTURAL_PATH:
		case DataType.NAVIGATION_PATH:
		case DataType.DYNAMIC_PATH:
			// Every path kind becomes an empty path that keeps the exact type code, so the path
			// rule in checkPropertyType accepts it.
			return DataPath.withSegments(t.getCode(), StringList.empty);

		default:
			// Any type code without a case here throws UndefinedException rather than leaving the
			// slot unset.
			throw UndefinedException
				.withMessage(CharBuffer.join2(CharBuffer.join2("No default value for type' ", ObjectFunction.toString(t)),
					"'."));
		}
	}


	/**
	 * Returns the property's SRID unless it reports Integer.MAX_VALUE, in which case geography
	 * values fall back to 4326.
	 */
	private int defaultGeographySRID(PropertyInfo prop)
	{
		int srid = prop.getSrid();
		return srid == Integer.MAX_VALUE ? 4326 : srid;
	}


	/**
	 * Same rule as the geography variant, but the fallback for geometry values is 0.
	 */
	private int defaultGeometrySRID(PropertyInfo prop)
	{
		int srid = prop.getSrid();
		return srid == Integer.MAX_VALUE ? 0 : srid;
	}


	private String explainUndefinedProperties()
	{
		// The extra withDefaults hint is included only when isProxy returns true, which in this
		// class it does not unless a subclass overrides it.
		String option = this.isProxy() ? CharBuffer.join2(", or by specifying 'true' for the 'withDefaults' parameter "
			+ "of the proxy class ", "constructor") : "";

		String diagnostic = CharBuffer.join2(CharBuffer
			.join5(" This exception occurs because an undefined property is considered distinct from a null property",
				" (regardless of whether the property is defined as nullable in the service metadata).",
				" The attempt to access an undefined property may be evidence of a flaw in this client application (trying "
					+ "to access property values before initializing them),",
				" or may be evidence of a flaw in the service implementation (failing to return properties that are "
					+ "requested by the client application using $select or $expand).",
				" Depending on the root cause, options to avoid this exception include:"),
			CharBuffer.join6(
				" (1) Getting the service implementor to fix the service if it is unexpectedly omitting expected property values in responses;",
				" (2) Initializing all properties in newly created objects before trying to access the properties (using "
					+ "the 'setDefaultValues' function",
				option, ");",
				" (3) Using the 'hasDataValue' function to check if properties are defined before trying to access them;",
				" (4) With the dynamic API, using the 'getOptionalValue' function instead of using the 'getDataValue' function."));

		return diagnostic;
	}


	/**
	 * Grows both tables when the structure type now declares more properties than the tables hold,
	 * keeping each existing entry at its id and padding the rest with null. For example, 3 stored
	 * slots and 5 declared properties give slots 0 to 2 copied with their has flags and slots 3
	 * and 4 added as null with no flag copied.
	 */
	void fixInferred()
	{
		StructureType structType = this.getStructureType();
		DataValueList propList = this.get_data();
		BooleanArray hasTable = this.get_has();

		int srcCount = hasTable.length();
		int dstCount = structType.getPropertyList().length();

		// Equal or larger tables are left untouched; this method never shrinks them.
		if (srcCount >= dstCount) return;

		DataValueList newPropList = new DataValueList();
		BooleanArray newHasTable = new BooleanArray(dstCount);

		int i, n;

		for (i = 0, n = srcCount; i < n; ++i)
		{
			// getNullable and addNullable carry stored nulls over as nulls, so set-but-null slots
			// keep their meaning once their has flags are copied.
			newPropList.addNullable(propList.getNullable(i));
			newHasTable.set(i, hasTable.get(i));
		}

		for (; i < dstCount; ++i)
		{
			newPropList.addNullable(null);
		}

		this.set_data(newPropList);
		this.set_has(newHasTable);
	}


	//=========================================================================
	//
	// > PROPERTY
	//
	//=========================================================================

	/**
	 * Returns a basic list.
	 */

	public DataValueList getBasicList(PropertyInfo prop)
	{
		// The typed getters and setters below mostly pass this instance to the matching
		// PropertyInfo method, which decides how the value is read or converted.
		return prop.getBasicList(this);
	}


	/**
	 * Returns <c>binary</c>.
	 */

	public byte[] getBinary(PropertyInfo prop)
	{
		return prop.getBinary(this);
	}


	/**
	 * Returns <c>boolean</c>.
	 */

	public boolean getBoolean(PropertyInfo prop)
	{
		return prop.getBoolean(this);
	}


	/**
	 * Returns <c>byte</c>.
	 */

	public byte getByte(PropertyInfo prop)
	{
		return prop.getByte(this);
	}


	/**
	 * Returns <c>complex</c>.
	 */

	public ComplexValue getComplex(PropertyInfo prop)
	{
		return prop.getComplex(this);
	}


	/**
	 * Returns <c>complex[]</c>.
	 */

	public ComplexValueList getComplexList(PropertyInfo prop)
	{
		return prop.getComplexList(this);
	}


	/**
	 * Returns the specified property value.
	 */

	public DataValue getDataValue(PropertyInfo prop)
	{
		// A removed property reads as its type default from defaultForProperty and never reaches
		// checkID, so it neither throws a UsageException nor needs a slot.
		if (prop.isRemoved()) return this.defaultForProperty(prop);

		int id = this.checkID(prop);

		// An unset slot returns null here without error; getRequiredValue is what turns a null
		// into a CastException.
		if (!this.get_has().get(id)) return null;

		DataValue result = this.get_data().getNullable(id);

		// A stored null on a non-nullable property is also returned as null, before
		// checkPropertyGet could raise its CastException for that case.
		if (result == null && !prop.isNullable()) return null;

		// Besides the type check, this call fills a default-flagged entity on first read, so
		// reading can change the nested entity's state.
		this.checkPropertyGet(prop, result);

		return result;
	}


	/**
	 * Returns <c>daytimeduration</c>.
	 */

	public DayTimeDuration getDayTimeDuration(PropertyInfo prop)
	{
		// The date, time and duration getters take the value from prop.getRequiredValue and narrow
		// it with the type's castRequired, unlike the getters above that pass the whole call to
		// the PropertyInfo.
		return DayTimeDuration.castRequired(prop.getRequiredValue(this));
	}


	/**
	 * Returns <c>decimal</c>.
	 */

	public BigDecimal getDecimal(PropertyInfo prop)
	{
		return prop.getDecimal(this);
	}


	/**
	 * Returns <c>double</c>.
	 */

	public double getDouble(PropertyInfo prop)
	{
		return prop.getDouble(this);
	}


	/**
	 * Returns a dynamic property value.
	 */

	public DataValue getDynamic(String key)
	{
		// Even a plain lookup creates the empty map when none exists yet, because it goes through
		// getDynamicProperties.
		return this.getDynamicProperties().get(key);
	}


	/**
	 * Returns the dynamic property map for the structure. If no dynamic properties have been assigned, the method
	 * assigns an empty dynamic property map and returns it.
	 */

	public DataValueMap getDynamicProperties()
	{
		// Reads the field once into a local, so the null test and the return work on the same
		// reference.
		DataValueMap dyn = _dynamic;

		if (dyn == null)
		{
			dyn = new DataValueMap();
			_dynamic = dyn;
		}

		return dyn;
	}


	/**
	 * Returns <c>entity</c>.
	 */

	public EntityValue getEntity(PropertyInfo prop)
	{
		return prop.getEntity(this);
	}


	/**
	 * Returns <c>entity[]</c>.
	 */

	public EntityValueList getEntityList(PropertyInfo prop)
	{
		return prop.getEntityList(this);
	}


	/**
	 * Returns <c>enum</c>.
	 */

	public EnumValue getEnum(PropertyInfo prop)
	{
		return prop.getEnum(this);
	}


	/**
	 * Returns <c>float</c>.
	 */

	public float getFloat(PropertyInfo prop)
	{
		return prop.getFloat(this);
	}


	/**
	 * Returns <c>globaldatetime</c>.
	 */

	public GlobalDateTime getGlobalDateTime(PropertyInfo prop)
	{
		return GlobalDateTime.castRequired(prop.getRequiredValue(this));
	}


	/**
	 * Returns <c>guid</c>.
	 */

	public GuidValue getGuid(PropertyInfo prop)
	{
		return prop.getGuid(this);
	}


	/**
	 * Returns <c>int</c>.
	 */

	public int getInt(PropertyInfo prop)
	{
		return prop.getInt(this);
	}


	/**
	 * Returns <c>integer</c>.
	 */

	public BigInteger getInteger(PropertyInfo prop)
	{
		return prop.getInteger(this);
	}


	/**
	 * Returns <c>date</c>.
	 */

	public LocalDate getLocalDate(PropertyInfo prop)
	{
		return LocalDate.castRequired(prop.getRequiredValue(this));
	}


	/**
	 * Returns <c>datetime</c>.
	 */

	public LocalDateTime getLocalDateTime(PropertyInfo prop)
	{
		return LocalDateTime.castRequired(prop.getRequiredValue(this));
	}


	/**
	 * Returns <c>time</c>.
	 */

	public LocalTime getLocalTime(PropertyInfo prop)
	{
		return LocalTime.castRequired(prop.getRequiredValue(this));
	}


	/**
	 * Returns <c>long</c>.
	 */

	public long getLong(PropertyInfo prop)
	{
		return prop.getLong(this);
	}


	/**
	 * Returns <c>binary</c>.
	 */

	public byte[] getNullableBinary(PropertyInfo prop)
	{
		return prop.getNullableBinary(this);
	}


	/**
	 * Returns <c>boolean</c>.
	 */

	public Boolean getNullableBoolean(PropertyInfo prop)
	{
		return prop.getNullableBoolean(this);
	}


	/**
	 * Returns <c>byte</c>.
	 */

	public Byte getNullableByte(PropertyInfo prop)
	{
		return prop.getNullableByte(this);
	}


	/**
	 * Returns <c>complex</c>.
	 */

	public ComplexValue getNullableComplex(PropertyInfo prop)
	{
		return prop.getNullableComplex(this);
	}


	/**
	 * Returns <c>daytimeduration</c>.
	 */

	public DayTimeDuration getNullableDayTimeDuration(PropertyInfo prop)
	{
		// The nullable date, time and duration getters read through prop.getValue and narrow with
		// castOptional instead of castRequired.
		return DayTimeDuration.castOptional(prop.getValue(this));
	}


	/**
	 * Returns <c>decimal</c>.
	 */

	public BigDecimal getNullableDecimal(PropertyInfo prop)
	{
		return prop.getNullableDecimal(this);
	}


	/**
	 * Returns <c>double</c>.
	 */

	public Double getNullableDouble(PropertyInfo prop)
	{
		return prop.getNullableDouble(this);
	}


	/**
	 * Returns <c>entity</c>.
	 */

	public EntityValue getNullableEntity(PropertyInfo prop)
	{
		return prop.getNullableEntity(this);
	}


	/**
	 * Returns <c>enum</c>.
	 */

	public EnumValue getNullableEnum(PropertyInfo prop)
	{
		return prop.getNullableEnum(this);
	}


	/**
	 * Returns <c>float</c>.
	 */

	public Float getNullableFloat(PropertyInfo prop)
	{
		return prop.getNullableFloat(this);
	}


	/**
	 * Returns <c>globaldatetime</c>.
	 */

	public GlobalDateTime getNullableGlobalDateTime(PropertyInfo prop)
	{
		return GlobalDateTime.castOptional(prop.getValue(this));
	}


	/**
	 * Returns <c>guid</c>.
	 */

	public GuidValue getNullableGuid(PropertyInfo prop)
	{
		return prop.getNullableGuid(this);
	}


	/**
	 * Returns <c>int</c>.
	 */

	public Integer getNullableInt(PropertyInfo prop)
	{
		return prop.getNullableInt(this);
	}


	/**
	 * Returns <c>integer</c>.
	 */

	public BigInteger getNullableInteger(PropertyInfo prop)
	{
		return prop.getNullableInteger(this);
	}


	/**
	 * Returns <c>date</c>.
	 */

	public LocalDate getNullableLocalDate(PropertyInfo prop)
	{
		return LocalDate.castOptional(prop.getValue(this));
	}


	/**
	 * Returns <c>datetime</c>.
	 */

	public LocalDateTime getNullableLocalDateTime(PropertyInfo prop)
	{
		return LocalDateTime.castOptional(prop.getValue(this));
	}


	/**
	 * Returns <c>time</c>.
	 */

	public LocalTime getNullableLocalTime(PropertyInfo prop)
	{
		return LocalTime.castOptional(prop.getValue(this));
	}


	/**
	 * Returns <c>long</c>.
	 */

	public Long getNullableLong(PropertyInfo prop)
	{
		return prop.getNullableLong(this);
	}


	/**
	 * Returns <c>short</c>.
	 */

	public Short getNullableShort(PropertyInfo prop)
	{
		return prop.getNullableShort(this);
	}


	/**
	 * Returns <c>string</c>.
	 */

	public String getNullableString(PropertyInfo prop)
	{
		return prop.getNullableString(this);
	}


	/**
	 * Returns <c>ubyte</c>.
	 */

	public Integer getNullableUnsignedByte(PropertyInfo prop)
	{
		// The unsigned byte comes back as a boxed Integer through UnsignedByte.toNullable.
		return UnsignedByte.toNullable(prop.getValue(this));
	}


	/**
	 * Returns an optional value for the specified property.
	 */

	public DataValue getOptionalValue(PropertyInfo prop)
	{
		// Unlike getDataValue, a removed property yields null here and the has table is never
		// consulted, so an unset slot, which holds null from dataInit or unsetDataValue, also
		// yields null without error.
		if (prop.isRemoved()) return null;

		int id = this.checkID(prop);

		DataValue result = this.get_data().getNullable(id);

		// Only non-null values are checked, so checkPropertyGet's null branches are not reached
		// through this method.
		if (result != null) this.checkPropertyGet(prop, result);

		return result;
	}


	/**
	 * Returns a required (non-null) value for the specified property.
	 * 
	 * @throws CastException
	 */

	public DataValue getRequiredValue(PropertyInfo prop)
	{
		DataValue value = this.getDataValue(prop);

		// A null here means the slot was unset or holds a stored null; both cases raise the same
		// CastException.
		if (value == null)
		{
			String lines = CharBuffer.join5("Cannot get required value for property '", prop.getName(), "' of type '",
				prop.getType().getName(), (prop.isNullable() ? "?" : ""))
				+ CharBuffer.join6("' in", (this.getDataType().isComplex() ? " complex" : ""),
					(this.getDataType().isEntity() ? " entity" : ""), " type '",
					this.getStructureType().getQualifiedName(), "', because the value is null.");
			throw CastException.withMessage(lines);
		}

		return value;
	}


	/**
	 * Returns <c>short</c>.
	 */

	public short getShort(PropertyInfo prop)
	{
		return prop.getShort(this);
	}


	/**
	 * Returns the specified stream property link.
	 * 
	 * @throws UsageException
	 * @throws UndefinedException
	 */

	public StreamLink getStreamLink(PropertyInfo prop)
	{
		// Non-stream properties are rejected first. A null result, from a removed property or an
		// empty slot, throws UndefinedException, so a returned link is never null.
		if (!prop.getType().isStream())
			throw UsageException.withMessage("The getStreamLink function can only be applied to a stream property.");

		DataValue result = this.getOptionalValue(prop);

		if (result == null)
			throw UndefinedException.withMessage(CharBuffer.join5("Stream link not found for property ", prop.getName(),
				" in type ", this.getStructureType().getName(), "."));

		return Any_as_data_StreamLink.cast(result);
	}


	/**
	 * Returns <c>string</c>.
	 */

	public String getString(PropertyInfo prop)
	{
		return prop.getString(this);
	}


	/**
	 * Returns the structure type for the value.
	 */

	public StructureType getStructureType()
	{
		// The cast fails for any value whose data type is not a structure type.
		return Any_as_data_StructureType.cast(this.getDataType());
	}


	/**
	 * Returns <c>ubyte</c>.
	 */

	public int getUnsignedByte(PropertyInfo prop)
	{
		return UnsignedByte.unwrap(prop.getValue(this));
	}


	/**
	 * Same behaviour as getDataValue, including null for an unset property.
	 */
	public DataValue getValue(final PropertyInfo prop)
	{
		return this.getDataValue(prop);
	}


	/**
	 * Same behaviour as getOptionalValue.
	 */
	public DataValue getValueIfAvailable(final PropertyInfo prop)
	{
		return this.getOptionalValue(prop);
	}


	/**
	 * Returns the value path of the structure.
	 */

	public String getValuePath()
	{
		return valuePath_;
	}


	DataValueList get_data()
	{
		// Passes through CheckProperty.isDefined with the field name, guarding any access before
		// dataInit or set_data has assigned the list.
		return CheckProperty.isDefined(this, "StructureBase._data", _data_);
	}


	BooleanArray get_has()
	{
		return CheckProperty.isDefined(this, "StructureBase._has", _has_);
	}


	/**
	 * Returns <c>true</c> if the instance type equals the specified type or one of its subtypes.
	 */

	public boolean hasDataType(DataType genericType)
	{
		// A depth-first walk of the declared subtype tree. It returns true if this value's type is
		// the given type or appears under any complex or entity subtype list, while other kinds of
		// type match only by identity. For example, asking about base type A, whose subtype B is
		// this value's type, returns true on the recursive call for B.
		if (genericType == this.getDataType()) return true;

		if (genericType instanceof ComplexType)
		{
			ComplexTypeList list = ((ComplexType) genericType).getSubtypes();
			if (list != null)
			{
				for (int i = 0; i < list.length(); i++)
				{
					if (this.hasDataType(list.get(i))) return true;
				}
			}
		}

		else if (genericType instanceof EntityType)
		{
			EntityTypeList list = ((EntityType) genericType).getSubtypes();
			if (list != null)
			{
				for (int i = 0; i < list.length(); i++)
				{
					if (this.hasDataType(list.get(i))) return true;
				}
			}
		}

		return false;
	}


	/**
	 * Determines if a value has been assigned for the specified property.
	 */

	public boolean hasDataValue(PropertyInfo prop)
	{
		// Removed properties report false without reaching checkID; any other invalid reference
		// still throws from checkID.
		if (prop.isRemoved()) return false;

		int id = this.checkID(prop);
		return this.get_has().get(id);
	}


	public boolean hasValue(final PropertyInfo prop)
	{
		// Same behaviour as hasDataValue.
		return this.hasDataValue(prop);
	}


	/**
	 * Returns <c>true</c> if the property value is unset or <c>null</c>.
	 */

	public boolean isNull(PropertyInfo prop)
	{
		// Both unset and null give true. A removed property gives false unless defaultForProperty
		// throws for its type.
		DataValue value = this.getDataValue(prop);
		return value == null;
	}


	/**
	 * Assigns a basic list.
	 */

	public void setBasicList(PropertyInfo prop, DataValueList val)
	{
		prop.setBasicList(this, val);
	}


	/**
	 * Assigns a <c>binary</c>.
	 */

	public void setBinary(PropertyInfo prop, byte[] val)
	{
		prop.setBinary(this, val);
	}


	/**
	 * Assigns a <c>boolean</c>.
	 */

	public void setBoolean(PropertyInfo prop, boolean val)
	{
		prop.setBoolean(this, val);
	}


	/**
	 * Assigns a <c>byte</c>.
	 */

	public void setByte(PropertyInfo prop, byte val)
	{
		prop.setByte(this, val);
	}


	/**
	 * Assigns a <c>complex</c>.
	 */

	public void setComplex(PropertyInfo prop, ComplexValue val)
	{
		prop.setComplex(this, val);
	}


	/**
	 * Assigns a <c>complex[]</c>.
	 */

	public void setComplexList(PropertyInfo prop, ComplexValueList val)
	{
		prop.setComplexList(this, val);
	}


	/**
	 * Assigns a property value.
	 */

	public void setDataValue(PropertyInfo prop, DataValue val)
	{
		// validate the input

		int id = this.checkID(prop);

		// special handling for null values

		if (val == null)
		{
			// do not "unset" stream properties

			if (prop.isStream()) return;

			// non-nullable properties store the null without a type check

			if (!prop.isNullable())
			{
				// A null on a non-nullable property is stored without a type check and the slot is
				// marked set, so hasDataValue is true while getDataValue returns null.
				this.get_data().setNullable(id, val);
				this.get_has().set(id, true);
				return;
			}
		}

		// Nullable nulls and all non-null values go through checkPropertySet; a mismatched type
		// throws before anything is stored, leaving the previous value and flag in place.
		this.checkPropertySet(prop, val);
		this.get_data().setNullable(id, val);
		this.get_has().set(id, true);
	}


	/**
	 * Assigns a <c>daytimeduration</c>.
	 */

	public void setDayTimeDuration(PropertyInfo prop, DayTimeDuration val)
	{
		// The date, time and duration setters call prop.setValue with the value unchanged, whether
		// they are the nullable or non-nullable form.
		prop.setValue(this, val);
	}


	/**
	 * Assigns a <c>decimal</c>.
	 */

	public void setDecimal(PropertyInfo prop, BigDecimal val)
	{
		prop.setDecimal(this, val);
	}


	/**
	 * Sets default values for missing property values, recursing into complex properties but not into entity
	 * properties.
	 */

	public void setDefaultValues()
	{
		// deep is true and virtual is false: complex values are filled and recursed into, but
		// entity properties are neither filled nor visited.
		this.setDefaultValues(true, false);
	}


	public void setDefaultValues(final boolean deep)
	{
		// Entity properties stay untouched, because virtual is passed as false.
		this.setDefaultValues(deep, false);
	}

	/**
	 * deep governs both filling and recursion for complex properties and complex lists, while
	 * virtual does the same for entity properties and entity lists. Properties are visited in id
	 * order, and nested values are visited whether or not the slot was filled during this same
	 * call.
	 */
	public void setDefaultValues(boolean deep, boolean virtual)
	{
		// get the property list for the type

		PropertyInfoList propList = this.getStructureType().getPropertyList();
		int length = propList.length();

		// iterate over the property list

		for (int i = 0; i < length; ++i)
		{
			PropertyInfo prop = propList.get(i);
			DataType propType = prop.getType();
			// For an unset slot, the fill order below is: a non-null metadata default for a type
			// that is neither complex nor entity, then null for a nullable non-list property, then
			// the type default from defaultForProperty. Entity properties never receive a type
			// default, so a non-nullable entity slot stays unset while a nullable one becomes
			// null.
			int typeCode = propType.getCode();

			// First check if the property has value
			if (!this.hasDataValue(prop))
			{
				// skip complex properties unless deep, and entity properties unless virtual
				if (typeCode != DataType.COMPLEX_VALUE ? typeCode == DataType.ENTITY_VALUE && !virtual : !deep) continue;

				// removed properties have no default value
				DataValue defaultValue = prop.isRemoved() ? null : prop.getDefaultValue();

				// assign the default value for the property if it exists and if the property does not represent a
				// complex or entity data type
				if (defaultValue != null && !propType.isComplex() && !propType.isEntity())
					this.setDataValue(prop, defaultValue);

				// assign an unset value for nullable properties, except for list types, which must be assigned an empty
				// collection
				else if (prop.isNullable() && !propType.isList()) this.setDataValue(prop, null);

				else if (!propType.isEntity()) this.setDataValue(prop, this.defaultForProperty(prop));
			}

			// recursively set default values for complex and entity properties and collections thereof
			switch (typeCode)
			{
				case DataType.ENTITY_VALUE:
					// Entity recursion needs virtual and a set slot. It skips null entities and
					// entities still flagged default, since those fill themselves on first read.
					if (!virtual || !this.hasDataValue(prop)) break;
					EntityValue struct1 = prop.getNullableEntity(this);
					if (struct1 == null || struct1.isDefault()) break;
					struct1.setDefaultValues(deep, virtual);
					break;

				case DataType.COMPLEX_VALUE:
					// A nullable complex slot that was just filled with null reaches the null
					// check below and is not recursed into.
					if (!deep || !this.hasDataValue(prop)) break;
					ComplexValue struct2 = prop.getNullableComplex(this);
					if (struct2 == null) break;
					struct2.setDefaultValues(deep, virtual);
					break;
				case DataType.COMPLEX_VALUE_LIST:
					if (!deep || !this.hasDataValue(prop)) break;
					// Null list items are skipped, and each item recurses with the same deep and
					// virtual flags.
					ComplexValueList list = prop.getComplexList(this);
					for (int j = 0, n = list.length(); j < n; ++j)
					{
						ComplexValue value = list.getNullable(j);
						if (value != null) value.setDefaultValues(deep, virtual);
					}
					break;
				case DataType.ENTITY_VALUE_LIST:
					if (!virtual || !this.hasDataValue(prop)) break;
					// Entity lists are visited only when virtual is true, and the items are not
					// checked for the default flag the way single entity values are.
					EntityValueList list2 = prop.getEntityList(this);
					for (int j = 0, n = list2.length(); j < n; ++j)
					{
						EntityValue value = list2.getNullable(j);
						if (value != null) value.setDefaultValues(deep, virtual);
					}
					break;
			}
		}
	}


	/**
	 * Assigns a <c>double</c>.
	 */

	public void setDouble(PropertyInfo prop, double val)
	{
		prop.setDouble(this, val);
	}


	/**
	 * Assigns a dynamic property value.
	 */

	public void setDynamic(String key, DataValue val)
	{
		// Creates the map first if it is missing, so setting a key always goes into the instance's
		// own map.
		this.getDynamicProperties().set(key, val);
	}


	/**
	 * Sets the dynamic property map for the structure. Note: The new value is used by reference.
	 */

	public void setDynamicProperties(DataValueMap dynamic)
	{
		_dynamic = dynamic;
	}


	/**
	 * Assigns an <c>entity</c>.
	 */

	public void setEntity(PropertyInfo prop, EntityValue val)
	{
		prop.setEntity(this, val);
	}


	/**
	 * Assigns an <c>entity[]</c>.
	 */

	public void setEntityList(PropertyInfo prop, EntityValueList val)
	{
		prop.setEntityList(this, val);
	}


	/**
	 * Assigns an <c>enum</c>.
	 */

	public void setEnum(PropertyInfo prop, EnumValue val)
	{
		prop.setEnum(this, val);
	}


	/**
	 * Assigns a <c>float</c>.
	 */

	public void setFloat(PropertyInfo prop, float val)
	{
		prop.setFloat(this, val);
	}


	/**
	 * Assigns a <c>globaldatetime</c>.
	 */

	public void setGlobalDateTime(PropertyInfo prop, GlobalDateTime val)
	{
		prop.setValue(this, val);
	}


	/**
	 * Assigns a <c>guid</c>.
	 */

	public void setGuid(PropertyInfo prop, GuidValue val)
	{
		prop.setGuid(this, val);
	}


	/**
	 * Assigns an <c>int</c>.
	 */

	public void setInt(PropertyInfo prop, int val)
	{
		prop.setInt(this, val);
	}


	/**
	 * Assigns an <c>integer</c>.
	 */

	public void setInteger(PropertyInfo prop, BigInteger val)
	{
		prop.setInteger(this, val);
	}


	/**
	 * Assigns a <c>date</c>.
	 */

	public void setLocalDate(PropertyInfo prop, LocalDate val)
	{
		prop.setValue(this, val);
	}


	/**
	 * Assigns a <c>datetime</c>.
	 */

	public void setLocalDateTime(PropertyInfo prop, LocalDateTime val)
	{
		prop.setValue(this, val);
	}


	/**
	 * Assigns a <c>time</c>.
	 */

	public void setLocalTime(PropertyInfo prop, LocalTime val)
	{
		prop.setValue(this, val);
	}


	/**
	 * Assigns a <c>long</c>.
	 */

	public void setLong(PropertyInfo prop, long val)
	{
		prop.setLong(this, val);
	}


	/**
	 * Sets a property value to <c>null</c>.
	 */

	public void setNull(PropertyInfo prop)
	{
		// Goes through setDataValue, so it does nothing on a stream property and stores a
		// set-but-null slot on a non-nullable one.
		this.setDataValue(prop, null);
	}


	/**
	 * Assigns a <c>binary</c>.
	 */

	public void setNullableBinary(PropertyInfo prop, byte[] val)
	{
		prop.setNullableBinary(this, val);
	}


	/**
	 * Assigns a <c>boolean</c>.
	 */

	public void setNullableBoolean(PropertyInfo prop, Boolean val)
	{
		prop.setNullableBoolean(this, val);
	}


	/**
	 * Assigns a <c>byte</c>.
	 */

	public void setNullableByte(PropertyInfo prop, Byte val)
	{
		prop.setNullableByte(this, val);
	}


	/**
	 * Assigns a <c>complex</c>.
	 */

	public void setNullableComplex(PropertyInfo prop, ComplexValue val)
	{
		prop.setNullableComplex(this, val);
	}


	/**
	 * Assigns a <c>daytimeduration</c>.
	 */

	public void setNullableDayTimeDuration(PropertyInfo prop, DayTimeDuration val)
	{
		prop.setValue(this, val);
	}


	/**
	 * Assigns a <c>decimal</c>.
	 */

	public void setNullableDecimal(PropertyInfo prop, BigDecimal val)
	{
		prop.setNullableDecimal(this, val);
	}


	/**
	 * Assigns a <c>double</c>.
	 */

	public void setNullableDouble(PropertyInfo prop, Double val)
	{
		prop.setNullableDouble(this, val);
	}


	/**
	 * Assigns an <c>entity</c>.
	 */

	public void setNullableEntity(PropertyInfo prop, EntityValue val)
	{
		prop.setNullableEntity(this, val);
	}


	/**
	 * Assigns an <c>enum</c>.
	 */

	public void setNullableEnum(PropertyInfo prop, EnumValue val)
	{
		prop.setNullableEnum(this, val);
	}


	/**
	 * Assigns a <c>float</c>.
	 */

	public void setNullableFloat(PropertyInfo prop, Float val)
	{
		prop.setNullableFloat(this, val);
	}


	/**
	 * Assigns a <c>globaldatetime</c>.
	 */

	public void setNullableGlobalDateTime(PropertyInfo prop, GlobalDateTime val)
	{
		prop.setValue(this, val);
	}


	/**
	 * Assigns a <c>guid</c>.
	 */

	public void setNullableGuid(PropertyInfo prop, GuidValue val)
	{
		prop.setNullableGuid(this, val);
	}


	/**
	 * Assigns an <c>int</c>.
	 */

	public void setNullableInt(PropertyInfo prop, Integer val)
	{
		prop.setNullableInt(this, val);
	}


	/**
	 * Assigns an <c>integer</c>.
	 */

	public void setNullableInteger(PropertyInfo prop, BigInteger val)
	{
		prop.setNullableInteger(this, val);
	}


	/**
	 * Assigns a <c>date</c>.
	 */

	public void setNullableLocalDate(PropertyInfo prop, LocalDate val)
	{
		prop.setValue(this, val);
	}


	/**
	 * Assigns a <c>datetime</c>.
	 */

	public void setNullableLocalDateTime(PropertyInfo prop, LocalDateTime val)
	{
		prop.setValue(this, val);
	}


	/**
	 * Assigns a <c>time</c>.
	 */

	public void setNullableLocalTime(PropertyInfo prop, LocalTime val)
	{
		prop.setValue(this, val);
	}


	/**
	 * Assigns a <c>long</c>.
	 */

	public void setNullableLong(PropertyInfo prop, Long val)
	{
		prop.setNullableLong(this, val);
	}


	/**
	 * Assigns a <c>short</c>.
	 */

	public void setNullableShort(PropertyInfo prop, Short val)
	{
		prop.setNullableShort(this, val);
	}


	/**
	 * Assigns a <c>string</c>.
	 */

	public void setNullableString(PropertyInfo prop, String val)
	{
		prop.setNullableString(this, val);
	}


	/**
	 * Assigns ubyte.
	 */

	public void setNullableUnsignedByte(PropertyInfo prop, Integer val)
	{
		// UnsignedByte.ofNullable wraps the Integer before prop.setValue stores it.
		prop.setValue(this, UnsignedByte.ofNullable(val));
	}


	/**
	 * Assigns an optional property value.
	 */

	public void setOptionalValue(PropertyInfo prop, DataValue value)
	{
		// Removed properties are ignored. A null for a non-nullable property unsets the slot
		// instead of storing null as setDataValue would, so hasDataValue then reports false.
		if (prop.isRemoved()) return;

		if (value == null && !prop.isNullable()) this.unsetDataValue(prop);
		else this.setDataValue(prop, value);
	}


	/**
	 * Assigns a required (non-null) property value.
	 */

	public void setRequiredValue(PropertyInfo prop, DataValue value)
	{
		// Passes the call unchanged to setDataValue, with the same null handling.
		this.setDataValue(prop, value);
	}


	/**
	 * Assigns a <c>short</c>.
	 */

	public void setShort(PropertyInfo prop, short val)
	{
		prop.setShort(this, val);
	}


	/**
	 * Assigns a <c>string</c>.
	 */

	public void setString(PropertyInfo prop, String val)
	{
		prop.setString(this, val);
	}


	/**
	 * Assigns ubyte.
	 */

	public void setUnsignedByte(PropertyInfo prop, int val)
	{
		// The int is wrapped with UnsignedByte.of before prop.setValue stores it.
		prop.setValue(this, UnsignedByte.of(val));
	}


	public void setValue(final PropertyInfo prop, final DataValue value)
	{
		// Same behaviour as setDataValue.
		this.setDataValue(prop, value);
	}


	/**
	 * Sets the value path of the structure.
	 */

	public void setValuePath(String valuePath)
	{
		this.valuePath_ = valuePath;
	}


	void set_data(DataValueList val)
	{
		// Replaces only the value list. dataInit and fixInferred always call this together with
		// set_has, so the two tables stay the same length.
		_data_ = val;
	}


	void set_has(BooleanArray val)
	{
		_has_ = val;
	}


	/**
	 * Clears/unsets a property value.
	 */

	public void unsetDataValue(PropertyInfo prop)
	{
		// checkID runs first, so an invalid reference throws even for a stream property; only
		// afterwards are stream slots left as they are.
		int id = this.checkID(prop);

		// do not "unset" stream properties

		if (prop.isStream()) return;

		// erase the property value

		this.get_data().setNullable(id, null);
		// Clearing the flag as well as the value is what makes getDataValue return null and
		// hasDataValue return false afterwards.
		this.get_has().set(id, false);
	}


	//=========================================================================
	//
	// > STATIC FUNCTION
	//
	//=========================================================================

	/**
	 * Returns a new, default stream link.
	 */

	private static StreamLink newStreamLink(PropertyInfo prop, StructureType owner)
	{
		// Each link records both its property and its owning structure type; dataInit stores one
		// in every stream slot.
		StreamLink link = new StreamLink();
		link.setStreamProperty(prop);
		link.setOwningType(owner);
		return link;
	}


	//=========================================================================
	//
	// > GEOGRAPHY
	//
	//=========================================================================

	private static GeographyMultiPoint newGeographyMultiPoint(int srs, MultiPointCoordinates coords)
	{
		// The geography builders each create an empty shape, then set its SRID and its
		// coordinates. defaultForProperty passes them empty coordinate constants.
		GeographyMultiPoint geog = new GeographyMultiPoint();
		geog.setSrsCode(srs);
		geog.setCoordinates(coords);
		return geog;
	}


	private static GeographyLineString newGeographyLineString(int srs, LineStringCoordinates coords)
	{
		GeographyLineString geog = new GeographyLineString();
		geog.setSrsCode(srs);
		geog.setCoordinates(coords);
		return geog;
	}


	private static GeographyPolygon newGeographyPolygon(int srs, PolygonCoordinates coords)
	{
		GeographyPolygon geog = new GeographyPolygon();
		geog.setSrsCode(srs);
		geog.setCoordinates(coords);
		return geog;
	}


	private static GeographyMultiLineString newGeographyMultiLineString(int srs, MultiLineStringCoordinates coords)
	{
		GeographyMultiLineString geog = new GeographyMultiLineString();
		geog.setSrsCode(srs);
		geog.setCoordinates(coords);
		return geog;
	}


	private static GeographyMultiPolygon newGeographyMultiPolygon(int srs, MultiPolygonCoordinates coords)
	{
		GeographyMultiPolygon geog = new GeographyMultiPolygon();
		geog.setSrsCode(srs);
		geog.setCoordinates(coords);
		return geog;
	}


	/**
	 * Takes the geography list first and the SRID second, the reverse order of the other builders,
	 * and defaultForProperty calls it that way.
	 */
	private static GeographyCollection newGeographyCollection(GeographyValueList geogs, int srs)
	{
		GeographyCollection geog = new GeographyCollection();
		geog.setGeographies(geogs);
		geog.setSrsCode(srs);
		return geog;
	}


	//=========================================================================
	//
	// > GEOMETRY
	//
	//=========================================================================

	private static GeometryMultiPoint newGeometryMultiPoint(int srs, MultiPointCoordinates coords)
	{
		// The geometry builders mirror the geography ones, taking the SRID chosen by
		// defaultGeometrySRID.
		GeometryMultiPoint geom = new GeometryMultiPoint();
		geom.setSrsCode(srs);
		geom.setCoordinates(coords);
		return geom;
	}


	private static GeometryLineString newGeometryLineString(int srs, LineStringCoordinates coords)
	{
		GeometryLineString geom = new GeometryLineString();
		geom.setSrsCode(srs);
		geom.setCoordinates(coords);
		return geom;
	}


	private static GeometryPolygon newGeometryPolygon(int srs, PolygonCoordinates coords)
	{
		GeometryPolygon geom = new GeometryPolygon();
		geom.setSrsCode(srs);
		geom.setCoordinates(coords);
		return geom;
	}


	private static GeometryMultiLineString newGeometryMultiLineString(int srs, MultiLineStringCoordinates coords)
	{
		GeometryMultiLineString geom = new GeometryMultiLineString();
		geom.setSrsCode(srs);
		geom.setCoordinates(coords);
		return geom;
	}


	private static GeometryMultiPolygon newGeometryMultiPolygon(int srs, MultiPolygonCoordinates coords)
	{
		GeometryMultiPolygon geom = new GeometryMultiPolygon();
		geom.setSrsCode(srs);
		geom.setCoordinates(coords);
		return geom;
	}


	/**
	 * Like the geography collection builder, this takes the list before the SRID.
	 */
	private static GeometryCollection newGeometryCollection(GeometryValueList geoms, int srs)
	{
		GeometryCollection geom = new GeometryCollection();
		geom.setGeometries(geoms);
		geom.setSrsCode(srs);
		return geom;
	}


	//=========================================================================
	//
	// > VIRTUAL
	//
	//=========================================================================

	/**
	 * Returns <c>true</c> if the instance represents a proxy type, else <c>false</c>.
	 */

	public boolean isProxy()
	{
		// Returns false here; within this class, the value only changes the wording of
		// explainUndefinedProperties.
		return false;
	}

}
