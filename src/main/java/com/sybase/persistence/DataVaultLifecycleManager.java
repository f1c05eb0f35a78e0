/*
 * Creates, looks up, probes and deletes vaults by id, keeping live instances in a weak cache and
 * leaving the actual opening and creation to subclasses. A cached vault whose exists() reports
 * false is evicted on lookup before use.
 */
package com.sybase.persistence;

abstract class DataVaultLifecycleManager<T extends DataVault>
{
    final T createVault(String in_id, char[] in_password)
    {
        if (doGetVault(in_id) != null)
            throw new DataVaultException("Vault already exists", DataVaultException.ALREADY_EXISTS);

        T result = initializeNewVault(in_id, in_password);

        m_vaultCache.set(in_id, result);

        return result;
    }


    final T getVault(String in_id)
    {
        T result = doGetVault(in_id);

        if (result == null)
            m_vaultCache.set(in_id, result = initializeExistingVault(in_id));

        return result;
    }


    final void deleteVault(String in_id)
    {
        if (!vaultExists(in_id))
            return;

        T vault = m_vaultCache.get(in_id);

        if (vault == null)
            vault = initializeExistingVault(in_id);
        else
            m_vaultCache.set(in_id, null);

        vault.delete();
    }


    final boolean vaultExists(String in_id)
    {
        if (doGetVault(in_id) != null)
            return true;

        try
        {
            // The instance built here only serves as a probe and is not cached. DOES_NOT_EXIST
            // means false, and any other error propagates.
            initializeExistingVault(in_id);
            return true;
        }
        catch (DataVaultException e)
        {
            if (e.getErrorCode() != DataVaultException.DOES_NOT_EXIST)
                throw e;

            return false;
        }
    }


    protected abstract T initializeExistingVault(String in_id);


    protected abstract T initializeNewVault(String in_id, char[] in_password)
;


    private T doGetVault(String in_id)
    {
        T result = m_vaultCache.get(in_id);

        // exists() returning false means the backing store is gone, so the stale instance is
        // dropped.
        if ((result != null) && !result.exists())
        {
            m_vaultCache.set(in_id, null);
            result = null;
        }

        return result;
    }


    private final DataVaultCache<T> m_vaultCache = new DataVaultCache<T>();
}
