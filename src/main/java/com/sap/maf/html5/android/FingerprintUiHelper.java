package com.sap.maf.html5.android;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

import javax.crypto.Cipher;

/**
 * Listens for a fingerprint on behalf of the fingerprint dialog: shows the sensor's messages in the dialog's status
 * text and reports an accepted fingerprint, with the cipher it unlocked, or an error to its {@link Callback}.
 * Without a fingerprint sensor or an enrolled fingerprint it does not listen.
 */
public class FingerprintUiHelper extends FingerprintManager.AuthenticationCallback {

    private final Context mContext;
    private final FingerprintManager mFingerprintManager;
    private final TextView mStatus;
    private final Callback mCallback;
    private CancellationSignal mCancellationSignal;
    private boolean mSelfCancelled;

    /**
     * What the dialog is told.
     */
    public interface Callback {

        void onAuthenticated(Cipher cipher);

        void onError();
    }

    /**
     * Builds a helper for the dialog's views; the fingerprint manager may be null.
     */
    public static class FingerprintUiHelperBuilder {

        private final Context mContext;
        private final FingerprintManager mFingerprintManager;

        public FingerprintUiHelperBuilder(Context context, FingerprintManager fingerprintManager) {
            mContext = context;
            mFingerprintManager = fingerprintManager;
        }

        /**
         * The icon stays as the layout shows it; the status text shows the sensor's messages.
         */
        public FingerprintUiHelper build(ImageView icon, TextView status, Callback callback) {
            // The icon is not passed on, so the helper never changes it.
            return new FingerprintUiHelper(mContext, mFingerprintManager, status, callback);
        }
    }

    private FingerprintUiHelper(Context context, FingerprintManager fingerprintManager, TextView status,
            Callback callback) {
        mContext = context;
        mFingerprintManager = fingerprintManager;
        mStatus = status;
        mCallback = callback;
    }

    /**
     * False for a null manager, no sensor or no enrolled fingerprint; then startListening does
     * nothing and no callback fires.
     */
    private boolean isFingerprintAuthAvailable() {
        return mFingerprintManager != null && mFingerprintManager.isHardwareDetected()
                && mFingerprintManager.hasEnrolledFingerprints();
    }

    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        if (!isFingerprintAuthAvailable()) {
            return;
        }
        // A new signal each time, because a cancelled signal cannot be used again.
        mCancellationSignal = new CancellationSignal();
        // Reset so errors of this session are reported even after an earlier stopListening.
        mSelfCancelled = false;
        mFingerprintManager.authenticate(cryptoObject, mCancellationSignal, 0, this, null);
    }

    public void stopListening() {
        if (mCancellationSignal != null) {
            // Set before cancel, since cancelling makes the manager report an error that
            // onAuthenticationError must ignore.
            mSelfCancelled = true;
            mCancellationSignal.cancel();
            // Cleared so a second call does nothing.
            mCancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        // an error caused by stopListening is not reported
        if (!mSelfCancelled) {
            mStatus.setText(errString);
            mCallback.onError();
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        mStatus.setText(helpString);
    }

    @Override
    public void onAuthenticationFailed() {
        // A failed attempt only updates the status and keeps listening; the app's package must
        // define the string fingerprint_not_recognized.
        mStatus.setText(mContext.getResources().getIdentifier("fingerprint_not_recognized", "string",
            MAFLogonCoreCDVPlugin.packageName));
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        mCallback.onAuthenticated(result.getCryptoObject().getCipher());
    }
}
