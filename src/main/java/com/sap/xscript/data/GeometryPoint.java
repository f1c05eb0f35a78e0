package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.MutableInt;

/**
 * Represents a single point in space.
 */
public class GeometryPoint extends GeometryValue {

	/**
	 * The coordinates stay unset until setCoordinates is called, so getCoordinates fails on a bare
	 * instance.
	 */
	public GeometryPoint() {
	}

	/**
	 * Returns a {@link GeometryPoint} representation of the given {@code value} or {@code null} if the given {@code value} is not representable as a {@link GeometryPoint}.
	 *
	 * @param value  A valid {@link DataValue}
	 *
	 * @return a {@link GeometryPoint} representation of the given {@code value} or {@code null} if the given {@code value} is not representable as a {@link GeometryPoint}
	 *
	 */
	public static GeometryPoint castOptional(DataValue value)
	{
		// Yields null rather than throwing when the value is not a GeometryPoint.
		return Any_asNullable_data_GeometryPoint.cast(value);
	}

	/**
	 * Returns a {@link GeometryPoint} representation of the given {@code value}.
	 * <p>If the given {@code value} is not representable as a {@link GeometryPoint}, an instance of {@code UsageException} will be thrown.</p>
	 *
	 * @param value  A valid {@link DataValue}
	 *
	 * @return a {@link GeometryPoint} representation of the given {@code value}
	 *
	 */
	public static GeometryPoint castRequired(DataValue value)
	{
		return Any_as_data_GeometryPoint.cast(value);
	}

	/**
	 * Formats this {@link GeometryPoint} as a Well-Known Text (WKT) string.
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
	 * Formats this {@link GeometryPoint} as a Well-Known Text (WKT) string.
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
	 * The point coordinates assigned to this point. 
	 */
	private PointCoordinates coordinates_;

	public PointCoordinates getCoordinates() {
		// Fails through CheckProperty when no coordinates were assigned.
		return CheckProperty.isDefined(this, "GeometryPoint.coordinates", this.coordinates_);
	}

	@Override
	public DataType getDataType() {
		return BasicType.GEOMETRY_POINT;
	}
	
	/**
	 * Parses a GeoJSON string 'text' into a {@link GeometryPoint}.
	 *
	 * @param text A string in GeoJSON format
	 * 
	 * @return The resulting {@link GeometryPoint} value.
	 */
	public static GeometryPoint parse(String text) {
		return Any_as_data_GeometryPoint.cast(GeometryValue.parseAny(text, BasicType.GEOMETRY_POINT));
	}

	/**
	 * Parses a Well-Known Text (WKT) string 'text' into a {@link GeometryPoint}.
	 * 
	 * <p>For details, see {@link WellKnownText}.</p>
	 *
	 * @param text A string in Well-Known Text (WKT) format without SRID.
	 * 
	 * @return The resulting {@link GeometryPoint} value.
	 */
	public static GeometryPoint parseWKT(String text) {
		return GeometryPoint.parseWKT(text, false);
	}

	/**
	 * Parses a Well-Known Text (WKT) string 'text' into a {@link GeometryPoint}.
	 * 
	 * <p>For details, see {@link WellKnownText}.</p>
	 *
	 * @param text A string in Well-Known Text (WKT) format without SRID (when omitting the 'includePrefix' parameter or setting it to {@code false}) 
	 *             or with a SRID (when setting 'includePrefix' to {@code true}).
	 * @param includePrefix If {@code true}, the 'text' contains a SRID in prefix format at the beginning.
	 * 
	 * @return The resulting {@link GeometryPoint} value.
	 */
	public static GeometryPoint parseWKT(String text, boolean includePrefix) {
		
		// Parse the SRID.
		MutableInt srid = createMutableInt(0);
		// The prefix is stripped first so the coordinate parser sees only the geometry body.
		String body = WellKnownText.afterParsingSRID(text, srid, includePrefix);
		
		// Parse the coordinates.
		PointCoordinates c = PointCoordinates.parseWKT(body);
		// The SRID is the parsed one, or zero when there was no prefix.
		return createPoint(srid.getValue(), c);
	}

	public void setCoordinates(PointCoordinates value) { this.coordinates_ = value;	}

	private static MutableInt createMutableInt(int value) {
		MutableInt result = new MutableInt();
		result.setValue(value);
		return result;
	}

	private static GeometryPoint createPoint(int srid, PointCoordinates coordinates) {
		GeometryPoint result = new GeometryPoint();
		result.setSrsCode(srid);
		result.setCoordinates(coordinates);
		return result;
	}
}
