/*
 * Write-only stream that appends every written char or string to a CharBuffer; reads throw through
 * the base class. readAndClose uses it to collect a stream's text.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;

class CharStreamToBuffer extends CharStream {

    public CharStreamToBuffer(CharBuffer buffer) {

        this.setBuffer(buffer);
    }

    public CharBuffer getBuffer() {

        return buffer_;
    }

    public void setBuffer(CharBuffer value) {

        this.buffer_ = value;
    }

    public void writeChar(char value) {

        getBuffer().add(value);
    }

    public void writeString(String value) {

        // Appends the whole string in one call, instead of going through writeChar once per char.
        getBuffer().append(value);
    }

    private CharBuffer buffer_ = new CharBuffer();
}
