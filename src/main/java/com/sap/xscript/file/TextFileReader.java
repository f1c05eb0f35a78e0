/*
 * Reads UTF-8 text from a DataFileReader and returns one character at a time. readChar fetches
 * byte chunks into _bytes and decodes the complete leading part into _chars. Any partial character
 * at the end of a chunk stays in _bytes for the next call, and _index steps through _chars.
 * readFile and readLines open a file, read until the end, and close it.
 */
package com.sap.xscript.file;

import com.sap.xscript.core.ByteBuffer;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.UTF8;
import com.sap.xscript.core.UTF8Exception;
import com.sap.xscript.data.CharStream;
import com.sap.xscript.data.StringList;

public class TextFileReader extends CharStream {

    // Fields
    private DataFileReader input;

    /**
     * Holds bytes that have not been decoded yet, such as the first bytes of a character split
     * across chunks.
     */
    private ByteBuffer _bytes = new ByteBuffer();
    /**
     * Holds the decoded characters, and _index points to the next one to return.
     */
    private CharBuffer _chars = new CharBuffer();
    private int _index = 0;

    // Object
    private TextFileReader() {
        super();
    }

    // CharStream
    @Override
    public void close() {
        getInput().close();
    }

    // Access assigned input file
    private DataFileReader getInput() {
        return CheckProperty.isDefined(this, "TextFileReader._input", input);
    }

    // public static TextFileReader open(String name)
    public static TextFileReader open(String name) {
        return TextFileReader.create(name, DataFileReader.open(name));
    }

    // Read a character at the current position
    // Returns Unicode code point in the range 0-65535
    // Returns -1 if the end of stream has already been reached
    @Override
    public int readChar() {
        CharBuffer chars = _chars;
        int index = _index;

        // Characters that are already decoded are returned before any more input is read.
        if (index < chars.getLength()) {
            _index = index + 1;
            return chars.get(index);
        }

        chars.clear();
        _index = 0;

        ByteBuffer bytes = _bytes;

        byte[] value;
        int dataLength = 0;
        // The loop keeps reading while fewer than 4 bytes are pending and the reader still gives
        // data. 4 bytes is the longest UTF-8 sequence, so if 4 or more pending bytes still form no
        // character, or bytes remain once input ends, decoding fails.
        do {
            // A null result adds nothing and ends the loop after this pass.
            value = getInput().readBinary(500);
            if (value != null) {
                bytes.append(value);
            }
            dataLength = bytes.getLength();
            // stringLength is the number of leading bytes that UTF8.endLast reports; those bytes
            // are decoded, and the bytes after them are kept for later.
            int stringLength = UTF8.endLast(bytes);

            if (stringLength != 0) {
                // Example: if 500 bytes end with 2 of a character's 3 bytes, 498 bytes are decoded
                // and 2 bytes stay in front of the next chunk.
                byte[] data = bytes.getRange(0, stringLength);
                byte[] newData = bytes.getRange(stringLength, dataLength);
                bytes.clear();
                bytes.append(newData);

                String s = UTF8.toString(data);
                chars.append(s);

                // Character 0 is returned now, so the next call starts at index 1.
                _index = 1;
                return chars.get(0);
            }

            // No whole character was found. If no bytes are pending either, the input is
            // exhausted.
            if (dataLength == 0) {
                // -- EOF
                return -1;
            }
        } while (dataLength < 4 && value != null);

        // -- Illegal character in input data
        throw UTF8Exception.cannotDecode();
    }

    // public static String readFile(String name)
    public static String readFile(String name) {
        TextFileReader file = TextFileReader.open(FileManager.resolveName(name));
        CharBuffer result = new CharBuffer();
        for (;;) {
            // Returned characters lie in 0-65535, so -1 can mark the end.
            int value = file.readChar();
            if (value == -1) {
                break;
            }

            result.add((char) value);
        }
        file.close();
        return result.toString();
    }

    // public static StringList readLines(String name)
    public static StringList readLines(String name) {
        StringList result = new StringList();
        TextFileReader file = TextFileReader.open(name);
        for (;;) {
            String value = file.readLine();
            // A null line from readLine ends the loop.
            if (value == null) {
                break;
            }

            result.add(value);
        }
        file.close();
        return result;
    }

    // Provide data source
    private void setInput(DataFileReader input) {
        this.input = input;
    }

    // CharStream setter
    // public TextFileReader withBufferSize(int size)
    public TextFileReader withBufferSize(int size) {
        // The DataFileReader checks the size and resets its own offset and length counts. The
        // chunk size of 500 in readChar is separate from this size.
        getInput().withBufferSize(size);
        return this;
    }

    // Creation
    // private static TextFileReader create(String name, DataFileReader input)
    private static TextFileReader create(String name, DataFileReader input) {
        // Both the name and the input are set before the reader is returned, and every read and
        // close goes through that input.
        TextFileReader result = new TextFileReader();
        // Object initialization
        result.setFileName(name);
        // Class initialization
        result.setInput(input);
        return result;
    }
}
