package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.MutableInt;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UsageException;
import com.sap.xscript.json.GeoJson;

/**
 * The abstract superclass of all geometry types.
 */
public abstract class GeometryValue extends GeospatialValue {

	/**
	 * The default SRID assigned to a {@link GeometryValue} when parsing it without any explicit assignment.
	 */
	public static final int DEFAULT_SRID = 0;

	public GeometryValue() {
	}

	/**
	 * Returns a {@link GeometryValue} representation of the given {@code value} or {@code null} 
	 * if the given {@code value} is not representable as a {@link GeometryValue}.
	 *
	 * @param value  A valid {@link DataValue}
	 *
	 * @return a {@link GeometryValue} representation of the given {@code value} or {@code null} 
	 * if the given {@code value} is not representable as a {@link GeometryValue}
	 *
	 */
	public static GeometryValue castOptional(DataValue value)
	{
		// Yields null rather than throwing when the value is not a GeometryValue.
		return Any_asNullable_data_GeometryValue.cast(value);
	}

	/**
	 * Returns a {@link GeometryValue} representation of the given {@code value}.
	 * <p>If the given {@code value} is not representable as a {@link GeometryValue}, an instance of {@code UsageException} will be thrown.</p>
	 *
	 * @param value  A valid {@link DataValue}
	 *
	 * @return a {@link GeometryValue} representation of the given {@code value}
	 *
	 */
	public static GeometryValue castRequired(DataValue value)
	{
		return Any_as_data_GeometryValue.cast(value);
	}

	/**
	 * Formats this {@link GeometryValue} as a Well-Known Text (WKT) string.
	 * 
	 * <p>For details, see {@link WellKnownText}.</p>
	 *
	 * @return a Well-Known Text (WKT) string.
	 */
	public String formatWKT() {
		// Subclasses override this as well, and each of them delegates to formatWKT(false) in the
		// same way.
		return formatWKT(false);
	}

	/**
	 * Formats this {@link GeometryValue} as a Well-Known Text (WKT) string.
	 * 
	 * <p>For details, see {@link WellKnownText}.</p>
	 *
	 * @param includePrefix If {@code true}, the returned string includes the prefix of the SRID. 
	 * 
	 * @return a Well-Known Text (WKT) string.
	 */
	public abstract String formatWKT(boolean includePrefix);
	
	/**
	 * The SRID this geometric value is assigned to. By default, this member equals
	 * {@link GeometryValue#DEFAULT_SRID}.
	 */
	private int _srsCode = 0;
	
	@Override
	public int getSrsCode() { return _srsCode; }

	/**
	 * The human-readable name of the SRS, if applicable.
	 */
	private String _srsName = null;
	
	@Override
	public String getSrsName() { return _srsName; }

	/**
	 * Parses a GeoJSON string 'text' into a geometry value of the given data type 'dt'.
	 * 
	 * <p>See also {@link GeometryValue#parseAnyWKT}.</p>
	 *
	 * @param text The GeoJSON source.
	 * @param dt The target data type.
	 * @return The parsed geometry value.
	 * @throws UsageException 'dt' is not a geometry type.
	 */
	public static GeometryValue parseAny(String text, DataType dt) {
		// The type is checked before any parsing, so a non-geometry type fails with a
		// UsageException even when the text is valid.
		if (!dt.isGeometry())
			throw UsageException.withMessage("Expected Geometry type, found " + dt.getName() + ".");
		return Any_as_data_GeometryValue.cast(GeoJson.parse(text, dt));
	}
	
	/**
	 * Parses a WKT string 'text' into a geometry value of any possible type.
	 * 
	 * <p>The function automatically recognizes any of the following types:
	 * <p><ul>
	 * <li>GeometryPoint
	 * <li>GeometryLineString
	 * <li>GeometryPolygon
	 * <li>GeometryMultiPoint
	 * <li>GeometryMultiLineString
	 * <li>GeometryMultiPolygon
	 * <li>GeometryCollection
	 * </ul>
	 * 
	 * @param text The WKT source without SRID prefix.
	 * @return The parsed geometry value.
	 * @throws WellKnownTextException 'text' does not start with a known geometry type.
	 */
	public static GeometryValue parseAnyWKT(String text) {
		return parseAnyWKT(text, false);
	}

