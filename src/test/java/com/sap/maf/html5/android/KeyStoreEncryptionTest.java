package com.sap.maf.html5.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.sap.mp.cordova.PluginHarness;

import java.security.Security;

import org.conscrypt.Conscrypt;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyStoreEncryptionTest {

    private PluginHarness app;

    @Before
    public void start() throws Exception {
        // the device's key store, and Conscrypt under the name it has on the device
        Security.addProvider(new AndroidKeyStoreProvider());
        // Both providers are removed by name in close(), or they would stay installed for later
        // tests in the same JVM.
        Security.addProvider(Conscrypt.newProviderBuilder().setName("AndroidOpenSSL").build());
        app = new PluginHarness();
    }

    @After
    public void close() {
        app.close();
        Security.removeProvider("AndroidKeyStore");
        Security.removeProvider("AndroidOpenSSL");
        // The key map is static, so removing the providers alone would leave old keys for the next
        // test.
        AndroidKeyStoreProvider.clearKeys();
    }

    @Test
    public void encryptsAValueWithAKeyStoreKeyAndDecryptsIt() throws Exception {
        new KeyStoreEncryption(app.activity).encryptAndStore("passcode", "Secret123");

        String stored = app.activity.getSharedPreferences("keyStoreEncryptedData", Context.MODE_PRIVATE)
                .getString("passcode", null);
        assertNotNull(stored);
        // Checks only that the plain text is not stored as it is.
        assertFalse(stored.contains("Secret123"));
        // another instance reads it back with the AES key that the key store's RSA key wrapped
        assertEquals("Secret123", new KeyStoreEncryption(app.activity).retrieveAndDecrypt("passcode"));
    }

    @Test
    public void aLostKeyStoreKeyReadsNothingAndDoesNotCrashTheNextStore() throws Exception {
        new KeyStoreEncryption(app.activity).encryptAndStore("passcode", "Secret123");
        // the key store's RSA key is gone, as after a restore on another device
        AndroidKeyStoreProvider.clearKeys();

        assertNull(new KeyStoreEncryption(app.activity).retrieveAndDecrypt("passcode"));
        // Passes as long as storing after the lost key does not throw.
        new KeyStoreEncryption(app.activity).encryptAndStore("passcode", "Secret456");
    }
}
