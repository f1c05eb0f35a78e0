package com.sap.xscript.file;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.UTF8;
import com.sap.xscript.data.CharStream;

/**
 * Buffers characters and encodes them to UTF-8 in batches of at least 200 characters, then passes
 * the bytes to a DataFileWriter, which does its own buffering.
 */
public class TextFileWriter extends CharStream {

    // Fields
    private DataFileWriter writer;

    private CharBuffer _buffer = new CharBuffer();

    // Object
    private TextFileWriter() {
        super();
    }

    // public static TextFileWriter append(String name)
    public static TextFileWriter append(String name) {
        return TextFileWriter.create(name, DataFileWriter.append(name));
    }

    // CharStream
    @Override
    public void close() {
        // Characters in this buffer must be encoded and passed on before the byte writer is
        // flushed and closed.
        flush();
        getWriter().close();
    }

    // Flush any pending changes
    @Override
    public void flush() {
        CharBuffer buffer = _buffer;
        forceWrite(buffer);
        getWriter().flush();
    }

    // Flush the write buffer regardless how much is in it
    private void forceWrite(CharBuffer buffer) {
        int length = buffer.getLength();
        if (length == 0) {
            return;
        }
        // The whole buffer is encoded at once; maybeWrite keeps a surrogate pair together.
        byte[] data = UTF8.toBinary(buffer.toString());
        buffer.clear();
        getWriter().writeBinary(data);
    }

    // Access assigned output file
    private DataFileWriter getWriter() {
        return CheckProperty.isDefined(this, "TextFileWriter._writer", writer);
    }

    // Helper method for write buffer management
    private void maybeWrite(CharBuffer buffer) {
        int length = buffer.getLength();
        // Writes are grouped to cut down on encoding calls; with fewer than 200 characters nothing
        // is written yet, nor while the last character waits for the second half of its pair.
        if (length < 200 || Character.isHighSurrogate(buffer.get(length - 1))) {
            return;
        }
        forceWrite(buffer);
    }

    // public static TextFileWriter open(String name)
    public static TextFileWriter open(String name) {
        return TextFileWriter.create(name, DataFileWriter.open(name));
    }

    // Assign output file
    private void setWriter(DataFileWriter writer) {
        this.writer = writer;
    }

    // CharStream setter
    // public TextFileWriter withBufferSize(int size)
    public TextFileWriter withBufferSize(int size) {
        // This changes the byte buffer of the underlying writer and fails once that writer has
        // started writing.
        getWriter().withBufferSize(size);
        return this;
    }

    // Put character at the current position
    // Use '\n' to write a line break on all plattforms
    @Override
    public void writeChar(char value) {
        CharBuffer buffer = _buffer;
        buffer.add(value);
        maybeWrite(buffer);
    }

    // public static void writeFile(String name, String value)
    public static void writeFile(String name, String value) {
        TextFileWriter file = TextFileWriter.open(name);
        file.writeString(value);
        file.close();
    }

    // Put string at the current position
    // Use '\n' to write a line break on all plattforms
    @Override
    public void writeString(String value) {
        CharBuffer buffer = _buffer;
        buffer.append(value);
        maybeWrite(buffer);
    }

    // Creation
    // private static TextFileWriter create(String name, DataFileWriter writer)
    private static TextFileWriter create(String name, DataFileWriter writer) {
        TextFileWriter result = new TextFileWriter();
        // Object initialization
        result.setFileName(name);
        // Class initialization
        result.setWriter(writer);
        return result;
    }
}
