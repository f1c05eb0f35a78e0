/*
 * Returns the chars of a string one per call, from _offset up to the end index _length, and -1
 * once they run out.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Ignore;

class CharStreamFromString extends CharStream {

    public CharStreamFromString(String value, int offset, int length) {

        _string = value;
        _offset = offset;
        _length = length;
    }

    public int readChar() {

        if (_offset < _length) {
            return _string.charAt(_offset++);
        }

        return -1;
    }

    public void undoRead(char value) {

        Ignore.valueOf_char(value);

        // Ignores the given char and steps back one position, so the next read comes from the
        // string again; the position never goes below 0.
        _offset = (0 == _offset) ? 0 : (_offset - 1);
    }

    private String _string = "";
    private int _offset = 0;
    /**
     * An end index, not a count.
     */
    private int _length = 0;
}
