package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.MutableInt;

/**
 * Represents a 'multi-linestring', that is, a collection of line strings.
 */
public class GeometryMultiLineString extends GeometryValue {

	/**
	 * The coordinates stay unset until setCoordinates is called, so getCoordinates fails on a bare
	 * instance.
	 */
	public GeometryMultiLineString() {
	}

	/**
	 * Returns a {@link GeometryMultiLineString} representation of the given {@code value} or {@code null} 
	 * if the given {@code value} is not representable as a {@link GeometryMultiLineString}.
	 *
	 * @param value  A valid {@link DataValue}
	 *
	 * @return a {@link GeometryMultiLineString} representation of the given {@code value} or {@code null} 
	 * if the given {@code value} is not representable as a {@link GeometryMultiLineString}
	 *
	 */
	public static GeometryMultiLineString castOptional(DataValue value)
	{
		// Yields null rather than throwing when the value is not a GeometryMultiLineString.
		return Any_asNullable_data_GeometryMultiLineString.cast(value);
	}

	/**
	 * Returns a {@link GeometryMultiLineString} representation of the given {@code value}.
	 * <p>If the given {@code value} is not representable as a {@link GeometryMultiLineString}, 
	 * an instance of {@code UsageException} will be thrown.</p>
	 *
	 * @param value  A valid {@link DataValue}
	 *
	 * @return a {@link GeometryMultiLineString} representation of the given {@code value}
	 *
	 */
	public static GeometryMultiLineString castRequired(DataValue value)
	{
		return Any_as_data_GeometryMultiLineString.cast(value);
	}
	
	/**
	 * Formats this {@link GeometryMultiLineString} as a Well-Known Text (WKT) string.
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
	 * Formats this {@link GeometryMultiLineString} as a Well-Known Text (WKT) string.
	 * 
	 * <p>For details, see {@link WellKnownText}.</p>
	 *
	 * @param includePrefix If {@code true}, the returned string includes the prefix of the SRID. 
	 * 
	 * @return a Well-Known Text (WKT) string.
	 */
	@Override
	public String formatWKT(boolean includePrefix) {
		// The SRID prefix appears only when includePrefix is true, and the coordinates produce the
		// rest of the text.
		return CharBuffer.join2(WellKnownText.optionalSRID(getSrsCode(), includePrefix), getCoordinates().formatWKT());
	}

	/**
	 * The coordinates assigned to this multi-line string.
	 */
	private MultiLineStringCoordinates coordinates_;

	public MultiLineStringCoordinates getCoordinates() {
		// Fails through CheckProperty when no coordinates were assigned.
		return CheckProperty.isDefined(this, "GeometryMultiLineString.coordinates",
				this.coordinates_);
	}

	@Override
	public DataType getDataType() {
		return BasicType.GEOMETRY_MULTI_LINE_STRING;
	}
	
	/**
	 * Parses a GeoJSON string 'text' into a {@link GeometryMultiLineString}.
	 *
	 * @param text A string in GeoJSON format
	 * 
	 * @return The resulting {@link GeometryMultiLineString} value.
	 */
	public static GeometryMultiLineString parse(String text) {
		return Any_as_data_GeometryMultiLineString.cast(GeometryValue.parseAny(text, BasicType.GEOMETRY_MULTI_LINE_STRING));
	}

	/**
	 * Parses a Well-Known Text (WKT) string 'text' into a {@link GeometryMultiLineString}.
	 * 
	 * <p>For details, see {@link WellKnownText}.</p>
	 *
	 * @param text A string in Well-Known Text (WKT) format without SRID.
	 * 
	 * @return The resulting {@link GeometryMultiLineString} value.
	 */
	public static GeometryMultiLineString parseWKT(String text) {
		return GeometryMultiLineString.parseWKT(text, false);
	}

	/**
	 * Parses a Well-Known Text (WKT) string 'text' into a {@link GeometryMultiLineString}.
	 * 
	 * <p>For details, see {@link WellKnownText}.</p>
	 *
	 * @param text A string in Well-Known Text (WKT) format without SRID (when omitting the 'includePrefix' parameter or setting it to {@code false}) 
	 *             or with a SRID (when setting 'includePrefix' to {@code true}).
	 * @param includePrefix If {@code true}, the 'text' contains a SRID in prefix format at the beginning.
	 * 
	 * @return The resulting {@link GeometryMultiLineString} value.
	 */
	public static GeometryMultiLineString parseWKT(String text, boolean includePrefix) {
		
		// Parse the SRID.
		MutableInt srid = createMutableInt(0);
		// The prefix is stripped first so the coordinate parser sees only the geometry body.
		String body = WellKnownText.afterParsingSRID(text, srid, includePrefix);
		
		// Parse the coordinates.
		MultiLineStringCoordinates c = MultiLineStringCoordinates.parseWKT(body);
		// The SRID is the parsed one, or zero when there was no prefix.
		return createMultiLineString(srid.getValue(), c);
	}

	public void setCoordinates(MultiLineStringCoordinates value) { this.coordinates_ = value;	}

	private static MutableInt createMutableInt(int value) {
		MutableInt result = new MutableInt();
		result.setValue(value);
		return result;
	}

	private static GeometryMultiLineString createMultiLineString(int srid, MultiLineStringCoordinates coordinates) {
		GeometryMultiLineString result = new GeometryMultiLineString();
		result.setSrsCode(srid);
		result.setCoordinates(coordinates);
		return result;
	}
}
