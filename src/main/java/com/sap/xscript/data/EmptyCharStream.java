package com.sap.xscript.data;

import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.ImmutableException;

/**
 * This is the character version of the empty byte stream; all setters throw, and reads return end
 * of stream at once.
 */
class EmptyCharStream extends CharStream {

    public ImmutableException immutable() {
        return ImmutableException.withMessage("CharStream.empty");
    }

    /**
     * An empty stream has no FileName.
     */
    public String getFileName() {
        return null;
    }

    /**
     * Setting the FileName of an empty stream throws an exception.
     */
    public void setFileName(String value) {
        // The argument is passed to Ignore only to mark it as used; the call that follows always
        // throws.
        Ignore.valueOf_nullableString(value);
        throw immutable();
    }

    /**
     * An empty stream has no MediaType.
     */
    public String getMediaType() {
        return null;
    }

    /**
     * Setting the MediaType of an empty stream throws an exception.
     */
    public void setMediaType(String value) {
        Ignore.valueOf_nullableString(value);
        throw immutable();
    }

    /**
     * An empty stream has no EntityTag.
     */
    public String getEntityTag() {
        return null;
    }

    /**
     * Setting the EntityTag of an empty stream throws an exception.
     */
    public void setEntityTag(String value) {
        Ignore.valueOf_nullableString(value);
        throw immutable();
    }

    /**
     * Reading a char from an empty stream returns -1 to indicate the end of the stream.
     *
     * @returns char value, or -1
     */
    public int readChar() {
        // It returns end of stream at once, so a reader never sees any characters.
        return -1;
    }
}
