package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.MutableInt;

/**
 * Represents a polygon.
 */
public class GeometryPolygon extends GeometryValue {

	/**
	 * The coordinates stay unset until setCoordinates is called, so getCoordinates fails on a bare
	 * instance.
	 */
	public GeometryPolygon() {
	}

	/**
	 * Returns a {@link GeometryPolygon} representation of the given {@code value} or {@code null} if the given {@code value} is not representable as a {@link GeometryPolygon}.
	 *
	 * @param value  A valid {@link DataValue}
	 *
	 * @return a {@link GeometryPolygon} representation of the given {@code value} or {@code null} if the given {@code value} is not representable as a {@link GeometryPolygon}
	 *
	 */
	public static GeometryPolygon castOptional(DataValue value)
	{
		// Yields null rather than throwing when the value is not a GeometryPolygon.
		return Any_asNullable_data_GeometryPolygon.cast(value);
	}

	/**
	 * Returns a {@link GeometryPolygon} representation of the given {@code value}.
	 * <p>If the given {@code value} is not representable as a {@link GeometryPolygon}, an instance of {@code UsageException} will be thrown.</p>
	 *
	 * @param value  A valid {@link DataValue}
	 *
	 * @return a {@link GeometryPolygon} representation of the given {@code value}
	 *
	 */
	public static GeometryPolygon castRequired(DataValue value)
	{
		return Any_as_data_GeometryPolygon.cast(value);
	}

	/**
	 * Formats this {@link GeometryPolygon} as a Well-Known Text (WKT) string.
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
	 * Formats this {@link GeometryPolygon} as a Well-Known Text (WKT) string.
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
	 * The coordinates assigned to this polygon. 
	 */
	private PolygonCoordinates coordinates_;

	public PolygonCoordinates getCoordinates() {
		// Fails through CheckProperty when no coordinates were assigned.
		return CheckProperty.isDefined(this, "GeometryPolygon.coordinates", this.coordinates_);
	}

	@Override
	public DataType getDataType() {
		return BasicType.GEOMETRY_POLYGON;
	}
	
	/**
	 * Parses a GeoJSON string 'text' into a {@link GeometryPolygon}.
	 *
	 * @param text A string in GeoJSON format
	 * 
	 * @return The resulting {@link GeometryPolygon} value.
	 */
	public static GeometryPolygon parse(String text) {
		return Any_as_data_GeometryPolygon.cast(GeometryValue.parseAny(text, BasicType.GEOMETRY_POLYGON));
	}

	/**
	 * Parses a Well-Known Text (WKT) string 'text' into a {@link GeometryPolygon}.
	 * 
	 * <p>For details, see {@link WellKnownText}.</p>
	 *
	 * @param text A string in Well-Known Text (WKT) format without SRID.
	 * 
	 * @return The resulting {@link GeometryPolygon} value.
	 */
	public static GeometryPolygon parseWKT(String text) {
		return GeometryPolygon.parseWKT(text, false);
	}

	/**
	 * Parses a Well-Known Text (WKT) string 'text' into a {@link GeometryPolygon}.
	 * 
	 * <p>For details, see {@link WellKnownText}.</p>
	 *
	 * @param text A string in Well-Known Text (WKT) format without SRID (when omitting the 'includePrefix' parameter or setting it to {@code false}) 
	 *             or with a SRID (when setting 'includePrefix' to {@code true}).
	 * @param includePrefix If {@code true}, the 'text' contains a SRID in prefix format at the beginning.
	 * 
	 * @return The resulting {@link GeometryPolygon} value.
	 */
	public static GeometryPolygon parseWKT(String text, boolean includePrefix) {
		
		// Parse the SRID.
		MutableInt srid = createMutableInt(0);
		// The prefix is stripped first so the coordinate parser sees only the geometry body.
		String body = WellKnownText.afterParsingSRID(text, srid, includePrefix);
		
		// Parse the coordinates.
		PolygonCoordinates c = PolygonCoordinates.parseWKT(body);
		// The SRID is the parsed one, or zero when there was no prefix.
		return createPolygon(srid.getValue(), c);
	}

	public void setCoordinates(PolygonCoordinates value) { this.coordinates_ = value;	}

	private static MutableInt createMutableInt(int value) {
		MutableInt result = new MutableInt();
		result.setValue(value);
		return result;
	}

	private static GeometryPolygon createPolygon(int srid, PolygonCoordinates coordinates) {
		GeometryPolygon result = new GeometryPolygon();
		result.setSrsCode(srid);
		result.setCoordinates(coordinates);
		return result;
	}
}
