package com.sap.xscript.data;

import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.ImmutableException;

/**
 * Every setter throws and every getter returns null or end of stream, so this stream can never
 * hold any state.
 */
class EmptyByteStream extends ByteStream {

    public ImmutableException immutable() {
        return ImmutableException.withMessage("ByteStream.empty");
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
     * Reading a byte from an empty stream returns -1 to indicate the end of the stream.
     *
     * @returns byte value, or -1
     */
    public int readByte() {
        // It returns end of stream at once, so a reader never sees any bytes.
        return -1;
    }

}
