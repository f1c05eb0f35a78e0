/*
 * Shows either a fingerprint scan tied to an encrypt or decrypt cipher or, in the PASSWORD stage,
 * the system's device credential screen, and reports the outcome to the parent plugin. The caller
 * sets the stage, ciphers and parent before the view is created and resumed: updateStage reads the
 * stage once in onCreateView, and onResume wraps the matching cipher in a CryptoObject to start
 * the scan. Layouts, ids and strings are looked up by name under the plugin's package name. The
 * credential result, a successful scan, an error and the cancel button all dismiss the dialog,
 * allowing state loss.
 */
package com.sap.maf.html5.android;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import javax.crypto.Cipher;

/**
 * A dialog fragment that asks the user to scan their finger to encrypt or decrypt with the given ciphers. In the
 * password stage the device credential confirmation screen is shown instead.
 */
public class FingerprintAuthenticationDialogFragment extends DialogFragment implements FingerprintUiHelper.Callback {

    private static final String TAG = "FingerprintAuthDialog";

    /**
     * Only one of these is used, chosen by the stage in onResume; if a cipher is still null when
     * its stage resumes, the CryptoObject is built around null.
     */
    private Cipher mEncryptCipher;
    private Cipher mDecryptCipher;

    /**
     * The builder is made in onCreate because it needs the context and FingerprintManager; the
     * helper is built from it only in onCreateView, once the icon and status views exist.
     */
    private FingerprintUiHelper.FingerprintUiHelperBuilder mFingerprintUiHelperBuilder;
    private FingerprintUiHelper mFingerprintUiHelper;
    private MAFLogonCoreCDVPlugin mParent;

    /**
     * Defaults to decrypt, so a caller that never calls setStage gets a decrypt scan.
     */
    private Stage mStage = Stage.FINGERPRINT_DECRYPT;

    private KeyguardManager mKeyguardManager;
    private Button mCancelButton;
    private Button mSecondDialogButton;
    private View mFingerprintContent;

    public enum Stage {
        FINGERPRINT_ENCRYPT, FINGERPRINT_DECRYPT, PASSWORD;
    }

