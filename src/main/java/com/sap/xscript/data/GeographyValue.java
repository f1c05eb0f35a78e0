/*
 * Abstract base for the geography kinds; it holds the SRS code and name and offers entry points
 * that read a geography of unknown kind. parseAnyWKT normalises the text, strips the SRID once and
 * dispatches on the leading keyword to the matching subtype's parseWKT. It then stamps the SRID it
 * read onto the result. parseAny reads GeoJSON and toString writes GeoJSON, so WKT and GeoJSON are
 * separate round trips.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.MutableInt;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UsageException;
import com.sap.xscript.json.GeoJson;

public abstract class GeographyValue extends GeospatialValue {

    /**
     * New values start at DEFAULT_SRID with no SRS name; subtype create helpers that take an SRID
     * overwrite the code.
     */
    public GeographyValue() {
        _srsCode = DEFAULT_SRID;
        _srsName = null;
    }

    public static final int DEFAULT_SRID = 4326;

    public static GeographyValue castOptional(DataValue value) {
        return Any_asNullable_data_GeographyValue.cast(value);
    }

    public static GeographyValue castRequired(DataValue value) {
        return Any_as_data_GeographyValue.cast(value);
    }

    public String formatWKT() {
        return formatWKT(false);
    }

    public abstract String formatWKT(boolean includePrefix);

    public int getSrsCode() {
        return _srsCode;
    }

    public String getSrsName() {
        return _srsName;
    }

    public static GeographyValue parseAny(String text, DataType expectedType) {
        // Only types whose isGeography is true reach the GeoJSON parser; any other type throws a
        // UsageException naming that type.
        if (expectedType.isGeography()) {
            return Any_as_data_GeographyValue.cast(GeoJson.parse(text, expectedType));
        }

        throw UsageException.withMessage(CharBuffer.join3("Expected Geography type, found ", expectedType.getName(), "."));
    }

    public static GeographyValue parseAnyWKT(String text) {
        return parseAnyWKT(text, false);
    }

    public static GeographyValue parseAnyWKT(String text, boolean isOptionalFormat) {
        // The untouched input is kept so the error message shows what the caller passed, not the
        // upper-cased, trimmed copy.
        final String original = text;
        text = StringFunction.trim(StringFunction.toUpperCase(text));

        MutableInt srsCode = newMutableInt(GeographyValue.DEFAULT_SRID);
        text = WellKnownText.afterParsingSRID(text, srsCode, isOptionalFormat);

        GeographyValue result;

        if (StringFunction.startsWith(text, "POINT")) {
            // Keyword checks run on the upper-cased text, so input case does not matter. Subtypes
            // get the text after the prefix with isOptionalFormat false. Whatever code their own
            // SRID pass leaves is overwritten below with the one read here, so the outer prefix
            // decides the result's SRID.
            result = GeographyPoint.parseWKT(text, false);
        } else if (StringFunction.startsWith(text, "MULTIPOINT")) {
            result = GeographyMultiPoint.parseWKT(text, false);
        } else if (StringFunction.startsWith(text, "LINESTRING")) {
            result = GeographyLineString.parseWKT(text, false);
        } else if (StringFunction.startsWith(text, "MULTILINESTRING")) {
            result = GeographyMultiLineString.parseWKT(text, false);
        } else if (StringFunction.startsWith(text, "POLYGON")) {
            result = GeographyPolygon.parseWKT(text, false);
        } else if (StringFunction.startsWith(text, "MULTIPOLYGON")) {
            result = GeographyMultiPolygon.parseWKT(text, false);
        } else if (StringFunction.startsWith(text, "COLLECTION")) {
            result = GeographyCollection.parseWKT(text, false);
        } else if (StringFunction.startsWith(text, "GEOGRAPHYCOLLECTION")) {
            result = GeographyCollection.parseWKT(text, false);
        } else {
            throw WellKnownTextException.withMessage(CharBuffer.join2("Invalid geography well-known text: ", original));
        }

        final GeographyValue value = (GeographyValue) NullableObject.getValue(result);
        value.setSrsCode(srsCode.getValue());
        return value;
    }

    public void setSrsCode(int value) {
        _srsCode = value;
    }

    public void setSrsName(String value) {
        _srsName = value;
    }

    @Override
    public String toString() {
        return GeoJson.format(this);
    }


    private static MutableInt newMutableInt(int value) {
        MutableInt result = new MutableInt();
        result.setValue(value);
        return result;
    }

    private int _srsCode;
    private String _srsName;
}
