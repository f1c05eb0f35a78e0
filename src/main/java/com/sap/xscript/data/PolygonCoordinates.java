package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class PolygonCoordinates extends ListBase implements Iterable<LineStringCoordinates> {
    /**
     * Create an empty polygon coordinates list.
     */
    public PolygonCoordinates() {
        // With no argument, the list starts with room for 4 rings.
        this(4);
    }

    /**
     * Create an empty polygon coordinates list.
     * @param capacity The initial capacity of the list.
     */
    public PolygonCoordinates(int capacity) {
        super(capacity);
    }

    /**
     * Add a new line string.
     * @param lineString The line string to add.
     */
    public void add(LineStringCoordinates lineString) {
        getUntypedList().add(lineString);
    }

    /**
     * Add a list of line strings.
     * @param lineStrings The list of line strings to add.
     */
    public void addAll(PolygonCoordinates lineStrings) {
        // Only the argument's elements are appended; the argument itself is not changed.
        getUntypedList().addAll(lineStrings.getUntypedList());
    }

    /**
     * Add a new line string and returns the current polygon coordinates.
     * @param lineString The line string to add.
     * @return The current polygon coordinates.
     */
    public PolygonCoordinates addThis(LineStringCoordinates lineString) {
        // This returns the same instance so that several adds can be chained.
        add(lineString);
        return this;
    }

    /**
     * Returns a copy, i.e. a list containing all values.
     * @return A copy, i.e. a list containing all values.
     */
    public PolygonCoordinates copy() {
        // slice(0) copies the whole range into a new list. The rings themselves are not
        // duplicated, so the copy and the original refer to the same LineStringCoordinates
        // objects.
        return slice(0);
    }

    /**
     * Returns the first value.
     * @return The first value.
     */
    public LineStringCoordinates first() {
        // The cast turns the untyped element back into LineStringCoordinates. Behaviour on an
        // empty list is decided by the untyped list's first().
        return Any_as_data_LineStringCoordinates.cast(getUntypedList().first());
    }

    /**
     * Returns a string in Well-Known Text.
     * It has the following format: {@code Polygon(<ring>)}
     * @return A string in Well-Known Text.
     */
    String formatWKT() {
        return formatWKT(true);
    }

    /**
     * Returns a string in Well-Known Text. If {@code withKind} is {@code true} it has the following format:
     * {@code Polygon(<ring>)} (with {@code<ring>} being a comma separated line string coordinates list),
     * <p/>if {@code withKind} is {@code false} it has the following format: {@code (<ring>)} (with <ring> being a comma
     * separated line string coordinates list).
     * @param withKind See above.
     * @return A string in Well-Known Text.
     */
    String formatWKT(boolean withKind) {
        CharBuffer buffer = new CharBuffer();

        // The kind word is omitted when this polygon is nested inside another geometry's text, so
        // the output begins directly with "(".
        buffer.append(withKind ? "Polygon" : "");
        buffer.append("(");

        // Rings are joined with a bare comma and no space. For example, two rings give "Polygon((0
        // 0,1 0,1 1,0 0),(...))".
        buffer.append(List_map_PolygonCoordinates_StringList.call(this,
                new Function1<LineStringCoordinates, String>() {
            @Override
            public String call(LineStringCoordinates line) {
                // Rings are written without a kind prefix, matching what parseWKT(text, false)
                // expects for each ring.
                return line.formatWKT(false);
            }
        }).join(","));

        buffer.append(")");
        return buffer.toString();
    }

    /**
     * Create a polygon coordinates list from a generic list.
     * @param list The generic source list whose values will be used.
     * @return The new polygon coordinates list.
     */
    public static PolygonCoordinates from(List<LineStringCoordinates> list) {
        // The generic list is first turned into an untyped list so that share can filter it. Any
        // element that is not a LineStringCoordinates is therefore dropped rather than rejected.
        return share(new GenericList<>(list).toAnyList());
    }

    /**
     * Returns the value at the specified position.
     * @param pos The position of the value to return.
     * @return The value at the specified position.
     */
    public LineStringCoordinates get(int pos) {
        return Any_as_data_LineStringCoordinates.cast(getUntypedList().get(pos));
    }

    /**
     * Returns whether the specified value exists in the list.
     * @param ring The value to look for.
     * @return Whether the specified value exists in the list.
     */
    public boolean includes(LineStringCoordinates ring) {
        // This relies on indexOf returning -1 when the ring is absent.
        return indexOf(ring) != -1;
    }

    /**
     * Returns the position of the first occurrence of the specified value.
     * @param ring The value to look for.
     * @return The position of the first occurrence of the specified value or {@code -1} if not found.
     */
    public int indexOf(LineStringCoordinates ring) {
        return indexOf(ring, 0);
    }

    /**
     * Returns the position of the first occurrence of the specified value starting at the specified position
     * (including).
     * @param ring The value to look for.
     * @param pos  The position at which to start searching.
     * @return The position of the first occurrence of the specified value or {@code -1} if not found.
     */
    public int indexOf(LineStringCoordinates ring, int pos) {
        return getUntypedList().indexOf(ring, pos);
    }

    /**
     * Insert a list of values at the specified position.
     * @param pos   The position at which the values should be inserted.
     * @param rings The list of values to insert.
     */
    public void insertAll(int pos, PolygonCoordinates rings) {
        getUntypedList().insertAll(pos, rings.getUntypedList());
    }

    /**
     * Insert a value at the specified position.
     * @param pos  The position at which the value should be inserted.
     * @param ring The value to insert.
     */
    public void insertAt(int pos, LineStringCoordinates ring) {
        getUntypedList().insertAt(pos, ring);
    }

    /**
     * Returns an iterator for iterating over all values.
     * @return An iterator for iterating over all values.
     */
    @Override
    public Iterator<LineStringCoordinates> iterator() {
        // Iteration goes through the generic view returned by toGeneric rather than through the
        // untyped list directly.
        return toGeneric().iterator();
    }

    /**
     * Returns the last value.
     * @return The last value.
     */
    public LineStringCoordinates last() {
        return Any_as_data_LineStringCoordinates.cast(getUntypedList().last());
    }

    /**
     * Returns the position of the last occurrence of the specified value.
     * @param ring The value to look for.
     * @return The position of the last occurrence of the specified value or {@code -1} if not found.
     */
    public int lastIndexOf(LineStringCoordinates ring) {
        // Integer.MAX_VALUE as the start position makes the backward search begin at the last
        // element.
        return lastIndexOf(ring, Integer.MAX_VALUE);
    }

    /**
     * Returns the position of the last occurrence of the specified value starting at the specified position
     * (including).
     * @param ring The value to look for.
     * @param pos  The position at which to start searching backwards.
     * @return The position of the last occurrence of the specified value or {@code -1} if not found.
     */
    public int lastIndexOf(LineStringCoordinates ring, int pos) {
        return getUntypedList().lastIndexOf(ring, pos);
    }

    /**
     * Create a polygon coordinates list from a Well-Known Text input.
     * It has the following format: {@code Polygon(<ring>)} (with {@code <ring>} being a comma separated line string
     * coordinates list).
     * @param text The Well-Known Text to parse.
     * @return The parsed polygon coordinates.
     */
    static PolygonCoordinates parseWKT(String text) {
        return parseWKT(text, true);
    }

    /**
     * Create a polygon coordinates list from a Well-Known Text input.
     * <p/>If {@code withKind} is {@code true} it has the following format: {@code Polygon(<ring>)}
     * (with {@code <ring>} being a comma separated line string coordinates list).
     * <p/>If {@code withKind} is {@code false} it has the following format: {@code (<ring>)} (with <ring> being a
     * comma separated line string coordinates list).
     * @param text     See above.
     * @param withKind See above.
     * @return The parsed polygon coordinates.
     */
    static PolygonCoordinates parseWKT(String text, boolean withKind) {
        // This checks the "Polygon" keyword only when withKind is true and returns the text inside
        // the outer parentheses. The rings are still wrapped in their own parentheses, like "(0 0,
        // 1 0, 1 1, 0 0)".
        String pars = WellKnownText.expectKindParens(text, "Polygon", withKind);

        // Split the comma-separated lines
        StringList lines = WellKnownText.splitWithComma(pars);

        // The list is presized to the number of comma-separated parts, so a well-formed input
        // needs no regrowth.
        PolygonCoordinates res = new PolygonCoordinates(lines.length());
        for (int i = 0, size = lines.length(); i < size; i++) {
            // Each ring has no kind prefix of its own, so it is parsed with withKind set to false.
            res.add(LineStringCoordinates.parseWKT(lines.get(i), false));
        }

        // The ring count is checked only after parsing, so a malformed ring fails inside
        // LineStringCoordinates.parseWKT first. An input that yields no rings at all fails here
        // instead.
        if (res.length() < 1) {
            throw WellKnownTextException.withMessage(
                CharBuffer.join2("Invalid polygon coordinates (at least one ring is required): ", pars));
        }

        return res;
    }

    /**
     * Replace the value at the specified position by the specified value.
     * @param pos   The position of the value to replace.
     * @param ring The value to replace it with.
     */
    public void set(int pos, LineStringCoordinates ring) {
        getUntypedList().set(pos, ring);
    }

    /**
     * Create a polygon coordinates list from the line string values of the specified list and share it with that list.
     * @param list The source list whose values will be used.
     * @return The new polygon coordinates list.
     */
    public static PolygonCoordinates share(ListBase list) {
        // The source may hold values of any type. Only LineStringCoordinates items are copied into
        // the result; every other item is skipped and noted in includesExternal.
        UntypedList typed = list.getUntypedList();
        int w = typed.length();

        PolygonCoordinates res = new PolygonCoordinates(w);

        // Add all line string values and note whether any other values were skipped
        boolean includesExternal = false;
        for (int i = 0; i < w; i++) {
            Object item = typed.get(i);
            if (item instanceof LineStringCoordinates) {
                res.add((LineStringCoordinates) item);
            } else {
                includesExternal = true;
            }
        }

        // Share with the source list
        res.shareWith(list, includesExternal);
        return res;
    }

    /**
     * Returns the single value of the list.
     * @return The single value.
     */
    public LineStringCoordinates single() {
        // The single value is taken from the untyped list and cast. Empty lists and lists with
        // more than one element are handled by the untyped list's single().
        return Any_as_data_LineStringCoordinates.cast(getUntypedList().single());
    }

    /**
     * Create a new list containing a slice of the current list (from pos up to the end).
     * @param pos The position from where the slice of the list will be created.
     * @return A new list containing a slice of the current list.
     */
    public PolygonCoordinates slice(int pos) {
        // Integer.MAX_VALUE stands for "up to the end" and is left to endRange to bring within the
        // list length.
        return slice(pos, Integer.MAX_VALUE);
    }

    /**
     * Create a new list containing a slice of the current list.
     * @param pos The position from where the slice of the list will be created.
     * @param end The position up to which the slice of the list will be created.
     * @return A new list containing a slice of the current list.
     */
    public PolygonCoordinates slice(int pos, int end) {
        UntypedList my = getUntypedList();
        // startRange and endRange turn the raw arguments into bounds for this list before they are
        // used. The capacity and the copied range below rely on the normalized values, not the
        // caller's values.
        pos = my.startRange(pos);
        end = my.endRange(end);

        // Create a new list
        PolygonCoordinates res = new PolygonCoordinates(end - pos);
        UntypedList that = res.getUntypedList();

        // Fill new list with a range of this list
        that.addRange(my, pos, end);
        return res;
    }

    /**
     * Returns a generic list view of this list.
     * @return A generic list view of this list.
     */
    public List<LineStringCoordinates> toGeneric() {
        return new GenericList<LineStringCoordinates>(this);
    }

    /**
     * Empty polygon coordinates list.
     */
    public static final PolygonCoordinates empty = new PolygonCoordinates(Integer.MIN_VALUE);
}
