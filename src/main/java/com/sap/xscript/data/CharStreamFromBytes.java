/*
 * Decodes UTF-8 from a ByteStream in batches. Bytes are read 500 at a time, and the longest
 * complete prefix is decoded into _chars. Trailing bytes that do not yet decode stay in _bytes.
 * Chars are served one by one from _chars at _index until it runs dry.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.ByteBuffer;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.UTF8;
import com.sap.xscript.core.UTF8Exception;

class CharStreamFromBytes extends CharStream {

    private ByteStream _input = ByteStream.empty;
    private ByteBuffer _bytes = new ByteBuffer();
    private CharBuffer _chars = new CharBuffer();
    private int _index = 0;

    CharStreamFromBytes(ByteStream input) {

        _input = input;
    }

    public void close() {

        // Resets the buffers and index after closing, so no pending bytes or chars survive.
        _input.close();

        _bytes = new ByteBuffer();
        _chars = new CharBuffer();
        _index = 0;
    }

    public int readChar() {

        CharBuffer buffer = _chars;
        int index = _index;

        // Serve the next buffered char; a refill happens only after all decoded chars have been
        // handed out.
        if (index < buffer.getLength()) {
            _index = index + 1;
            return buffer.get(index);
        }

        buffer.clear();
        _index = 0;

        int length = 0;
        ByteBuffer bytes = _bytes;

        while (true) {

            byte[] chunk = _input.readBinary(500);
            if (chunk != null)
                bytes.append(chunk);

            // Get as many UTF-8 characters as possible.

            length = bytes.getLength();
            // end is the split point: bytes before it are decoded now, and bytes from it on are
            // kept for the next refill.
            int end = UTF8.endLast(bytes);

            if (end != 0) {

                byte[] decode = bytes.getRange(0, end);
                byte[] remain = bytes.getRange(end, length);
                bytes.clear();
                bytes.append(remain);

                buffer.append(UTF8.toString(decode));
                // Index 1, because char 0 is returned right away.
                _index = 1;

                return buffer.get(0);
            }

            // With no pending bytes and nothing decoded, the input is exhausted.
            if (length == 0) {
                return -1;
            }

            // Give up when at least four bytes are pending yet none decode, since that is the
            // longest UTF-8 sequence, or when the input ended leaving a partial sequence.
            // Otherwise read more bytes.
            if ((length >= 4) || (chunk == null))
                break;
        }

        // The pending bytes cannot be decoded.

        throw UTF8Exception.cannotDecode();
    }

}
