/*
 * Base class for character streams. readChar and writeChar throw by default, so each subclass
 * overrides the side it supports. A read returns a char code, or -1 at end of input. readLine,
 * readString, writeString and copyTo are all built on those single-char calls. The static
 * factories build concrete streams over strings, input streams, files and CharBuffers.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntMath;
import com.sap.xscript.file.TextFileReader;
import com.sap.xscript.file.TextFileWriter;

public abstract class CharStream extends StreamBase {

    public static final CharStream empty;

    public static CharStream fromInput(java.io.InputStream input) {

        return new CharStreamFromInput(input);
    }

    public void copyTo(CharStream output) {

        copyTo(output, true);
    }

    /**
     * Moves text in CHUNK_SIZE pieces until readString returns null. It then closes this stream,
     * and closes the output only when closeOutput is true. An exception thrown partway skips both
     * closes.
     */
    public void copyTo(CharStream output, boolean closeOutput) {

        String chunk;

        while ((chunk = readString(CHUNK_SIZE)) != null) {
            output.writeString(chunk);
        }

        close();

        if (closeOutput) {
            output.close();
        }
    }

    public void copyToFile(String fileName) {

        // The one-argument copyTo closes the writer, so the file is closed once the copy finishes.
        copyTo(fileWriter(fileName));
    }

    public static CharStream fileWriter(String fileName) {

        return TextFileWriter.open(fileName);
    }

    public static CharStream fromFile(String fileName) {

        return TextFileReader.open(fileName);
    }

    public static CharStream fromString(String value) {

        return fromString(value, 0, Integer.MAX_VALUE);
    }

    public static CharStream fromString(String value, int start) {

        return fromString(value, start, Integer.MAX_VALUE);
    }

    public static CharStream fromString(
        String value, int start, int end) {

        // Clamps start and end into the string. For "hello" (length 5) with start 2 and end 10,
        // origin is 2 and length is min(10,5)-2 = 3, so chars 2 to 4 are read. A negative start
        // gives origin 0. An end below start gives length 0.
        int origin = IntMath.max(0, IntMath.min(
            start, value.length()));

        int length = IntMath.max(0, IntMath.min(
            end, value.length()) - origin);

        // The third argument is an end index, not a count; CharStreamFromString compares its read
        // offset against it.
        return new CharStreamFromString(value, origin, origin + length);
    }

    public DataType getDataType() {

        return BasicType.CHAR_STREAM;
    }

    public String readAndClose() {

        // Drains this stream into a buffer-backed stream; copyTo closes both streams.
        CharBuffer buffer = new CharBuffer();

        copyTo(toBuffer(buffer));

        return buffer.toString();
    }

    public int readChar() {

        throw DataStreamException.withMessage("Stream is write-only.");
    }

    /**
     * Chars of 0x20 or above are kept, and so are other control chars such as tab. A line feed
     * ends the line, and a carriage return is dropped wherever it appears. For "ab\r\ncd",
     * successive calls return "ab", then "cd", then null. End of input returns null only when
     * nothing was read for the current line.
     */
    public String readLine() {

        CharBuffer buffer = new CharBuffer();

        while (true) {

            int c = readChar();

            if (c >= 0x20) {

                buffer.add((char) (c & 0xFFFF));
            }
            else if (c == -1) {

                if (buffer.getLength() == 0) {
                    return null;
                }

                break;
            }
            else if (c == 0xA) {

                break;
            }
            else if (c == 0xD) {

                continue;
            }
            else {

                buffer.add((char) (c & 0xFFFF));
            }
        }

        return buffer.toString();
    }

    public String readString() {

        return readString(CHUNK_SIZE);
    }

    /**
     * Reads up to length chars and stops early at -1. It returns null when not a single char was
     * read, and copyTo uses that null as its end signal.
     */
    public String readString(int length) {

        Assert.isTrue(length > 0, "CharStream.readString: length must be positive!");

        CharBuffer buffer = new CharBuffer();

        for (int i = 0; i < length; ++i) {

            int value = readChar();

            if (value == -1)
                break;

            buffer.add((char) (value & 0xFFFF));
        }

        if (buffer.getLength() == 0) {
            return null;
        }

        return buffer.toString();
    }

    public static CharStream toBuffer(CharBuffer buffer) {

        return new CharStreamToBuffer(buffer);
    }

    /**
     * Pushing a char back is unsupported unless a subclass overrides this.
     */
    public void undoRead(char value) {

        Ignore.valueOf_char(value);

        throw DataStreamException.withMessage("Undo is not supported.");
    }

    public void writeChar(char value) {

        Ignore.valueOf_char(value);

        throw DataStreamException.withMessage("Stream is read-only.");
    }

    public void writeLine(String value) {

        writeString(value);
        writeChar('\n'); // Unix line feed
    }

    /**
     * Writes one char at a time; a subclass can override this to write the whole string in one
     * call.
     */
    public void writeString(String value) {

        int length = value.length();

        for (int i = 0; i < length; ++i) {

            writeChar(value.charAt(i));
        }
    }

    public String toString() {

        return "{\"@type\":\"CharStream\"}";
    }

    /**
     * Number of chars requested per readString call in copyTo and in readString().
     */
    private static final int CHUNK_SIZE = 20000;

    static {

        // Assigned in a static block once the class constants are set up.
        empty = new EmptyCharStream();
    }
}