	/**
	 * Parses a WKT string 'text' into a geometry value of any possible type.
	 * 
	 * <p>The function automatically recognizes any of the following types:
	 * <p><ul>
	 * <li>GeometryPoint
	 * <li>GeometryLineString
	 * <li>GeometryPolygon
	 * <li>GeometryMultiPoint
	 * <li>GeometryMultiLineString
	 * <li>GeometryMultiPolygon
	 * <li>GeometryCollection
	 * </ul>
	 * 
	 * <p>If 'includePrefix' is {@code true}, a SRID prefix is recognized and applied to the result.</p>
	 * 
	 * @param text 					The WKT source.
	 * @param includePrefix If {@code true}, the 'text' contains a SRID in prefix format at the beginning.
	 * 
	 * @return The parsed geometry value.
	 * @throws WellKnownTextException 'text' does not start with a known geometry type.
	 */
	public static GeometryValue parseAnyWKT(String text, boolean includePrefix) {
		
		// Be case-insensitive and allow leading and trailing whitespace.
		String u = StringFunction.trim(StringFunction.toUpperCase(text));
		
		// Process the intrinsic SRID prefix if needed.
		MutableInt intrinsicSRID = createMutableInt(0);
		// Runs on the upper-cased text, so the SRID prefix is matched case-insensitively too.
		u = WellKnownText.afterParsingSRID(u, intrinsicSRID, includePrefix);
		
		// Parse the value.
		GeometryValue result = null;
		// The text is upper-cased here, but each type's parseWKT receives it with the SRID prefix
		// already removed.
		if(StringFunction.startsWith(u, "POINT"))
			result = GeometryPoint.parseWKT(u);
		else if(StringFunction.startsWith(u, "MULTIPOINT"))
			result = GeometryMultiPoint.parseWKT(u);
		else if(StringFunction.startsWith(u, "LINESTRING"))
			result = GeometryLineString.parseWKT(u);
		else if(StringFunction.startsWith(u, "MULTILINESTRING"))
			result = GeometryMultiLineString.parseWKT(u);
		else if(StringFunction.startsWith(u, "POLYGON"))			
			result = GeometryPolygon.parseWKT(u);
		else if(StringFunction.startsWith(u, "MULTIPOLYGON"))
			result = GeometryMultiPolygon.parseWKT(u);
		else if(StringFunction.startsWith(u, "COLLECTION") || StringFunction.startsWith(u, "GEOMETRYCOLLECTION"))
			result = GeometryCollection.parseWKT(u);
		else
			throw WellKnownTextException.withMessage(CharBuffer.join2("Invalid geometry well-known text: ", text));

		// Set the intrinsic SRID.
		result = (GeometryValue) NullableObject.getValue(result);
		// Overwrites whatever SRID the type parser set, so the result carries the prefix SRID, or
		// zero when there was none.
		result.setSrsCode(intrinsicSRID.getValue());

		return result;
	}

	@Override
	public void setSrsCode(int value) { this._srsCode = value; }
	
	@Override
	public void setSrsName(String value) { this._srsName = value; }
	
	/**
	 * Returns the geometric value as a GeoJSON string.
	 *
	 * @return the geometric value as a GeoJSON string.
	 */
	@Override
	public String toString()
	{
		return GeoJson.format(this);
	}
	
	/**
	 * Gets a Point from latitude and longitude
	 */
	public static GeometryPoint withLatitudeLongitude(final double lat, final double lon)
	{
		// The arguments are swapped on purpose: longitude becomes x and latitude becomes y.
		return GeometryPoint.withXY(lon, lat);
	}

	/**
	 * Create a geometry point value using x and y coordinates.
	 */
	public static GeometryPoint withXY(double x, double y) {
		return createPoint(PointCoordinates.withXY(x, y));
	}

	/**
	 * Create a geometry point value using x, y and m coordinates.
	 */
	public static GeometryPoint withXYM(double x, double y, double m) {
		return createPoint(PointCoordinates.withXYM(x, y, m));
	}

	/**
	 * Create a geometry point value using x, y, and z coordinates.
	 */
	public static GeometryPoint withXYZ(double x, double y, double z) {
		return createPoint(PointCoordinates.withXYZ(x, y, z));
	}

	/**
	 * Create a geometry point value using x, y, z, and m coordinates.
	 */
	public static GeometryPoint withXYZM(double x, double y, double z, double m) {
		return createPoint(PointCoordinates.withXYZM(x, y, z, m));
	}

	private static MutableInt createMutableInt(int value) {
		MutableInt result = new MutableInt();
		result.setValue(value);
		return result;
	}

	/**
	 * The SRID is left at its field default of zero.
	 */
	private static GeometryPoint createPoint(PointCoordinates coordinates) {
		GeometryPoint result = new GeometryPoint();
		result.setCoordinates(coordinates);
		return result;
	}
}
