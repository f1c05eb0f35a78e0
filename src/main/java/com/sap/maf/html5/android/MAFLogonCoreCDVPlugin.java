package com.sap.maf.html5.android;

import com.sap.mp.cordova.plugins.core.SMPBasePlugin;
import com.sap.smp.client.supportability.ClientLogger;

import javax.crypto.Cipher;
import javax.net.ssl.X509KeyManager;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;

/**
 * The native side of the logon plugin. Loaded at start, it sets the logger and the resource package that the
 * secure store, key and fingerprint classes of this package use, locks the secure store while the app is in the
 * background, hands the logon client certificate to the AuthProxy plugin and receives the fingerprint dialog's
 * outcome. Its JavaScript actions are not part of this tree, so execute answers none.
 */
public class MAFLogonCoreCDVPlugin extends SMPBasePlugin {

    /**
     * Logger tag for Supportability logging.
     */
    static final String LOGGER_TAG = "SMP_LOGON";

    /**
     * Internal client logger of the native plugin, used by the other classes of this package.
     */
    static ClientLogger clientLogger;

    /**
     * The package of the app's resources, in which the fingerprint dialog looks up its layout, views and strings.
     */
    static String packageName;

    /**
     * The data vault error code with which an unlock reports a passcode that the passcode policy does not allow:
     * the default passcode once the policy requires one.
     */
    static final String UNLOCK_PASSCODE_POLICY_ERROR = "50";

    private static MAFLogonCoreCDVPlugin instance;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        clientLogger = super.getLogger(LOGGER_TAG);
        packageName = cordova.getActivity().getPackageName();
        instance = this;
    }

    /**
     * Returns the loaded plugin, or null before the app has loaded it. Called by reflection.
     */
    public static Object getInstance() {
        return instance;
    }

    /**
     * Returns a key manager offering the client certificate that the logon core holds for the application. Called
     * by reflection.
     *
     * @throws LogonManagerKeyManagerException if there is no valid certificate
     */
    public X509KeyManager getLogonCertificate(String appId) throws LogonManagerKeyManagerException {
        return new LogonManagerKeyManager(appId);
    }

    @Override
    public void onPause(boolean multitasking) {
        KapselSecureStoreManager.getInstance().setAppInBackground();
    }

    @Override
    public void onResume(boolean multitasking) {
        KapselSecureStoreManager.getInstance().setAppInForeground();
    }

    /**
     * The user closed the fingerprint dialog in the given stage.
     */
    void onCancelled(String stageName) {
        clientLogger.logInfo("Fingerprint dialog cancelled in stage " + stageName);
    }

    /**
     * The user confirmed the device credential in the fingerprint dialog's password stage; the dialog has closed.
     */
    void onPasswordConfirmed() {
        clientLogger.logInfo("Device credential confirmed in the fingerprint dialog");
    }

    /**
     * The fingerprint sensor reported an error; the dialog has closed.
     */
    void onError() {
        clientLogger.logError("Fingerprint authentication failed");
    }

    /**
     * Returns the cipher that a scanned fingerprint unlocked for decrypting.
     */
    Cipher tryDecrypt(Cipher cipher) {
        return cipher;
    }

    void onScannedDecrypt(Cipher cipher) {
        clientLogger.logInfo("Fingerprint unlocked the " + cipher.getAlgorithm() + " cipher for decrypting");
    }

    /**
     * Returns the cipher that a scanned fingerprint unlocked for encrypting.
     */
    Cipher tryEncrypt(Cipher cipher) {
        return cipher;
    }

    void onScannedEncrypt(Cipher cipher) {
        clientLogger.logInfo("Fingerprint unlocked the " + cipher.getAlgorithm() + " cipher for encrypting");
    }
}
