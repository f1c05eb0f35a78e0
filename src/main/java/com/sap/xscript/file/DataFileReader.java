package com.sap.xscript.file;

import com.sap.xscript.core.ByteBuffer;
import com.sap.xscript.core.ByteFunction;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.RuntimeIOException;
import com.sap.xscript.data.ByteStream;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a file as bytes through a refillable window: _buffer holds the last chunk read, _offset is
 * the next byte to return and _length is how many bytes of the chunk are valid.
 */
public class DataFileReader extends ByteStream {

    // Fields
    private InputStream input;

    // Object
    private DataFileReader() {
        super();
    }

    // ByteStream
    @Override
    public void close() {
        try {
            input.close();
        }
        catch (IOException e) {
            throw FileException.withCause(new RuntimeIOException(e));
        }
    }

    // public static DataFileReader open(String name)
    public static DataFileReader open(String name) {
        DataFileReader result = create(name);
        String externalName = FileManager.resolveName(name);
        try {
            // The name is resolved here, so callers may pass relative names or ${...} macros.
            result.input = new BufferedInputStream(new FileInputStream(externalName));
        }
        catch (IOException e) {
            throw FileException.withCause(new RuntimeIOException(e));
        }
        return result;
    }

    // Get single byte at current position
    // Returns value between 0 and 255 inclusive
    // Returns -1 if the end of stream has been reached
    @Override
    public int readByte() {
        for (;;) {
            // -- Buffer empty?
            if (_offset >= _length) {
                // -- Read more data
                if (!readMore()) {
                    // End of stream is reported as -1 on this call and on every later call, since
                    // readMore keeps returning false.
                    return -1;
                }
                // Loops back so the freshly filled buffer is checked again instead of reading from
                // it directly.
                continue;
            }
            // Bytes are signed in Java, so they are converted to 0..255 to keep -1 free as the end
            // marker; for example byte -1 becomes 255.
            return ByteFunction.toUnsigned(_buffer.get(_offset++));
        }
    }

    // public static byte[] readFile(String name)
    public static byte[] readFile(String name) {
        // The name is resolved twice, here and again inside open; this relies on resolving an
        // already resolved name giving the same result.
        DataFileReader file = DataFileReader.open(FileManager.resolveName(name));
        ByteBuffer result = new ByteBuffer();
        for (;;) {
            int value = file.readByte();
            if (value == -1) {
                break;
            }
            result.add((byte) value);
        }
        // The file is closed only when the loop finishes, so a read exception leaves the stream
        // open.
        file.close();
        return result.toBinary();
    }

    // Try to read more data
    // Returns true if more data is now available
    // Returns false if no more data is available
    private boolean readMore() {
        // A size of zero means no size was chosen, so the 4096 byte default is used on the first
        // read.
        if (_bufferSize == 0) {
            _bufferSize = 4096;
        }
        try {
            byte[] bytes = new byte[_bufferSize];
            int length = input.read(bytes, 0, _bufferSize);
            // A negative count from read means end of stream and is treated the same as zero bytes
            // read.
            if (length < 0) {
                length = 0;
            }
            if (length == 0) {
                _buffer = new ByteBuffer(0);
                _length = 0;
                _offset = 0;
                return false;
            }
            // Only the first length bytes of the array count as data, since a short read leaves
            // the rest unfilled.
            _buffer = ByteBuffer.withArray(bytes, length);
            _length = length;
            _offset = 0;
            return true;
        }
        catch (IOException e) {
            throw FileException.withCause(new RuntimeIOException(e));
        }
    }

    // ByteStream setter
    // public DataFileReader withBufferSize(int size)
    public DataFileReader withBufferSize(int size) {
        if (size < 1) {
            throw FileException.withMessage("Bad buffer size (" + IntFunction.toString(size) + ")");
        }
        // Zeroing _length and _offset discards any buffered bytes that have not been returned yet,
        // so the next read refills using the new size.
        _length = 0;
        _offset = 0;
        _bufferSize = size;
        return this;
    }

    // -- Fields
    // var _buffer
    private ByteBuffer _buffer = new ByteBuffer(0);
    // var _length
    private int _length = 0;
    // var _offset
    private int _offset = 0;
    // var _bufferSize
    private int _bufferSize = 0;

    // Creation
    // private static DataFileReader create(String name)
    private static DataFileReader create(String name) {
        DataFileReader result = new DataFileReader();
        // Object initialization
        result.setFileName(name);
        return result;
    }
}
