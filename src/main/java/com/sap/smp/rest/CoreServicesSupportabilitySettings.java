/*
 * Process-wide holder for the choice between the newer supportability library and the older
 * logging and trace path, which ClientConnection checks on each call. It defaults to the new
 * library with no context. useSupportability validates the choice and passes the same choice to
 * the request library's own settings, so both layers stay in step.
 */
package com.sap.smp.rest;

import android.content.Context;

import com.sap.mobile.lib.request.RequestSupportabilitySettings;

@Deprecated
public class CoreServicesSupportabilitySettings {

    private static CoreServicesSupportabilitySettings inst = null;
    private boolean                                   use_new_library;
    private Context                                   ctx;

    private CoreServicesSupportabilitySettings() {
        use_new_library = true;
        ctx = null;
    }

    /**
     * Creates the instance lazily on the first call and returns that same instance afterwards.
     */
    public static CoreServicesSupportabilitySettings getInstance() {
        if (inst == null) {
            inst = new CoreServicesSupportabilitySettings();
        }
        return inst;
    }

    public boolean isUsingSupportability() {
        return use_new_library;
    }

    public void useSupportability(boolean usedLibrary, Context applicationContext) {
        // Choosing the new library requires a context; switching to the old one accepts null.
        if (usedLibrary == true && applicationContext == null) {
            throw new IllegalArgumentException("Context cannot be null in case new supportability library is used.");
        }
        this.use_new_library = usedLibrary;
        this.ctx = applicationContext;
        RequestSupportabilitySettings.getInstance().useSupportability(usedLibrary, applicationContext);
    }

    public Context getApplicationContext() {
        return ctx;
    }

}
