/*
 * Lets a ByteStream be read as a java.io.InputStream. read hands back readByte's result. close
 * closes the stream once and drops it, so later reads throw DataStreamException.
 */
package com.sap.xscript.data;

import java.io.InputStream;

class InputFromByteStream extends InputStream {

    public InputFromByteStream(ByteStream byteStream) {
        super();
        my_input = byteStream;
    }

    @Override
    public void close() {
        if (my_input != null) {
            my_input.close();
            // Clearing the field makes a second close do nothing.
            my_input = null;
        }
    }

    @Override
    public int read() {
        if (my_input == null) {
            throw DataStreamException.withMessage("stream is closed");
        }
        return my_input.readByte();
    }

    private InputFromByteStream() {}

    private ByteStream my_input;
}
