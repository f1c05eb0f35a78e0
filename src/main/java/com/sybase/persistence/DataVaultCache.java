/*
 * Maps vault ids to weakly held vault instances, so a cached vault can still be garbage-collected
 * once nothing else refers to it. Each set and get first purges entries whose referent is gone,
 * and setting null removes the id.
 */
package com.sybase.persistence;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class DataVaultCache<T extends DataVault>
{
    void set(String in_id, T in_vault)
    {
        removeStaleEntries();

        if (in_vault != null)
            m_cache.put(in_id, new WeakReference<T>(in_vault));
        else
            m_cache.remove(in_id);
    }


    T get(String in_id)
    {
        removeStaleEntries();

        WeakReference<T> wr = m_cache.get(in_id);

        if (wr == null)
            return null;

        T result = wr.get();
        if (result != null)
            return result;

        // The referent was collected after the purge, so the dead entry is dropped.
        m_cache.remove(in_id);
        return null;
    }


    private void removeStaleEntries()
    {
        Iterator<Map.Entry<String, WeakReference<T>>> it = m_cache.entrySet().iterator();

        while (it.hasNext())
            if (it.next().getValue().get() == null)
                it.remove();
    }


    private final Map<String, WeakReference<T>> m_cache = new HashMap<String, WeakReference<T>>();
}
