package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.MutableInt;

/**
 * Represents a simple 'line string' in the form of a list of points.
 */
public class GeometryLineString extends GeometryValue {

	/**
	 * The coordinates stay unset until setCoordinates is called, so getCoordinates fails on a bare
	 * instance.
	 */
	public GeometryLineString() {
	}

	/**
	 * Returns a {@link GeometryLineString} representation of the given {@code value} or {@code null} 
	 * if the given {@code value} is not representable as a {@link GeometryLineString}.
	 *
	 * @param value  A valid {@link DataValue}
	 *
	 * @return a {@link GeometryLineString} representation of the given {@code value} or {@code null} 
	 * if the given {@code value} is not representable as a {@link GeometryLineString}
	 *
	 */
	public static GeometryLineString castOptional(DataValue value)
	{
		// Yields null rather than throwing when the value is not a GeometryLineString.
		return Any_asNullable_data_GeometryLineString.cast(value);
	}

	/**
	 * Returns a {@link GeometryLineString} representation of the given {@code value}.
	 * <p>If the given {@code value} is not representable as a {@link GeometryLineString}, 
	 * an instance of {@code UsageException} will be thrown.</p>
	 *
	 * @param value  A valid {@link DataValue}
	 *
	 * @return a {@link GeometryLineString} representation of the given {@code value}
	 *
	 */
	public static GeometryLineString castRequired(DataValue value)
	{
		return Any_as_data_GeometryLineString.cast(value);
	}
	
	/**
	 * Formats this {@link GeometryLineString} as a Well-Known Text (WKT) string.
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
	 * Formats this {@link GeometryLineString} as a Well-Known Text (WKT) string.
	 * 
	 * <p>For details, see {@link WellKnownText}.</p>
	 *
	 * @param includePrefix If {@code true}, the returned string includes the prefix of the SRID. 
	 * 
	 * @return a Well-Known Text (WKT) string.
	 */
	@Override
	public String formatWKT(boolean includePrefix) {
		// The prefix is empty unless includePrefix is true, and the coordinates supply the keyword
		// and the point list.
		return CharBuffer.join2(
				WellKnownText.optionalSRID(this.getSrsCode(), includePrefix), 
				this.getCoordinates().formatWKT());
	}


	/**
	 * The point coordinates assigned to this line string.
	 */
	private LineStringCoordinates coordinates_;

	public LineStringCoordinates getCoordinates() {
		// Fails through CheckProperty when no coordinates were assigned.
		return CheckProperty.isDefined(this, "GeometryLineString.coordinates", this.coordinates_);
	}

	@Override
	public DataType getDataType() {
		return BasicType.GEOMETRY_LINE_STRING;
	}
	
	/**
	 * Parses a GeoJSON string 'text' into a {@link GeometryLineString}.
	 *
	 * @param text A string in GeoJSON format
	 * 
	 * @return The resulting {@link GeometryLineString} value.
	 */
	public static GeometryLineString parse(String text) {
		return Any_as_data_GeometryLineString.cast(GeometryValue.parseAny(text, BasicType.GEOMETRY_LINE_STRING));
	}

	/**
	 * Parses a Well-Known Text (WKT) string 'text' into a {@link GeometryLineString}.
	 * 
	 * <p>For details, see {@link WellKnownText}.</p>
	 *
	 * @param text A string in Well-Known Text (WKT) format without SRID.
	 * 
	 * @return The resulting {@link GeometryLineString} value.
	 */
	public static GeometryLineString parseWKT(String text) {
		return GeometryLineString.parseWKT(text, false);
	}

	/**
	 * Parses a Well-Known Text (WKT) string 'text' into a {@link GeometryLineString}.
	 * 
	 * <p>For details, see {@link WellKnownText}.</p>
	 *
	 * @param text A string in Well-Known Text (WKT) format without SRID (when omitting the 'includePrefix' parameter or setting it to {@code false}) 
	 *             or with a SRID (when setting 'includePrefix' to {@code true}).
	 * @param includePrefix If {@code true}, the 'text' contains a SRID in prefix format at the beginning.
	 * 
	 * @return The resulting {@link GeometryLineString} value.
	 */
	public static GeometryLineString parseWKT(String text, boolean includePrefix) {
		
		// Parse the SRID.
		MutableInt srid = createMutableInt(0);
		// The SRID is read first, because the coordinate parser expects the body without any
		// prefix.
		String body = WellKnownText.afterParsingSRID(text, srid, includePrefix);
		
		// Parse the coordinates.
		LineStringCoordinates c = LineStringCoordinates.parseWKT(body);
		// The SRID remains zero unless a prefix was both allowed and present.
		return createLineString(srid.getValue(), c);
	}

	public void setCoordinates(LineStringCoordinates value) { this.coordinates_ = value;	}

	private static MutableInt createMutableInt(int value) {
		MutableInt result = new MutableInt();
		result.setValue(value);
		return result;
	}

	private static GeometryLineString createLineString(int srid, LineStringCoordinates coordinates) {
		GeometryLineString result = new GeometryLineString();
		result.setSrsCode(srid);
		result.setCoordinates(coordinates);
		return result;
	}
}
