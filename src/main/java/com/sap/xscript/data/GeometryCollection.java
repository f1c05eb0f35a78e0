package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.MutableInt;
import com.sap.xscript.core.StringFunction;

/**
 * Represents a ‘geometry collection’, that is, several GeometryValue values represented by a single instance of this class.
 */
public class GeometryCollection extends GeometryValue {

	/**
	 * A new instance has no geometries until setGeometries is called, so getGeometries fails on it
	 * through CheckProperty.
	 */
	public GeometryCollection() {
	}

	/**
	 * Returns a {@link GeometryCollection} representation of the given {@code value} or {@code null} if the given {@code value} is not representable as a {@link GeometryCollection}.
	 *
	 * @param value  A valid {@link DataValue}
	 *
	 * @return a {@link GeometryCollection} representation of the given {@code value} or {@code null} if the given {@code value} is not representable as a {@link GeometryCollection}
	 *
	 */
	public static GeometryCollection castOptional(DataValue value)
	{
		// Yields null rather than throwing when the value is not a GeometryCollection.
		return Any_asNullable_data_GeometryCollection.cast(value);
	}

	/**
	 * Returns a {@link GeometryCollection} representation of the given {@code value}.
	 * <p>If the given {@code value} is not representable as a {@link GeometryCollection}, an instance of {@code UsageException} will be thrown.</p>
	 *
	 * @param value  A valid {@link DataValue}
	 *
	 * @return a {@link GeometryCollection} representation of the given {@code value}
	 *
	 */
	public static GeometryCollection castRequired(DataValue value)
	{
		return Any_as_data_GeometryCollection.cast(value);
	}

	/**
	 * Formats this {@link GeometryCollection} as a Well-Known Text (WKT) string.
	 * 
	 * <p>For details, see {@link WellKnownText}.</p>
	 *
	 * @return a Well-Known Text (WKT) string.
	 */
	@Override
	public String formatWKT() {
		return formatWKT(false);
	}
	
	/**
	 * Formats this {@link GeometryCollection} as a Well-Known Text (WKT) string.
	 * 
	 * <p>For details, see {@link WellKnownText}.</p>
	 *
	 * @param includePrefix If {@code true}, the returned string includes the prefix of the SRID.
	 * 
	 * @return a Well-Known Text (WKT) string.
	 */
	@Override
	public String formatWKT(boolean includePrefix) {
		// The SRID prefix, if requested, appears once before the whole collection and is never
		// repeated inside the items.
		return CharBuffer.join4(WellKnownText.optionalSRID(this.getSrsCode(), includePrefix), "Collection(", 
				List_map_GeometryValueList_StringList.call(this.getGeometries(), 
						// Items are always formatted without their own SRID prefix.
						new Function1<GeometryValue, String>() {  @Override public String call(GeometryValue v) { return v.formatWKT(false); }}).join(","), ")");
	}
	

	@Override
	public DataType getDataType() {
		return BasicType.GEOMETRY_COLLECTION;
	}
	
	/**
	 * An embedded list of the geometries assigned to this collection.
	 * 
	 * <p>The items are formatted and parsed without a SRID prefix of their own.</p>
	 */
	private GeometryValueList geometries_;

	public GeometryValueList getGeometries() {
		// Fails through CheckProperty when no list was assigned, so callers never receive a null
		// list.
		return CheckProperty.isDefined(this, "GeometryCollection.geometries", this.geometries_);
	}

	/**
	 * Parses a GeoJSON string 'text' into a {@link GeometryCollection}.
	 *
	 * @param text A string in GeoJSON format
	 * 
	 * @return The resulting {@link GeometryCollection} value.
	 */
	public static GeometryCollection parse(String text) {
		return Any_as_data_GeometryCollection.cast(GeometryValue.parseAny(text, BasicType.GEOMETRY_COLLECTION));
	}

	/**
	 * Parses a Well-Known Text (WKT) string 'text' into a {@link GeometryCollection}.
	 * 
	 * <p>For details, see {@link WellKnownText}.</p>
	 *
	 * @param text A string in Well-Known Text (WKT) format without SRID.
	 * 
	 * @return The resulting {@link GeometryCollection} value.
	 */
	public static GeometryCollection parseWKT(String text) {
		return GeometryCollection.parseWKT(text, false);
	}

	/**
	 * Parses a Well-Known Text (WKT) string 'text' into a {@link GeometryCollection}.
	 * 
	 * <p>For details, see {@link WellKnownText}.</p>
	 *
	 * @param text A string in Well-Known Text (WKT) format without SRID (when omitting the 'includePrefix' parameter or setting it to {@code false}) 
	 *             or with a SRID (when setting 'includePrefix' to {@code true}).
	 * @param includePrefix If {@code true}, the 'text' contains a SRID in prefix format at the beginning.
	 * 
	 * @return The resulting {@link GeometryCollection} value.
	 */
	public static GeometryCollection parseWKT(String text, boolean includePrefix) {
		
		// Parse the geometry collection.
		MutableInt srid = createMutableInt(0);
		String body = WellKnownText.afterParsingSRID(text, srid, includePrefix);
		// Both the long and the short keyword are accepted, and the choice is made on the first
		// letter only, so any body starting with G is checked against GeometryCollection.
		body = WellKnownText.expectKindParens(body, StringFunction.startsWith(body, "G") ? "GeometryCollection" : "Collection", true);
		// Each comma-separated item at the top level becomes one entry, parsed later on its own.
		StringList items = WellKnownText.splitWithComma(body);

		// Assign the items.
		GeometryCollection result = createCollection(new GeometryValueList(), srid.getValue());		
		int count = items.length();
		for (int i = 0; i < count; ++i) {
			// Items are parsed without a SRID prefix, and parseAnyWKT sets each item's code to the
			// default of zero.
			GeometryValue item = GeometryValue.parseAnyWKT(items.get(i));
			result.getGeometries().add(item);
		}
		
		return result;
	}

	public void setGeometries(GeometryValueList value) { this.geometries_ = value;	}

	/**
	 * Holds the SRID written by afterParsingSRID, and stays at zero when no prefix is parsed.
	 */
	private static MutableInt createMutableInt(int value) {
		MutableInt result = new MutableInt();
		result.setValue(value);
		return result;
	}

	private static GeometryCollection createCollection(GeometryValueList geometries, int srid) {
		GeometryCollection result = new GeometryCollection();
		result.setGeometries(geometries);
		result.setSrsCode(srid);
		return result;
	}
}
