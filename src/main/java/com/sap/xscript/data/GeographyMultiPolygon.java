/*
 * Wraps multi-polygon coordinates as a geography value with an SRS code. On the WKT side, an
 * optional SRID prefix is read into a MutableInt first. The rest goes to
 * MultiPolygonCoordinates.parseWKT, and create joins the two into a new value. Output is the
 * optional prefix followed by the coordinates' own WKT, while parse reads GeoJSON via
 * GeographyValue.parseAny.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.MutableInt;

public class GeographyMultiPolygon extends GeographyValue {

    public static GeographyMultiPolygon castOptional(DataValue value) {
        return Any_asNullable_data_GeographyMultiPolygon.cast(value);
    }

    public static GeographyMultiPolygon castRequired(DataValue value) {
        return Any_as_data_GeographyMultiPolygon.cast(value);
    }

    public String formatWKT() {
        return formatWKT(false);
    }

    public String formatWKT(boolean withSRID) {
        // The flag controls only the SRID prefix; the polygon text itself comes entirely from the
        // coordinates object.
        return CharBuffer.join2(
            WellKnownText.optionalSRID(getSrsCode(), withSRID),
            getCoordinates().formatWKT());
    }

    public MultiPolygonCoordinates getCoordinates() {
        return CheckProperty.isDefined(this, "GeographyMultiPolygon.coordinates", _coordinates);
    }

    public DataType getDataType() {
        return BasicType.GEOGRAPHY_MULTI_POLYGON;
    }

    public static GeographyMultiPolygon parse(String text) {
        return Any_as_data_GeographyMultiPolygon.cast(GeographyValue.parseAny(text, BasicType.GEOGRAPHY_MULTI_POLYGON));
    }

    public static GeographyMultiPolygon parseWKT(String text) {
        return parseWKT(text, false);
    }

    public static GeographyMultiPolygon parseWKT(String text, boolean isOptionalFormat) {
        MutableInt srsCode = newMutableInt(GeographyValue.DEFAULT_SRID);
        // The holder keeps DEFAULT_SRID unless the text starts with an SRID prefix, and only the
        // text after that prefix reaches the coordinate parser.
        text = WellKnownText.afterParsingSRID(text, srsCode, isOptionalFormat);

        return create(
            srsCode.getValue(),
            MultiPolygonCoordinates.parseWKT(text));
    }

    public void setCoordinates(MultiPolygonCoordinates value) {
        _coordinates = value;
    }

    private static MutableInt newMutableInt(int value) {
        MutableInt result = new MutableInt();
        result.setValue(value);
        return result;
    }

    private static GeographyMultiPolygon create(
        int srsCode,
        MultiPolygonCoordinates coordinates) {

        GeographyMultiPolygon result = new GeographyMultiPolygon();
        result.setSrsCode(srsCode);
        result.setCoordinates(coordinates);
        return result;
    }

    private MultiPolygonCoordinates _coordinates;
}
