/*
 * Turns a database cursor into a one-pass stream of DataEntry records. Each record reads the key
 * from column 0 and, unless only keys are wanted, the value blob and type from columns 1 and 2.
 * The iterator owns the cursor and closes it once the rows run out, or on close(). A static helper
 * can instead drain the cursor at once into a list and return an iterator over that copy.
 */
package com.sybase.persistence;

import android.database.Cursor;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/// The iterator over the collection of all entries in a data vault.
final class DataEntryIterator implements Iterator<DataEntry>, Closeable
{
    static Iterator<DataEntry> getRawEntriesFromCursor(Cursor in_cursor, boolean in_bKeysOnly, boolean in_bCopyAndClose)
    {
        Iterator<DataEntry> result = new DataEntryIterator(in_cursor, in_bKeysOnly);

        // Draining the iterator to its end makes it close the cursor, so the returned list
        // iterator no longer depends on it.
        if (in_bCopyAndClose)
        {
            List<DataEntry> copiedEntries = new ArrayList<DataEntry>();

            while (result.hasNext())
                copiedEntries.add(result.next());

            result = copiedEntries.iterator();
        }

        return result;
    }


    DataEntryIterator(Cursor in_cursor, boolean in_bKeysOnly)
    {
        m_cursor = in_cursor;
        m_bKeysOnly = in_bKeysOnly;
        m_bNext = m_cursor.moveToFirst();
        if (!m_bNext)
            m_cursor.close();
    }


    // Iterator<DataEntry>

    @Override
    public boolean hasNext()
    {
        return m_bNext;
    }


    @Override
    public DataEntry next()
    {
        if (!hasNext())
            throw new NoSuchElementException();

        try
        {
            return new DataEntry(
                        m_cursor.getString(0),
                        m_bKeysOnly
                            ? null
                            : m_cursor.getBlob(1),
                        m_bKeysOnly
                            ? 0
                            : m_cursor.getInt(2)
                        );
        }
        finally
        {
            // Advances even if reading the row threw, and closes the cursor after the last row.
            if (!(m_bNext = m_cursor.moveToNext()))
                m_cursor.close();
        }
    }


    // Closeable

    @Override
    public void close()
        throws IOException
    {
        m_bNext = false;
        m_cursor.close();
    }


    private final Cursor m_cursor;
    private final boolean m_bKeysOnly;
    private boolean m_bNext;
}
