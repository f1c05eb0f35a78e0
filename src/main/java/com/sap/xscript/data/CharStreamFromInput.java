/*
 * Decodes UTF-8 from a java.io.InputStream by hand, one byte at a time, out of a 1024-byte buffer
 * that readMore refills. Code points above 0xFFFF come back as two UTF-16 surrogate halves over
 * two calls. my_next1 and my_next2 form a two-slot queue that holds pushed-back chars or a pending
 * low surrogate. The queue is served before any new bytes are decoded.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.RuntimeIOException;

class CharStreamFromInput extends CharStream {

    private CharStreamFromInput() {

    }

    public CharStreamFromInput(java.io.InputStream input) {

        my_input = input;
    }

    public void close() {

        // A null my_input marks the stream as closed, so a second close does nothing. If close
        // throws, the state is left as it was.
        if (my_input != null) {

            try {
                my_input.close();

                my_input = null;
                my_buffer = null;
                my_next1 = -1;
                my_next2 = -1;
                my_offset = 0;
                my_length = 0;
            }
            catch (java.io.IOException cause) {
                throw DataStreamException.withCause(new RuntimeIOException(cause));
            }
        }
    }

    public int readChar() {

        // Queued values come first; my_next2 moves up into my_next1 and its own slot is emptied.
        if (my_next1 != -1) {
            int value = my_next1;
            my_next1 = my_next2;
            my_next2 = -1;
            return value;
        }

        int value = 0;
        int more = 0;
        int offset = 0;
        int length = 0;
        byte[] buffer = my_buffer;

        offset = my_offset;
        length = my_length;

        while (true) {

            // An empty buffer triggers a refill; a false result from readMore means end of input.
            if (offset == length) {

                if (!readMore()) {
                    return -1;
                }

                buffer = my_buffer;
                offset = my_offset;
                length = my_length;
            }

            byte singleByte = buffer[offset++];
            int unsigned = singleByte & 0xFF;

            if (unsigned <= 0x7F) {

                // An ASCII byte finishes a char at once and resets more, dropping any partial
                // sequence.
                more = 0;
                value = unsigned;
            }
            else if (unsigned <= 0xBF) {

                // A continuation byte adds its low six bits. For 0xC3 0xA9, the lead byte gives
                // 0x03 with more 1. This byte then gives (0x03<<6)|0x29 = 0xE9 and more 0, so the
                // loop ends.
                if (more > 0) {
                    value = (value << 6) | (unsigned & 0x3F);
                    --more;
                }
            }
            else if (unsigned <= 0xDF) {

                more = 1;
                value = unsigned & 0x1F;
            }
            else if (unsigned <= 0xEF) {

                more = 2;
                value = unsigned & 0x0F;
            }
            else {

                // Lead bytes from 0xF0 up start a four-byte sequence and contribute their low
                // three bits.
                more = 3;
                value = unsigned & 0x07;
            }

            if (more == 0)
                break;
        }

        if (value > 0xFFFF) {

            // Split into a surrogate pair: the high half is returned now,
            // and the low half is returned on the next call.

            my_next1 = (value & 0x3FF) + 0xDC00;
            my_offset = offset;

            // For U+1F600, the high half is ((0x1F600-0x10000)>>10)+0xD800 = 0xD83D. The queued
            // low half is (0x1F600&0x3FF)+0xDC00 = 0xDE00.
            return ((value - 0x10000) >> 10) + 0xD800;
        }

        my_offset = offset;

        return value;
    }

    /**
     * Puts the char at the front of the queue and moves the old front into my_next2; any value
     * already in my_next2 is replaced.
     */
    public void undoRead(char value) {

        int offset = my_next1;

        my_next1 = value;
        my_next2 = offset;
    }

    /**
     * Always fills the buffer from index 0. A count below 1 (such as -1 at end of input) empties
     * the buffer and reports false.
     */
    private boolean readMore() {

        try {
            int count = my_input.read(my_buffer, 0, my_buffer.length);

            if (count < 1) {
                my_offset = 0;
                my_length = 0;

                return false;
            }

            my_length = count;
            my_offset = 0;

            return true;
        }
        catch (java.io.IOException cause) {
            throw DataStreamException.withCause(new RuntimeIOException(cause));
        }
    }

    /**
     * Unread bytes lie in my_buffer from my_offset up to my_length.
     */
    private byte[] my_buffer = new byte[1024];
    private int my_offset = 0;
    private int my_length = 0;
    /**
     * -1 marks an empty queue slot.
     */
    private int my_next1 = -1;
    private int my_next2 = -1;

    private java.io.InputStream my_input;
}
