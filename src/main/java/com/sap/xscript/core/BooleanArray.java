/*
 * Fixed-size wrapper over a boolean array; entries start false, and indexes outside 0..length-1
 * throw ArrayIndexOutOfBoundsException.
 */
package com.sap.xscript.core;

public class BooleanArray {
    public BooleanArray(int size)
    {
        _buffer = new boolean[size];
    }
    public boolean get(int index)
    {
        return _buffer[index];
    }
    public int length()
    {
        return _buffer.length;
    }
    public void set(int index, boolean value)
    {
        _buffer[index] = value;
    }
    private boolean[] _buffer;
}
