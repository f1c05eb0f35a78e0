/*
 * Robolectric tests of the KapselSecureStoreManager instance from getInstance, driving it through
 * init, createStore, writes and reads, lock and unlock, and checking the DataVaultException error
 * codes of calls that must fail. Each test starts a fresh PluginHarness and uses its own store
 * name, and teardown removes the store and closes the harness. The errorCode helper runs a call
 * and returns the code of the DataVaultException it raises.
 */
package com.sap.maf.html5.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.mp.cordova.PluginHarness;
import com.sybase.persistence.DataVault;
import com.sybase.persistence.DataVaultException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The secure store over the data vault, in the app that has loaded the logon plugin.
 */
@RunWith(RobolectricTestRunner.class)
public class KapselSecureStoreManagerTest {

    /**
     * Obtained once per test object; close removes its store after each test so nothing written
     * carries over.
     */
    private final KapselSecureStoreManager store = KapselSecureStoreManager.getInstance();
    /**
     * Supplies the activity passed to init and the controller used to pause and resume it.
     */
    private PluginHarness app;

    /**
     * Like Runnable but allowed to throw checked exceptions, so lambdas calling the store can be
     * passed to errorCode.
     */
    private interface Call {
        void run() throws Exception;
    }

    @Before
    public void start() throws Exception {
        app = new PluginHarness();
    }

    @After
    public void close() throws Exception {
        // Runs even when a test fails, so a half-built store does not outlive its test.
        store.removeStore();
        app.close();
    }

    /**
     * A call that returns normally fails the test, so the return of 0 after fail is never reached;
     * exceptions other than DataVaultException propagate.
     */
    private static int errorCode(Call call) throws Exception {
        try {
            call.run();
        } catch (DataVaultException e) {
            return e.getErrorCode();
        }
        fail("no DataVaultException");
        return 0;
    }

    @Test
    public void createsUnlocksSetsGetsAndLocksTheStore() throws Exception {
        store.init(app.activity, "kapsel");
        // kept in a temporary vault until the store is created with the passcode
        store.addDataToStore("server", "mobile.example.com");
        // Data was accepted before any store exists, yet the store counts as unavailable until
        // createStore.
        assertFalse(store.isStoreAvailable());
        store.createStore("Secret123", "kapsel");
        assertTrue(store.isStoreAvailable());
        assertTrue(store.getPwdOn());
        // The value added before creation is readable from the passcode-protected store.
        assertEquals("mobile.example.com", store.getDataFromStore("server"));

        store.addDataToStore("user", "jdoe");
        store.addDataToStore("token", new byte[] {1, 2, 3});
        store.lockStore();
        assertFalse(store.isStoreOpen());
        // Reading while locked fails with LOCKED rather than returning null.
        assertEquals(DataVaultException.LOCKED, errorCode(() -> store.getDataFromStore("user")));

        store.unlockStore("Secret123");
        assertEquals("jdoe", store.getDataFromStore("user"));
        assertArrayEquals(new byte[] {1, 2, 3}, store.getByteDataFromStore("token"));

        // the app going to the background locks the store
        app.controller.pause();
        // Pausing alone closes the store; resume does not reopen it, so the test unlocks again
        // with the passcode.
        assertFalse(store.isStoreOpen());
        app.controller.resume();
        store.unlockStore("Secret123");
        assertEquals("jdoe", store.getDataFromStore("user"));
    }

    @Test
    public void aWrongPasscodeLeavesTheStoreLockedAndTheRightOneOpensIt() throws Exception {
        store.init(app.activity, "kapselwrong");
        store.createStore("Secret123", "kapselwrong");
        store.addDataToStore("user", "jdoe");
        store.lockStore();

        // A wrong passcode gives INVALID_ARG, and after this one failure the store stays locked
        // but is not removed.
        assertEquals(DataVaultException.INVALID_ARG, errorCode(() -> store.unlockStore("Secret124")));
        assertFalse(store.isStoreOpen());
        store.unlockStore("Secret123");
        assertEquals("jdoe", store.getDataFromStore("user"));
    }

    @Test
    public void theDefaultPasscodeRefusedByThePolicyDropsTheStoreUntilItIsInitializedAgain() throws Exception {
        store.init(app.activity, "kapselpolicy");
        // A null passcode creates the store with the default password, which the policy set below
        // then forbids.
        store.createStore(null, "kapselpolicy");
        store.addDataToStore("user", "jdoe");
        DataVault.DVPasswordPolicy policy = new DataVault.DVPasswordPolicy();
        policy.setIsDefaultPasswordAllowed(false);
        // Applied to the existing store before locking, so the next unlock is checked against it.
        store.setSecureStorePasswordPolicy(policy);
        store.lockStore();

        // The first unlock with the default password fails with PASSWORD_REQUIRED and also drops
        // the store: the identical call then reports DOES_NOT_EXIST.
        assertEquals(DataVaultException.PASSWORD_REQUIRED, errorCode(() -> store.unlockStore(null)));
        assertEquals(DataVaultException.DOES_NOT_EXIST, errorCode(() -> store.unlockStore(null)));
        // Initializing again under the same name brings the store back; moving from a null to a
        // real passcode then lets unlock succeed with the data written earlier still present.
        store.init(app.activity, "kapselpolicy");
        store.changeApplicationPassword(null, "Secret123");
        store.unlockStore("Secret123");
        assertEquals("jdoe", store.getDataFromStore("user"));
    }
}
