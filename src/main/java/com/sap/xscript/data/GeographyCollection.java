/*
 * Represents a geography that holds other geography values and converts it to and from well-known
 * text. Parsing first strips an optional SRID prefix. It then checks the kind name and
 * parentheses, splits the body at commas and parses each part as a standalone geography into a
 * list created up front. Formatting walks the same list back out and writes the SRID only once,
 * for the whole collection.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.MutableInt;
import com.sap.xscript.core.StringFunction;

public class GeographyCollection extends GeographyValue {

    public static GeographyCollection castOptional(DataValue value) {
        return Any_asNullable_data_GeographyCollection.cast(value);
    }

    public static GeographyCollection castRequired(DataValue value) {
        return Any_as_data_GeographyCollection.cast(value);
    }

    public String formatWKT() {
        return formatWKT(false);
    }

    public String formatWKT(boolean withSRID) {
        return CharBuffer.join4(
            WellKnownText.optionalSRID(getSrsCode(), withSRID),
            "Collection(",
            List_map_GeographyValueList_StringList.call(getGeographies(), new Function1<GeographyValue, String>() {
                @Override
                public String call(final GeographyValue value) {
                    return value.formatWKT(false);
                }
            })
            .join(","),
            ")");
    }

    public DataType getDataType() {
        return BasicType.GEOGRAPHY_COLLECTION;
    }

    public GeographyValueList getGeographies() {
        return CheckProperty.isDefined(this, "GeographyCollection.geographies", _geographies);
    }

    public static GeographyCollection parse(String text) {
        return Any_as_data_GeographyCollection.cast(GeographyValue.parseAny(text, BasicType.GEOGRAPHY_COLLECTION));
    }

    public static GeographyCollection parseWKT(String text) {
        return parseWKT(text, false);
    }

    public static GeographyCollection parseWKT(String text, boolean isOptionalFormat) {
        MutableInt srsCode = newMutableInt(GeographyValue.DEFAULT_SRID);
        String body = WellKnownText.afterParsingSRID(text, srsCode, isOptionalFormat);
        // The kind name is chosen from the text as it was passed in.
        body = WellKnownText.expectKindParens(body, (StringFunction.startsWith(text, "G") ? "GeographyCollection" : "Collection"), true);

        StringList collectionParts = WellKnownText.splitWithComma(body);

        // create sets the list before the loop, so every add below goes into that same list
        // through the getter.
        GeographyCollection result = create(new GeographyValueList(), srsCode.getValue());

        final int count = collectionParts.length();
        for(int i = 0; i < count; i++) {
            final String collectionPart = collectionParts.get(i);

            // Each part goes through parseAnyWKT, which gives the child the SRID from that part or
            // DEFAULT_SRID; a child never takes the collection's srsCode, so children keep
            // DEFAULT_SRID unless their own text carries a prefix.
            final GeographyValue value = GeographyValue.parseAnyWKT(collectionPart, false);
            result.getGeographies().add(value);
        }

        return result;
    }

    public void setGeographies(GeographyValueList value) {
        _geographies = value;
    }

    private static MutableInt newMutableInt(int value) {
        MutableInt result = new MutableInt();
        result.setValue(value);
        return result;
    }

    private static GeographyCollection create(
        GeographyValueList geographies,
        int srsCode) {

        GeographyCollection result = new GeographyCollection();
        result.setGeographies(geographies);
        result.setSrsCode(srsCode);
        return result;
    }

    private GeographyValueList _geographies;
}
