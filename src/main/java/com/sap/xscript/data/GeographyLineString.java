/*
 * Wraps line-string coordinates as a geography value with an SRS code. parseWKT strips an optional
 * SRID prefix into a MutableInt holder, passes the rest to LineStringCoordinates.parseWKT and
 * builds the value from both. formatWKT writes the optional prefix followed by the coordinates'
 * own text. parse instead goes through GeographyValue.parseAny, so it reads GeoJSON rather than
 * WKT.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.MutableInt;

public class GeographyLineString extends GeographyValue {

    public static GeographyLineString castOptional(DataValue value) {
        return Any_asNullable_data_GeographyLineString.cast(value);
    }

    public static GeographyLineString castRequired(DataValue value) {
        return Any_as_data_GeographyLineString.cast(value);
    }

    public String formatWKT() {
        return formatWKT(false);
    }

    public String formatWKT(boolean withSRID) {
        // withSRID only decides whether optionalSRID adds a prefix; the coordinate text is the
        // same either way.
        return CharBuffer.join2(
            WellKnownText.optionalSRID(getSrsCode(), withSRID),
            getCoordinates().formatWKT());
    }

    public LineStringCoordinates getCoordinates() {
        return CheckProperty.isDefined(this, "GeographyLineString.coordinates", _coordinates);
    }

    public DataType getDataType() {
        return BasicType.GEOGRAPHY_LINE_STRING;
    }

    public static GeographyLineString parse(String text) {
        return Any_as_data_GeographyLineString.cast(GeographyValue.parseAny(text, BasicType.GEOGRAPHY_LINE_STRING));
    }

    public static GeographyLineString parseWKT(String text) {
        return parseWKT(text, false);
    }

    public static GeographyLineString parseWKT(String text, boolean isOptionalFormat) {
        MutableInt srsCode = newMutableInt(GeographyValue.DEFAULT_SRID);
        // afterParsingSRID returns the text after any SRID prefix and reports the code through the
        // holder, which starts at DEFAULT_SRID so text without a prefix keeps that value.
        text = WellKnownText.afterParsingSRID(text, srsCode, isOptionalFormat);

        return create(
            srsCode.getValue(),
            LineStringCoordinates.parseWKT(text));
    }

    public void setCoordinates(LineStringCoordinates value) {
        _coordinates = value;
    }

    private static MutableInt newMutableInt(int value) {
        MutableInt result = new MutableInt();
        result.setValue(value);
        return result;
    }

    private static GeographyLineString create(
        int srsCode,
        LineStringCoordinates coordinates) {

        GeographyLineString result = new GeographyLineString();
        result.setSrsCode(srsCode);
        result.setCoordinates(coordinates);
        return result;
    }

    private LineStringCoordinates _coordinates;
}
