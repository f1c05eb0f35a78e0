/*
 * Ordered list of PointCoordinates with the same typed access as the other list classes, plus
 * Well-Known Text (WKT) reading and writing. formatWKT maps each point to its own WKT text, joins
 * the pieces with commas and wraps them in parentheses, with an optional "LineString" prefix.
 * parseWKT checks the kind and parentheses through WellKnownText, splits on commas and parses each
 * piece as a point. It rejects a result with no points.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class LineStringCoordinates extends ListBase implements Iterable<PointCoordinates> {

    public LineStringCoordinates() {
        // Starts with room for four points.
        this(4);
    }

    public LineStringCoordinates(int initialCapacity) {
        super(initialCapacity);
    }

    public void add(PointCoordinates run) {
        getUntypedList().add(run);
    }

    public void addAll(LineStringCoordinates range) {
        getUntypedList().addAll(range.getUntypedList());
    }

    public LineStringCoordinates addThis(PointCoordinates run) {
        add(run);
        return this;
    }

    public LineStringCoordinates copy() {
        // Whole-list slice in a new backing list.
        return slice(0);
    }

    public PointCoordinates first() {
        return Any_as_data_PointCoordinates.cast(getUntypedList().first());
    }

    String formatWKT() {
        // Defaults to writing the "LineString" prefix.
        return formatWKT(true);
    }

    /**
     * For points p and q, this builds "LineString(" + text of p + "," + text of q + ")". With
     * includeKind false it builds "(" + text of p + "," + text of q + ")". An empty list gives
     * "LineString()".
     */
    String formatWKT(boolean includeKind) {
        CharBuffer buffer = new CharBuffer();
        buffer.append(includeKind ? "LineString" : "");
        buffer.append("(");
        // Each point is written with formatWKT(false, false), in list order.
        StringList strings = List_map_LineStringCoordinates_StringList.call(this, new Function1<PointCoordinates, String>() {
            @Override
            public String call(PointCoordinates arg) {
                return arg.formatWKT(false, false);
            }
        });
        buffer.append(strings.join(","));
        buffer.append(")");
        return buffer.toString();
    }

    public static LineStringCoordinates from(List<PointCoordinates> range) {
        // Wraps the Java list so toAnyList can hand a ListBase to share, which keeps only the
        // PointCoordinates items.
        GenericList<PointCoordinates> wrap = new GenericList<PointCoordinates>(range);
        ListBase result = wrap.toAnyList();
        return LineStringCoordinates.share(result);
    }

    @Override
    public Iterator<PointCoordinates> iterator() {
        return this.toGeneric().iterator();
    }

    public PointCoordinates get(int index) {
        return Any_as_data_PointCoordinates.cast(getUntypedList().get(index));
    }

    public boolean includes(PointCoordinates run) {
        return indexOf(run) != -1;
    }

    public int indexOf(PointCoordinates run) {
        return indexOf(run, 0);
    }

    public int indexOf(PointCoordinates run, int fromIndex) {
        return getUntypedList().indexOf(run, fromIndex);
    }

    public void insertAll(int index, LineStringCoordinates range) {
        getUntypedList().insertAll(index, range.getUntypedList());
    }

    public void insertAt(int index, PointCoordinates run) {
        getUntypedList().insertAt(index, run);
    }

    public PointCoordinates last() {
        return Any_as_data_PointCoordinates.cast(getUntypedList().last());
    }

    public int lastIndexOf(PointCoordinates run) {
        // Integer.MAX_VALUE is passed as the starting index, and the untyped list decides how far
        // it reaches.
        return lastIndexOf(run, Integer.MAX_VALUE);
    }

    public int lastIndexOf(PointCoordinates run, int fromIndex) {
        return getUntypedList().lastIndexOf(run, fromIndex);
    }

    static LineStringCoordinates parseWKT(String text) {
        // Defaults to expecting the "LineString" kind name in the text.
        return parseWKT(text, true);
    }

    /**
     * Reassigns text to what expectKindParens returns. Only that returned text is split and
     * parsed, and the error message quotes that text rather than the original input.
     */
    static LineStringCoordinates parseWKT(String text, boolean expectKind) {
        text = WellKnownText.expectKindParens(text, "LineString", expectKind);
        StringList strings = WellKnownText.splitWithComma(text);
        // Presized to the number of comma-separated pieces, since each piece yields one point.
        LineStringCoordinates result = new LineStringCoordinates(strings.length());
        int position = 0;
        int length = strings.length();
        for (; position < length; position += 1) {
            String string = strings.get(position);
            // Each piece is parsed with the kind flag false. A piece that is not a valid point
            // fails inside PointCoordinates.parseWKT.
            result.add(PointCoordinates.parseWKT(string, false));
        }
        // Reached only when splitWithComma returned no pieces, because every parsed piece adds a
        // point.
        if (result.length() < 1) {
            throw WellKnownTextException.withMessage(CharBuffer.join2("Invalid line string coordinates (at least one point is required): ", text));
        }
        return result;
    }

    public void set(int index, PointCoordinates run) {
        getUntypedList().set(index, run);
    }

    /**
     * Keeps only PointCoordinates items and sets save when any item is dropped. save decides
     * whether the source adopts the filtered list or the result adopts the source's list, so the
     * two end up sharing one backing list.
     */
    public static LineStringCoordinates share(ListBase source) {
        UntypedList list = source.getUntypedList();
        int length = list.length();
        LineStringCoordinates result = new LineStringCoordinates(length);
        boolean save = false;
        for (int index = 0; index < length; index++) {
            Object item = list.get(index);
            if (item instanceof PointCoordinates) {
                result.add((PointCoordinates)item);
            } else {
                save = true;
            }
        }
        result.shareWith(source, save);
        return result;
    }

    public PointCoordinates single() {
        return Any_as_data_PointCoordinates.cast(getUntypedList().single());
    }

    public LineStringCoordinates slice(int startIndex) {
        return slice(startIndex, Integer.MAX_VALUE);
    }

    public LineStringCoordinates slice(int startIndex, int afterEndIndex) {
        UntypedList source = getUntypedList();
        int startIndex_ = source.startRange(startIndex);
        int afterEndIndex_ = source.endRange(afterEndIndex);
        // The capacity is the normalised range length. For 6 points sliced from 2 to 4, it is 2.
        LineStringCoordinates range = new LineStringCoordinates(afterEndIndex_ - startIndex_);
        range.getUntypedList().addRange(source, startIndex_, afterEndIndex_);
        return range;
    }

    public List<PointCoordinates> toGeneric() {
        return new GenericList<PointCoordinates>(this);
    }

    /**
     * Shared empty instance, because Integer.MIN_VALUE makes ListBase use an EmptyList.
     */
    public static final LineStringCoordinates empty = new LineStringCoordinates(Integer.MIN_VALUE);
}