    /**
     * Tags the credential screen request so onActivityResult can tell its result from others.
     */
    private static final int REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // keep the fragment across configuration changes
        setRetainInstance(true);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);

        mKeyguardManager = (KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE);
        mFingerprintUiHelperBuilder = new FingerprintUiHelper.FingerprintUiHelperBuilder(getContext(), getContext()
            .getSystemService(FingerprintManager.class));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // dialog title
        int dialogTitleId = getResources().getIdentifier("fingerprint_auth_dialog_title", "string", MAFLogonCoreCDVPlugin.packageName);
        getDialog().setTitle(getString(dialogTitleId));

        int fingerprintDialogContainerId = getResources().getIdentifier("fingerprint_dialog_container", "layout", MAFLogonCoreCDVPlugin.packageName);
        View v = inflater.inflate(fingerprintDialogContainerId, container, false);

        // cancel_button of fingerprint dialog screen ----- start
        int cancelButtonId = getResources().getIdentifier("cancel_button", "id", MAFLogonCoreCDVPlugin.packageName);
        mCancelButton = (Button) v.findViewById(cancelButtonId);

        // Dismisses first and then reports the current stage name, for example
        // "FINGERPRINT_ENCRYPT", as a cancel; with no parent set the dialog just closes.
        mCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
                if (mParent != null) {
                    mParent.onCancelled(mStage.name());
                }
            }
        });
        // cancel_button of fingerprint dialog screen ----- end

        // second_dialog_button of fingerprint dialog screen ----- start
        int secondDialogButtonId = getResources().getIdentifier("second_dialog_button", "id", MAFLogonCoreCDVPlugin.packageName);
        mSecondDialogButton = (Button) v.findViewById(secondDialogButtonId);

        mSecondDialogButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // no action; the button is hidden
            }
        });
        // second_dialog_button of fingerprint dialog screen ----- end

        // fingerprint_container of fingerprint dialog screen ----- start
        int fingerprintContainerId = getResources().getIdentifier("fingerprint_container", "id", MAFLogonCoreCDVPlugin.packageName);
        mFingerprintContent = v.findViewById(fingerprintContainerId);
        // fingerprint_container of fingerprint dialog screen ----- end

        // new_fingerprint_enrolled_description of fingerprint dialog screen ----- start
        int newFingerPrintDescId = getResources().getIdentifier("new_fingerprint_enrolled_description", "id", MAFLogonCoreCDVPlugin.packageName);
        // new_fingerprint_enrolled_description of fingerprint dialog screen ----- end

        // fingerprint_icon of fingerprint dialog screen ----- start
        int fingerPrintIconId = getResources().getIdentifier("fingerprint_icon", "id", MAFLogonCoreCDVPlugin.packageName);
        // fingerprint_icon of fingerprint dialog screen ----- end

        // fingerprint_status of fingerprint dialog screen ----- start
        int fingerPrintStatusId = getResources().getIdentifier("fingerprint_status", "id", MAFLogonCoreCDVPlugin.packageName);
        // fingerprint_status of fingerprint dialog screen ----- end

        mFingerprintUiHelper = mFingerprintUiHelperBuilder.build((ImageView) v.findViewById(fingerPrintIconId),
            (TextView) v.findViewById(fingerPrintStatusId), this);
        // Must run after every view lookup above, because it sets text and visibility on the
        // buttons and the fingerprint container.
        updateStage();
        return v;
    }

    @Override
    public void onResume() {

        super.onResume();

        // Stops any earlier scan before starting again, so each resume has at most one active
        // scan; in the PASSWORD stage neither branch starts one.
        mFingerprintUiHelper.stopListening();
        if (mStage == Stage.FINGERPRINT_ENCRYPT) {
            mFingerprintUiHelper.startListening(new FingerprintManager.CryptoObject(mEncryptCipher));
        }
        if (mStage == Stage.FINGERPRINT_DECRYPT) {
            mFingerprintUiHelper.startListening(new FingerprintManager.CryptoObject(mDecryptCipher));
        }

    }

    /**
     * Sets the stage the dialog is shown in.
     */
    public void setStage(Stage stage) {

        // Only effective before onCreateView, since the views are configured once there; a later
        // change still alters which cipher onResume uses and what the callbacks report.
        mStage = stage;

    }

    /**
     * Register with parent for callbacks.
     */
    public void setParent(MAFLogonCoreCDVPlugin parent) {

        mParent = parent;

    }

    @Override
    public void onPause() {

        super.onPause();

        // Pausing ends the scan; onResume starts a new one if the dialog comes back.
        mFingerprintUiHelper.stopListening();

    }

    /**
     * Must be set before onResume in the FINGERPRINT_DECRYPT stage.
     */
    public void setDecryptCipher(Cipher decryptCipher) {

        mDecryptCipher = decryptCipher;

    }

    /**
     * Must be set before onResume in the FINGERPRINT_ENCRYPT stage.
     */
    public void setEncryptCipher(Cipher encryptCipher) {

        mEncryptCipher = encryptCipher;

    }

    /**
     * Fingerprint stages show the scan area and hide the second button; the PASSWORD stage leaves
     * the dialog's layout alone and hands off to the system credential screen.
     */
    private void updateStage() {

        // cancel string
        int cancel = getResources().getIdentifier("cancel", "string", MAFLogonCoreCDVPlugin.packageName);

        switch (mStage) {

            case FINGERPRINT_ENCRYPT:
            case FINGERPRINT_DECRYPT:

                mCancelButton.setText(cancel);
                // use_backup string
                int use_backup = getResources().getIdentifier("use_backup", "string", MAFLogonCoreCDVPlugin.packageName);
                mSecondDialogButton.setText(use_backup);
                mSecondDialogButton.setVisibility(View.GONE);
                mFingerprintContent.setVisibility(View.VISIBLE);
                break;
            case PASSWORD:
                // secure_lock_screen_required string
                int secure_lock_screen_required = getResources().getIdentifier("secure_lock_screen_required", "string", MAFLogonCoreCDVPlugin.packageName);
                if (!mKeyguardManager.isKeyguardSecure()) {
                    // Show a message that the user hasn't set up a lock screen.
                    Toast.makeText(getContext(), getString(secure_lock_screen_required), Toast.LENGTH_LONG).show();
                    // Without a secure lock screen the dialog stays open after the toast, and
                    // nothing is reported to the parent until the user presses cancel.
                    return;
                }

                showAuthenticationScreen();
                break;
        }

    }

    /**
     * Launch the confirm credentials lock screen.
     */
    private void showAuthenticationScreen() {

        // Null title and description leave the system defaults; if no intent comes back, no screen
        // is started and the dialog stays open.
        Intent intent = mKeyguardManager.createConfirmDeviceCredentialIntent(null, null);
        if (intent != null) {
            startActivityForResult(intent, REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS);
        }

    }

    /**
     * Results with other request codes are ignored. RESULT_OK confirms the password; any other
     * code reports a cancel of the current stage, normally "PASSWORD". The dialog is dismissed
     * even when no parent is set.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The confirm credentials screen ends the PASSWORD stage.
        if (requestCode == REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS) {
            if (mParent != null) {
                if (resultCode == Activity.RESULT_OK) {
                    mParent.onPasswordConfirmed();
                } else {
                    mParent.onCancelled(mStage.name());
                }
            }
            dismissAllowingStateLoss();
        }

    }

    /**
     * The helper hands back the cipher it authenticated with; the parent runs the crypto with it
     * and receives the result. In the PASSWORD stage nothing is reported, but the dialog still
     * closes.
     */
    @Override
    public void onAuthenticated(Cipher cipher) {

        if (mParent != null) {
            switch (mStage) {
                case FINGERPRINT_DECRYPT:
                    mParent.onScannedDecrypt(mParent.tryDecrypt(cipher));
                    break;
                case FINGERPRINT_ENCRYPT:
                    mParent.onScannedEncrypt(mParent.tryEncrypt(cipher));
                    break;

            }
        }
        dismissAllowingStateLoss();
    }

    /**
     * The error is passed to the parent, and the dialog closes so that the scan cannot be retried
     * from it.
     */
    @Override
    public void onError() {

        if (mParent != null) {
            mParent.onError();
        }
        dismissAllowingStateLoss();

    }

}
