/*
 * Boolean flag, starting false, whose reads and writes all synchronize on the instance, so
 * compareAndSet and getAndSet read and update in one step with respect to other callers.
 */
package com.sap.xscript.core;

public class AtomicBoolean {
    private boolean value = false;
    /**
     * Stores update only when the current value equals expect, and reports whether it did.
     */
    public boolean compareAndSet(boolean expect, boolean update)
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
    public boolean get()
    {
        synchronized (this)
        {
            return value;
        }
    }
    public boolean getAndSet(boolean newValue)
    {
        synchronized (this)
        {
            boolean oldValue = value;
            value = newValue;
            return oldValue;
        }
    }
    public void set(boolean newValue)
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
            return BooleanFunction.toString(value);
        }
    }
}
