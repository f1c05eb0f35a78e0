/*
 * Wraps multi-point coordinates as a geography value with an SRS code. parseWKT reads an optional
 * SRID prefix into a holder seeded with DEFAULT_SRID and lets MultiPointCoordinates.parseWKT read
 * the rest. formatWKT writes the prefix only when asked and then the coordinates' text. parse
 * reads GeoJSON through GeographyValue.parseAny.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.MutableInt;

public class GeographyMultiPoint extends GeographyValue {

    public static GeographyMultiPoint castOptional(DataValue value) {
        return Any_asNullable_data_GeographyMultiPoint.cast(value);
    }

    public static GeographyMultiPoint castRequired(DataValue value) {
        return Any_as_data_GeographyMultiPoint.cast(value);
    }

    public String formatWKT() {
        return formatWKT(false);
    }

    public String formatWKT(boolean withSRID) {
        // optionalSRID gets the stored srsCode and the flag; the coordinates format themselves
        // without any SRID.
        return CharBuffer.join2(
            WellKnownText.optionalSRID(getSrsCode(), withSRID),
            getCoordinates().formatWKT());
    }

    public MultiPointCoordinates getCoordinates() {
        return CheckProperty.isDefined(this, "GeographyMultiPoint.coordinates", _coordinates);
    }

    public DataType getDataType() {
        return BasicType.GEOGRAPHY_MULTI_POINT;
    }

    public static GeographyMultiPoint parse(String text) {
        return Any_as_data_GeographyMultiPoint.cast(GeographyValue.parseAny(text, BasicType.GEOGRAPHY_MULTI_POINT));
    }

    public static GeographyMultiPoint parseWKT(String text) {
        return parseWKT(text, false);
    }

    public static GeographyMultiPoint parseWKT(String text, boolean isOptionalFormat) {
        MutableInt srsCode = newMutableInt(GeographyValue.DEFAULT_SRID);
        // Text without an SRID prefix leaves the holder at DEFAULT_SRID, which becomes the value's
        // srsCode.
        text = WellKnownText.afterParsingSRID(text, srsCode, isOptionalFormat);

        return create(
            srsCode.getValue(),
            MultiPointCoordinates.parseWKT(text));
    }

    public void setCoordinates(MultiPointCoordinates value) {
        _coordinates = value;
    }

    private static MutableInt newMutableInt(int value) {
        MutableInt result = new MutableInt();
        result.setValue(value);
        return result;
    }

    private static GeographyMultiPoint create(
        int srsCode,
        MultiPointCoordinates coordinates) {

        GeographyMultiPoint result = new GeographyMultiPoint();
        result.setSrsCode(srsCode);
        result.setCoordinates(coordinates);
        return result;
    }

    private MultiPointCoordinates _coordinates;
}
