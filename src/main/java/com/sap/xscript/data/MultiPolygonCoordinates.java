package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Function1;

/**
 * List of polygons making up one multi-polygon geometry, with conversion to and from well-known text.
 */
public class MultiPolygonCoordinates extends ListBase {
    /**
     * One static instance is shared by every caller, so anything added to it is seen everywhere.
     */
    static public final MultiPolygonCoordinates empty = new MultiPolygonCoordinates(Integer.MIN_VALUE);
    public MultiPolygonCoordinates() {
        this(4);
    }
    public MultiPolygonCoordinates(int initialCapacity) {
        super(initialCapacity);
    }
    public void add(PolygonCoordinates item) {
        getUntypedList().add(item);
    }
    /**
     * Each polygon is written with its coordinates only, for example "MultiPolygon(((0 0,1 0,1 1,0 0)),((2 2,3 2,3 3,2 2)))".
     */
    String formatWKT() {
        CharBuffer buf = new CharBuffer();
        buf.append("MultiPolygon(");
        buf.append(
                List_map_MultiPolygonCoordinates_StringList.call(this,
                        new Function1<PolygonCoordinates, String>() {
                            @Override
                            public String call(PolygonCoordinates coordinates) {
                                return coordinates.formatWKT(false);
                            }
                        }).join(","));
        buf.append(")");
        return buf.toString();
    }
    public PolygonCoordinates get(int index) {
        // Throws CastException if the stored element is not a PolygonCoordinates.
        return Any_as_data_PolygonCoordinates.cast(getUntypedList().get(index));
    }
    static MultiPolygonCoordinates parseWKT(String text) {
        // The kind name and outer parentheses are checked and removed first; the remainder is
        // split at commas into one token per polygon.
        StringList tokens = WellKnownText.splitWithComma(
                WellKnownText.expectKindParens(text, "MultiPolygon", true));
        int count = tokens.length();
        // Presized to the token count, since each token yields exactly one polygon.
        MultiPolygonCoordinates result = new MultiPolygonCoordinates(count);
        for (int i = 0; i < count; i++) {
            // Passing false matches formatWKT, which writes each polygon with its coordinates only
            // and no kind name, so output parses back.
            result.add(PolygonCoordinates.parseWKT(tokens.get(i), false));
        }
        return result;
    }
}
