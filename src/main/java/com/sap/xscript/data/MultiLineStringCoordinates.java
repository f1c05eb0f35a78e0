/*
 * A list of LineStringCoordinates over ListBase's untyped list, which also reads and writes the
 * well-known text form of a multi-line string. formatWKT writes each element without its own name
 * inside one "MultiLineString(...)" wrapper. parseWKT reverses that by splitting the body on
 * commas and parsing each piece as a nameless line string. The typed accessors cast stored
 * elements back through Any_as_data_LineStringCoordinates, and share adopts another list, keeping
 * only matching elements.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class MultiLineStringCoordinates extends ListBase implements Iterable<LineStringCoordinates> {
    static public final MultiLineStringCoordinates empty = new MultiLineStringCoordinates(Integer.MIN_VALUE);
    /*----------------------------------------------------------------------------*/
    /*-- Public members ----------------------------------------------------------*/
    /*----------------------------------------------------------------------------*/
    public MultiLineStringCoordinates() {
        // Starts with room for four elements.
        this(4);
    }
    public MultiLineStringCoordinates(int initialCapacity) {
        super(initialCapacity);
    }
    public void add(LineStringCoordinates item) {
        getUntypedList().add(item);
    }
    public void addAll(MultiLineStringCoordinates items) {
        getUntypedList().addAll(items.getUntypedList());
    }
    public MultiLineStringCoordinates addThis(LineStringCoordinates item) {
        add(item);
        return this;
    }
    public MultiLineStringCoordinates copy() {
        return slice(0);
    }
    public LineStringCoordinates first() {
        return Any_as_data_LineStringCoordinates.cast(getUntypedList().first());
    }
    String formatWKT() {
        return formatWKT(true);
    }
    /**
     * Maps each element to its nameless text with formatWKT(false) and joins the results with
     * commas inside parentheses. The kind prefix is included only when includeName is true. For
     * two elements whose nameless forms are A and B, the result is "MultiLineString(A,B)", or
     * "(A,B)" when includeName is false. The nameless form suits nesting inside another shape's
     * text.
     */
    String formatWKT(boolean includeName) {
        CharBuffer buf = new CharBuffer();
        buf.append(includeName ? "MultiLineString" : "");
        buf.append("(");
        buf.append(
                List_map_MultiLineStringCoordinates_StringList.call(this,
                        new Function1<LineStringCoordinates, String>() {
                            @Override
                            public String call(LineStringCoordinates coordinates) {
                                return coordinates.formatWKT(false);
                            }
                        }).join(","));
        buf.append(")");
        return buf.toString();
    }
    static public MultiLineStringCoordinates from(List<LineStringCoordinates> list) {
        // The java.util.List is wrapped in a GenericList and turned into an untyped list before
        // share adopts it.
        return share(new GenericList<LineStringCoordinates>(list).toAnyList());
    }
    public LineStringCoordinates get(int index) {
        return Any_as_data_LineStringCoordinates.cast(getUntypedList().get(index));
    }
    public boolean includes(LineStringCoordinates item) {
        // Relies on indexOf returning -1 when the item is absent.
        return indexOf(item) != -1;
    }
    public int indexOf(LineStringCoordinates item) {
        return indexOf(item, 0);
    }
    public int indexOf(LineStringCoordinates item, int from) {
        return getUntypedList().indexOf(item, from);
    }
    public void insertAll(int index, MultiLineStringCoordinates items) {
        getUntypedList().insertAll(index, items.getUntypedList());
    }
    public void insertAt(int index, LineStringCoordinates item) {
        getUntypedList().insertAt(index, item);
    }
    @Override
    public Iterator<LineStringCoordinates> iterator() {
        // A new GenericList view is built on every call.
        return toGeneric().iterator();
    }
    public LineStringCoordinates last() {
        return Any_as_data_LineStringCoordinates.cast(getUntypedList().last());
    }
    public int lastIndexOf(LineStringCoordinates item) {
        // Integer.MAX_VALUE as the start position asks the untyped list to search back from its
        // end.
        return lastIndexOf(item, Integer.MAX_VALUE);
    }
    public int lastIndexOf(LineStringCoordinates item, int from) {
        return getUntypedList().lastIndexOf(item, from);
    }
    static MultiLineStringCoordinates parseWKT(String text) {
        return parseWKT(text, true);
    }
    /**
     * expectKindParens checks the text against the "MultiLineString" kind and yields its body,
     * which is required to carry the name only when includeName is true. splitWithComma then
     * breaks the body into one token per line string. Each token goes to
     * LineStringCoordinates.parseWKT with includeName false, matching what formatWKT writes for
     * elements.
     */
    static MultiLineStringCoordinates parseWKT(String text, boolean includeName) {
        StringList tokens = WellKnownText.splitWithComma(
                WellKnownText.expectKindParens(text, "MultiLineString", includeName));
        // The result is sized to the token count, since exactly one element is added per token.
        MultiLineStringCoordinates result = new MultiLineStringCoordinates(tokens.length());
        int count = tokens.length();
        for (int i = 0; i < count; i++) {
            result.add(LineStringCoordinates.parseWKT(tokens.get(i), false));
        }
        return result;
    }
    public void set(int index, LineStringCoordinates value) {
        getUntypedList().set(index, value);
    }
    /**
     * Copies each LineStringCoordinates element into a new list sized to the source. Any other
     * element is skipped and sets the error flag passed with the source to shareWith.
     */
    static public MultiLineStringCoordinates share(ListBase list) {
        UntypedList items = list.getUntypedList();
        int size = items.length();
        MultiLineStringCoordinates result = new MultiLineStringCoordinates(size);
        boolean error = false;
        for (int index = 0; index < size; index++) {
            Object item = items.get(index);
            if (item instanceof LineStringCoordinates) {
                result.add((LineStringCoordinates) item);
            } else {
                error = true;
            }
        }
        result.shareWith(list, error);
        return result;
    }
    public LineStringCoordinates single() {
        return Any_as_data_LineStringCoordinates.cast(getUntypedList().single());
    }
    public MultiLineStringCoordinates slice(int startIndex) {
        return slice(startIndex, Integer.MAX_VALUE);
    }
    /**
     * Bounds pass through startRange and endRange before addRange; copy calls this with 0 and
     * Integer.MAX_VALUE to take every element.
     */
    public MultiLineStringCoordinates slice(int startIndex, int endIndex) {
        UntypedList source = getUntypedList();
        int start = source.startRange(startIndex);
        int end = source.endRange(endIndex);
        MultiLineStringCoordinates result = new MultiLineStringCoordinates(end - start);
        result.getUntypedList().addRange(source, start, end);
        return result;
    }
    public List<LineStringCoordinates> toGeneric() {
        return new GenericList<LineStringCoordinates>(this);
    }
}
