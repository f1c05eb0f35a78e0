package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Function1;

/**
 * List of points making up one multi-point geometry, with conversion to and from well-known text.
 */
public class MultiPointCoordinates extends ListBase {
    /**
     * One static instance is shared by every caller, so anything added to it is seen everywhere.
     */
    static public final MultiPointCoordinates empty = new MultiPointCoordinates(Integer.MIN_VALUE);
    public MultiPointCoordinates() {
        this(4);
    }
    public MultiPointCoordinates(int initialCapacity) {
        super(initialCapacity);
    }
    public void add(PointCoordinates item) {
        getUntypedList().add(item);
    }
    /**
     * Each point is written with its coordinates only, for example "MultiPoint((1 2),(3 4))".
     */
    String formatWKT() {
        CharBuffer buf = new CharBuffer();
        buf.append("MultiPoint(");
        buf.append(
                List_map_MultiPointCoordinates_StringList.call(this,
                        new Function1<PointCoordinates, String>() {
                            @Override
                            public String call(PointCoordinates coordinates) {
                                return coordinates.formatWKT(false);
                            }
                        }).join(","));
        buf.append(")");
        return buf.toString();
    }
    public PointCoordinates get(int index) {
        // Throws CastException if the stored element is not a PointCoordinates.
        return Any_as_data_PointCoordinates.cast(getUntypedList().get(index));
    }
    static MultiPointCoordinates parseWKT(String text) {
        // The kind name and outer parentheses are checked and removed first; the remainder is
        // split at commas into one token per point.
        StringList tokens = WellKnownText.splitWithComma(
                WellKnownText.expectKindParens(text, "MultiPoint", true));
        int count = tokens.length();
        // Presized to the token count, since each token yields exactly one point.
        MultiPointCoordinates result = new MultiPointCoordinates(count);
        for (int i = 0; i < count; i++) {
            // Passing false matches formatWKT, which writes each point with its coordinates only
            // and no kind name, so output parses back.
            result.add(PointCoordinates.parseWKT(tokens.get(i), false));
        }
        return result;
    }
}
