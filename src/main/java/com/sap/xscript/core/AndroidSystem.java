/*
 * Holds one process-wide Android Context in a static field, with every access synchronized on the
 * class. setContext registers it and getContext may return null, while getRequiredContext throws
 * AndroidSystemException whenever no context is set.
 */
package com.sap.xscript.core;

import android.content.Context;

public class AndroidSystem {
        private static Context _context;
    public static synchronized void setContext(Context context)
    {
        _context = context;
    }
    public static synchronized Context getContext()
    {
        return _context;
    }
    public static synchronized Context getRequiredContext()
    {
        if (_context == null)
            throw AndroidSystemException.withMessage("Android Context was not registered. Please register the context with ${XS_CORE}.AndroidSystem.setContext(...) before using the XScript API.");
        return _context;
    }
}
