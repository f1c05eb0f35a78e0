/*
 * Wraps multi-line-string coordinates as a geography value carrying an SRS code. Reading WKT
 * splits off an optional SRID prefix, then hands the remaining text to
 * MultiLineStringCoordinates.parseWKT. Writing WKT reverses this: an optional SRID prefix, then
 * the coordinates' text. The parse method is the GeoJSON route through GeographyValue.parseAny,
 * not a WKT reader.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.MutableInt;

public class GeographyMultiLineString extends GeographyValue {

    public static GeographyMultiLineString castOptional(DataValue value) {
        return Any_asNullable_data_GeographyMultiLineString.cast(value);
    }

    public static GeographyMultiLineString castRequired(DataValue value) {
        return Any_as_data_GeographyMultiLineString.cast(value);
    }

    public String formatWKT() {
        return formatWKT(false);
    }

    public String formatWKT(boolean withSRID) {
        return CharBuffer.join2(
            WellKnownText.optionalSRID(getSrsCode(), withSRID),
            getCoordinates().formatWKT());
    }

    public MultiLineStringCoordinates getCoordinates() {
        return CheckProperty.isDefined(this, "GeographyMultiLineString.coordinates", _coordinates);
    }

    public DataType getDataType() {
        return BasicType.GEOGRAPHY_MULTI_LINE_STRING;
    }

    public static GeographyMultiLineString parse(String text) {
        return Any_as_data_GeographyMultiLineString.cast(GeographyValue.parseAny(text, BasicType.GEOGRAPHY_MULTI_LINE_STRING));
    }

    public static GeographyMultiLineString parseWKT(String text) {
        return parseWKT(text, false);
    }

    public static GeographyMultiLineString parseWKT(String text, boolean isOptionalFormat) {
        MutableInt srsCode = newMutableInt(GeographyValue.DEFAULT_SRID);
        // The SRID comes back through the holder while the returned text, with any prefix removed,
        // is what the coordinate parser sees.
        text = WellKnownText.afterParsingSRID(text, srsCode, isOptionalFormat);

        return create(
            srsCode.getValue(),
            MultiLineStringCoordinates.parseWKT(text));
    }

    public void setCoordinates(MultiLineStringCoordinates value) {
        _coordinates = value;
    }

    /**
     * The holder lets afterParsingSRID report the SRID it found while still returning the
     * remaining text.
     */
    private static MutableInt newMutableInt(int value) {
        MutableInt result = new MutableInt();
        result.setValue(value);
        return result;
    }

    private static GeographyMultiLineString create(
        int srsCode,
        MultiLineStringCoordinates coordinates) {

        // Setting srsCode here replaces the DEFAULT_SRID the base constructor already assigned.
        GeographyMultiLineString result = new GeographyMultiLineString();
        result.setSrsCode(srsCode);
        result.setCoordinates(coordinates);
        return result;
    }

    private MultiLineStringCoordinates _coordinates;
}
