/*
 * Writes bytes to a file through a ByteBuffer that is created on the first write, flush or close,
 * and that is sized by _bufferSize (4096 when no size was set). open deletes any existing file and
 * then goes through append, which opens the resolved name in append mode. Bytes collect in the
 * buffer and reach the OutputStream when the buffer fills exactly, or on flush or close. Because
 * the buffer's creation fixes its size, withBufferSize has to be called before anything else
 * touches the buffer.
 */
package com.sap.xscript.file;

import com.sap.xscript.core.ByteBuffer;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.RuntimeIOException;
import com.sap.xscript.data.ByteStream;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DataFileWriter extends ByteStream {

    // Fields
    private OutputStream output;

    // Object
    private DataFileWriter() {
        super();
    }

    // public static DataFileWriter append(String name)
    public static DataFileWriter append(String name) {
        // The stream keeps the caller's name, while the OutputStream below is opened on the name
        // after FileManager resolves it.
        DataFileWriter result = create(name);
        String externalName = FileManager.resolveName(name);
        try {
            // The true flag starts writing at the current end of the file, so existing content is
            // kept.
            result.output = new BufferedOutputStream(new FileOutputStream(externalName, true /* append */));
        }
        catch (IOException e) {
            // IOException is checked, so it is wrapped here: first in RuntimeIOException, then in
            // a FileException.
            throw FileException.withCause(new RuntimeIOException(e));
        }
        return result;
    }

    // ByteStream
    @Override
    public void close() {
        // Flushing first hands any bytes still in the buffer to the OutputStream before it is
        // closed.
        flush();
        try {
            output.close();
        }
        catch (IOException e) {
            throw FileException.withCause(new RuntimeIOException(e));
        }
    }

    // Flush any pending changes
    @Override
    public void flush() {
        flushBuffer();
    }

    // Flush any pending changes
    private void flushBuffer() {
        // getBuffer creates the buffer when none exists, so a flush or close before any write also
        // fixes the buffer size.
        ByteBuffer buffer = getBuffer();
        int length = buffer.getLength();
        if (length == 0) {
            return;
        }
        try {
            // Only the first length bytes of the internal array hold data, so only those are
            // written.
            output.write(buffer.internalArray(), 0, length);
            output.flush();
            // The buffer is cleared only after the write and flush succeed, so bytes stay buffered
            // if either one throws.
            buffer.clear();
        }
        catch (IOException e) {
            throw FileException.withCause(new RuntimeIOException(e));
        }
    }

    private ByteBuffer getBuffer() {
        initBuffer();
        return (ByteBuffer) NullableObject.getValue(_buffer);
    }

    private void initBuffer() {
        if (_buffer != null) {
            return;
        }
        // A size of 0 means none was chosen through withBufferSize.
        if (_bufferSize == 0) {
            _bufferSize = 4096;
        }
        _buffer = new ByteBuffer(_bufferSize);
    }

    // public static DataFileWriter open(String name)
    public static DataFileWriter open(String name) {
        // Deleting the file first makes append start on an empty file, so open replaces the old
        // content.
        if (FileManager.fileExists(name)) {
            FileManager.deleteFile(name);
        }
        return DataFileWriter.append(name);
    }

    // ByteStream setter
    // public DataFileWriter withBufferSize(int size)
    public DataFileWriter withBufferSize(int size) {
        // The threshold checks in writeBinary and writeByte compare against _bufferSize, so a new
        // size could not match the capacity of a buffer that already exists.
        if (_buffer != null) {
            throw FileException.withMessage("The buffer size cannot be changed after writing has started.");
        }
        if (size < 1) {
            throw FileException.withMessage("Bad buffer size (" + IntFunction.toString(size) + ")");
        }
        _bufferSize = size;
        return this;
    }

    // Put data at the current position
    @Override
    public void writeBinary(byte[] value) {
        // Example with size 4, 2 bytes pending and 5 new bytes: after 2 adds, length reaches 4 and
        // the buffer is flushed, then the last 3 bytes stay buffered.
        int i = 0;
        int n = value.length;
        ByteBuffer buffer = getBuffer();
        int length = buffer.getLength();
        // The local length follows the buffer's length and is set back to 0 once flushBuffer
        // clears the buffer.
        int bufferSize = _bufferSize;
        while (i < n) {
            buffer.add(value[i]);
            i++;
            length++;
            if (length == bufferSize) {
                flushBuffer();
                length = 0;
            }
        }
    }

    // Put data at the current position
    @Override
    public void writeByte(byte value) {
        initBuffer();
        ByteBuffer buffer = getBuffer();
        buffer.add(value);
        // A flush happens exactly when the length equals _bufferSize, so the buffer never grows
        // past that size.
        if (buffer.getLength() != _bufferSize) {
            return;
        }
        flushBuffer();
    }

    // public static void writeFile(String name, byte[] data)
    public static void writeFile(String name, byte[] data) {
        DataFileWriter file = DataFileWriter.open(name);
        file.writeBinary(data);
        file.close();
    }

    // -- Fields
    // var _bufferSize
    private int _bufferSize = 0;
    // var _buffer
    private ByteBuffer _buffer;

    // Creation
    // private static DataFileWriter create(String name)
    private static DataFileWriter create(String name) {
        DataFileWriter result = new DataFileWriter();
        // Object initialization
        result.setFileName(name);
        return result;
    }
}
