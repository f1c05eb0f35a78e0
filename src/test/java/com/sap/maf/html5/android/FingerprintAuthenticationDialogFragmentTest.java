/*
 * Robolectric tests that show the fingerprint dialog fragment through a PluginHarness with the
 * loaded logon plugin as its parent. They drive it with shadowed fingerprint and keyguard services
 * and check both the dialog's views and the messages the plugin logs under its logger tag, as
 * ShadowLog records them. Each test builds its own harness and sets the plugin's log level to INFO
 * before showing the dialog, and close releases the harness after every test.
 */
package com.sap.maf.html5.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sap.mp.cordova.PluginHarness;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.Supportability;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FingerprintAuthenticationDialogFragmentTest {

    private PluginHarness app;

    @After
    public void close() {
        app.close();
    }

    /**
     * View ids are resolved by name in the activity's package, as resource names rather than
     * compiled ids.
     */
    private View view(FingerprintAuthenticationDialogFragment dialog, String name) {
        return dialog.getView().findViewById(app.activity.getResources().getIdentifier(name, "id",
            app.activity.getPackageName()));
    }

    /** The messages that the logon plugin logged. */
    private static List<String> logged() {
        // The message text of every ShadowLog entry under the plugin's tag, in logging order.
        List<String> logged = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MAFLogonCoreCDVPlugin.LOGGER_TAG)) {
            logged.add(item.msg);
        }
        return logged;
    }

    @Test
    public void opensAndItsCancelButtonAnswersThePlugin() throws Exception {
        app = new PluginHarness();
        FingerprintManager fingerprints = app.activity.getSystemService(FingerprintManager.class);
        ShadowFingerprintManager sensor = Shadow.extract(fingerprints);
        // Hardware present with one enrolled fingerprint lets the decrypt stage start listening.
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        // INFO lets the plugin's logInfo messages pass the level filter, and the assertions below
        // look for them.
        Supportability.getInstance().getClientLogManager(app.activity).setLogLevel(ClientLogLevel.INFO,
            MAFLogonCoreCDVPlugin.LOGGER_TAG);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        // Any initialized decrypt cipher serves the decrypt stage.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(new byte[16], "AES"), new IvParameterSpec(new byte[16]));

        // set up and shown as the logon plugin does
        FingerprintAuthenticationDialogFragment dialog = new FingerprintAuthenticationDialogFragment();
        dialog.setStage(FingerprintAuthenticationDialogFragment.Stage.FINGERPRINT_DECRYPT);
        dialog.setParent((MAFLogonCoreCDVPlugin) app.plugin("MAFLogonCoreCDVPlugin"));
        dialog.setDecryptCipher(cipher);
        dialog.show(app.activity.getFragmentManager(), "fingerprint");
        // Running the main looper commits the fragment transaction, so the dialog and its views
        // exist for the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(dialog.getDialog().isShowing());
        TextView status = (TextView) view(dialog, "fingerprint_status");
        assertEquals("Touch the sensor", status.getText().toString());
        // listening: a finger that does not match is told
        sensor.authenticationFails();
        assertEquals("Fingerprint not recognized. Try again.", status.getText().toString());
        // The decrypt stage hides the second button and keeps only cancel.
        assertEquals(View.GONE, view(dialog, "second_dialog_button").getVisibility());
        Button cancel = (Button) view(dialog, "cancel_button");
        assertEquals("Cancel", cancel.getText().toString());

        cancel.performClick();
        // Dismissal runs on the main looper, so it must go idle before isAdded reflects it.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
        // The logged list is the failure message, so a failing run shows what was logged; the
        // stage name comes from the dialog's stage.
        assertTrue(logged().toString(), logged().contains("Fingerprint dialog cancelled in stage FINGERPRINT_DECRYPT"));
    }

    @Test
    public void passwordStageAnswersThePluginWithTheConfirmedCredential() throws Exception {
        app = new PluginHarness();
        ShadowKeyguardManager keyguard = Shadow.extract(app.activity.getSystemService(KeyguardManager.class));
        // A secure keyguard and device let the password stage ask for the device credential.
        keyguard.setIsKeyguardSecure(true);
        keyguard.setIsDeviceSecure(true);
        Supportability.getInstance().getClientLogManager(app.activity).setLogLevel(ClientLogLevel.INFO,
            MAFLogonCoreCDVPlugin.LOGGER_TAG);

        FingerprintAuthenticationDialogFragment dialog = new FingerprintAuthenticationDialogFragment();
        dialog.setStage(FingerprintAuthenticationDialogFragment.Stage.PASSWORD);
        dialog.setParent((MAFLogonCoreCDVPlugin) app.plugin("MAFLogonCoreCDVPlugin"));
        dialog.show(app.activity.getFragmentManager(), "fingerprint");
        shadowOf(Looper.getMainLooper()).idle();

        // The password stage starts the system's credential confirmation for a result; the test
        // takes that intent and answers it with RESULT_OK.
        Intent confirm = shadowOf(app.activity).getNextStartedActivityForResult().intent;
        shadowOf(app.activity).receiveResult(confirm, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Answering OK closes the dialog, and the plugin logs the confirmation.
        assertFalse(dialog.isAdded());
        assertTrue(logged().toString(), logged().contains("Device credential confirmed in the fingerprint dialog"));
    }
}
