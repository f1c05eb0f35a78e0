/*
 * Point geography built either from well-known text or directly from coordinate values. WKT
 * parsing and formatting follow the same path as the other geography kinds: an optional SRID
 * prefix, then the coordinates. The with... factories build PointCoordinates and wrap them through
 * a create overload that leaves srsCode at the base-class default.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.MutableInt;

public class GeographyPoint extends GeographyValue {

    public static GeographyPoint castOptional(DataValue value) {
        return Any_asNullable_data_GeographyPoint.cast(value);
    }

    public static GeographyPoint castRequired(DataValue value) {
        return Any_as_data_GeographyPoint.cast(value);
    }

    public String formatWKT() {
        return formatWKT(false);
    }

    public String formatWKT(boolean withSRID) {
        // withSRID controls only the prefix, never the coordinate text.
        return CharBuffer.join2(
            WellKnownText.optionalSRID(getSrsCode(), withSRID),
            getCoordinates().formatWKT());
    }

    public PointCoordinates getCoordinates() {
        return CheckProperty.isDefined(this, "GeographyPoint.coordinates", _coordinates);
    }

    public DataType getDataType() {
        return BasicType.GEOGRAPHY_POINT;
    }

    public static GeographyPoint parse(String text) {
        return Any_as_data_GeographyPoint.cast(GeographyValue.parseAny(text, BasicType.GEOGRAPHY_POINT));
    }

    public static GeographyPoint parseWKT(String text) {
        return parseWKT(text, false);
    }

    public static GeographyPoint parseWKT(String text, boolean isOptionalFormat) {
        MutableInt srsCode = newMutableInt(GeographyValue.DEFAULT_SRID);
        // The holder starts at DEFAULT_SRID and is replaced only when the text carries an SRID
        // prefix; the text after it is what PointCoordinates.parseWKT reads.
        text = WellKnownText.afterParsingSRID(text, srsCode, isOptionalFormat);

        return create(
            srsCode.getValue(),
            PointCoordinates.parseWKT(text));
    }

    public void setCoordinates(PointCoordinates value) {
        _coordinates = value;
    }

    public static GeographyPoint withLatitudeLongitude(double latitude, double longitude) {
        // Latitude maps to y and longitude to x, so withLatitudeLongitude(48.1, 11.6) calls
        // withXY(11.6, 48.1).
        return GeographyPoint.withXY(longitude, latitude);
    }

    public static GeographyPoint withXY(double x, double y) {
        return GeographyPoint.create(PointCoordinates.withXY(x, y));
    }

    public static GeographyPoint withXYM(double x, double y, double m) {
        return GeographyPoint.create(PointCoordinates.withXYM(x, y, m));
    }

    public static GeographyPoint withXYZ(double x, double y, double z) {
        return GeographyPoint.create(PointCoordinates.withXYZ(x, y, z));
    }

    public static GeographyPoint withXYZM(double x, double y, double z, double m) {
        return GeographyPoint.create(PointCoordinates.withXYZM(x, y, z, m));
    }

    private static MutableInt newMutableInt(int value) {
        MutableInt result = new MutableInt();
        result.setValue(value);
        return result;
    }

    private static GeographyPoint create(int srsCode, PointCoordinates coordinates) {
        GeographyPoint result = new GeographyPoint();
        result.setSrsCode(srsCode);
        result.setCoordinates(coordinates);
        return result;
    }

    /**
     * With no SRID parameter, the value keeps DEFAULT_SRID from the GeographyValue constructor, so
     * every with... factory yields a point in that system unless setSrsCode is called afterwards.
     */
    private static GeographyPoint create(PointCoordinates coordinates) {
        GeographyPoint result = new GeographyPoint();
        result.setCoordinates(coordinates);
        return result;
    }

    private PointCoordinates _coordinates;
}
