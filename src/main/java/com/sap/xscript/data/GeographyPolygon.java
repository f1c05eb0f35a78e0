package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.MutableInt;

/**
 * Polygon with an SRID; coordinates hold the rings and produce the text form.
 */
public class GeographyPolygon extends GeographyValue {

    public static GeographyPolygon castOptional(DataValue value) {
        return Any_asNullable_data_GeographyPolygon.cast(value);
    }

    public static GeographyPolygon castRequired(DataValue value) {
        return Any_as_data_GeographyPolygon.cast(value);
    }

    public String formatWKT() {
        return formatWKT(false);
    }

    /**
     * With withSRID false the prefix is empty and only the coordinate text is returned.
     */
    public String formatWKT(boolean withSRID) {
        return CharBuffer.join2(
            WellKnownText.optionalSRID(getSrsCode(), withSRID),
            getCoordinates().formatWKT());
    }

    /**
     * Throws through CheckProperty if coordinates were never set, instead of returning null.
     */
    public PolygonCoordinates getCoordinates() {
        return CheckProperty.isDefined(this, "GeographyPolygon.coordinates", _coordinates);
    }

    public DataType getDataType() {
        return BasicType.GEOGRAPHY_POLYGON;
    }

    public static GeographyPolygon parse(String text) {
        return Any_as_data_GeographyPolygon.cast(GeographyValue.parseAny(text, BasicType.GEOGRAPHY_POLYGON));
    }

    public static GeographyPolygon parseWKT(String text) {
        return parseWKT(text, false);
    }

    /**
     * The SRID prefix is stripped first; PolygonCoordinates parses only what follows it.
     */
    public static GeographyPolygon parseWKT(String text, boolean isOptionalFormat) {
        // Stays at DEFAULT_SRID (4326) when no prefix is given.
        MutableInt srsCode = newMutableInt(GeographyValue.DEFAULT_SRID);
        text = WellKnownText.afterParsingSRID(text, srsCode, isOptionalFormat);

        return create(
            srsCode.getValue(),
            PolygonCoordinates.parseWKT(text));
    }

    public void setCoordinates(PolygonCoordinates value) {
        _coordinates = value;
    }

    private static MutableInt newMutableInt(int value) {
        MutableInt result = new MutableInt();
        result.setValue(value);
        return result;
    }

    private static GeographyPolygon create(
        int srsCode,
        PolygonCoordinates coordinates) {

        GeographyPolygon result = new GeographyPolygon();
        result.setSrsCode(srsCode);
        result.setCoordinates(coordinates);
        return result;
    }

    private PolygonCoordinates _coordinates;
}
