/*
 * Int value, starting at zero, whose methods all lock the instance's monitor, so compareAndSet and
 * getAndSet cannot interleave with other calls on the same object.
 */
package com.sap.xscript.core;

public class AtomicInt {
    private int value = 0;
    public boolean compareAndSet(int expect, int update)
    {
        synchronized (this)
        {
            if (value == expect)
            {
                value = update;
                return true;
            }
            else
            {
                return false;
            }
        }
    }
    public int get()
    {
        synchronized (this)
        {
            return value;
        }
    }
    /**
     * Returns the previous value; for example, with value 3, getAndSet(7) returns 3 and leaves 7.
     */
    public int getAndSet(int newValue)
    {
        synchronized (this)
        {
            int oldValue = value;
            value = newValue;
            return oldValue;
        }
    }
    public void set(int newValue)
    {
        synchronized (this)
        {
            value = newValue;
        }
    }
    @Override
    public String toString()
    {
        synchronized (this)
        {
            return IntFunction.toString(value);
        }
    }
}
