package com.sap.maf.tools.logon.core.util;

import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.maf.tools.logon.core.MAFLogonCoreSupportabilitySettings;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.smp.client.supportability.ClientLogger;

/**
 * Helper class used to reflectively access MCIM library
 */
@Deprecated
public class ClientHubAccessHelper {

    /** Logger tag */
    private static final String LOG_TAG = "CLIENTHUB_ACCESS_HELPER";

    /** ClientHub.java class name and package */
    public static final String CLIENTHUB_REF = "com.sap.mobile.lib.clientHubSLL.ClientHub";

    /** ClientHubException.java class name and package */
    public static final String CLIENTHUB_EXCEPTION_REF = "com.sap.mobile.lib.clientHubSLL.ClientHubException";

    /** ConnectionSettings.java class name and package */
    public static final String CLIENTHUB_CONNECTION_SETTINGS_REF = "com.sap.mobile.lib.clientHubSLL.ConnectionSettings";

    /** UserCredentials.java class name and package */
    public static final String CLIENTHUB_USER_CREDENTIALS_REF = "com.sap.mobile.lib.clientHubSLL.UserCredentials";

    /** Flag whether MCIM library is present */
    private boolean isMCIMLib = false;

    /** SMP Logger */
    private ClientLogger smpLogger = LogonCore.getInstance().getSMPLogger();

    /** Private singleton access constructor */
    private ClientHubAccessHelper() {
        // Try to access the MCIM SLL classes
        try {
            // All four classes must load for isMCIMLib to become true; any failure leaves it
            // false.
            Class.forName(CLIENTHUB_REF);
            Class.forName(CLIENTHUB_EXCEPTION_REF);
            Class.forName(CLIENTHUB_CONNECTION_SETTINGS_REF);
            Class.forName(CLIENTHUB_USER_CREDENTIALS_REF);
            isMCIMLib = true;
        } catch (ClassNotFoundException e) {
            // The SMP logger comes from LogonCore and may be null, so the supportability branch
            // checks it before logging.
            if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability())
                MAFLogger.w(LOG_TAG, "ClientHub library isn't found!");
            else if (smpLogger != null)
                smpLogger.logWarning("ClientHub library isn't found!");
        } catch (SecurityException e) {
            if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability())
                MAFLogger.w(LOG_TAG, "ClientHub library security exception!");
            else if (smpLogger != null)
                smpLogger.logWarning("ClientHub library security exception!");
        }
    }

    /** Nested class responsible for singleton instance creation/initialization */
    private static class SingletonHolder {
        /**
         * Construction, and so the class probe, happens once, on the first getInstance() call, and
         * the JVM class initialization makes it thread-safe.
         */
        private static ClientHubAccessHelper HELPER = new ClientHubAccessHelper();
    }

    /** @return ClientHubAccessHelper singleton instance */
    public static ClientHubAccessHelper getInstance() {
        return SingletonHolder.HELPER;
    }

    /** @return MCIM library presence status (true=present; false=not present) */
    public boolean isLibrary() {
        return isMCIMLib;
    }

}
