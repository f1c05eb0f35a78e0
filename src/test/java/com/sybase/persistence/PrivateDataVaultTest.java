/*
 * Exercises a password-protected key-value vault under Robolectric. The tests cover creating it,
 * storing strings and byte arrays, locking and unlocking, changing the password, deletion,
 * password policy checks, a retry limit that removes the vault, and streamed encryption and
 * decryption. Failures surface as DataVaultException and are told apart by numeric error code, so
 * the tests compare codes rather than messages. Each test uses its own vault name. Vaults persist
 * by name, so a handle from getVault sees the data written through the first one.
 */
package com.sybase.persistence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PrivateDataVaultTest {

    @Before
    public void setUp() {
        // Runs before each test so that the vault class has the application context before any
        // vault call.
        PrivateDataVault.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Runs the call and passes only if it throws DataVaultException with the given code. Returning
     * normally or throwing with another code fails the test, and any other exception type
     * propagates.
     */
    private static void assertErrorCode(int code, Runnable call) {
        try {
            call.run();
            fail("expected DataVaultException " + code);
        } catch (DataVaultException e) {
            assertEquals(code, e.getErrorCode());
        }
    }

    @Test
    public void createUseLockUnlockChangePasswordDelete() {
        // The new vault is usable straight away: values are set on it without an unlock.
        PrivateDataVault vault = PrivateDataVault.createVault("job", "Secret1".toCharArray());
        vault.setString("user", "alice");
        vault.setValue("blob", new byte[] {1, 2, 3});
        assertEquals("alice", vault.getString("user"));
        assertArrayEquals(new byte[] {1, 2, 3}, vault.getValue("blob"));
        assertNull(vault.getValue("user")); // entries are typed

        vault.lock();
        assertTrue(vault.isLocked());
        // Reading while the vault is locked fails with code 8, and a wrong password fails with
        // code 4.
        assertErrorCode(8, () -> vault.getString("user"));
        assertErrorCode(4, () -> vault.unlock("wrong".toCharArray()));

        // getVault returns a handle to the stored vault by name. The handle needs unlocking with
        // the same password and then sees the earlier values.
        PrivateDataVault reopened = PrivateDataVault.getVault("job");
        reopened.unlock("Secret1".toCharArray());
        assertEquals("alice", reopened.getString("user"));

        // The two-argument form checks the old password and keeps the data. After it, only the new
        // password unlocks the vault.
        reopened.modifyPassword("Secret1".toCharArray(), "Other2".toCharArray());
        reopened.lock();
        assertErrorCode(4, () -> reopened.unlock("Secret1".toCharArray()));
        reopened.unlock("Other2".toCharArray());
        assertArrayEquals(new byte[] {1, 2, 3}, reopened.getValue("blob"));

        PrivateDataVault.deleteVault("job");
        assertFalse(PrivateDataVault.vaultExists("job"));
        // After deletion, vaultExists is false and getVault fails with code 3.
        assertErrorCode(3, () -> PrivateDataVault.getVault("job"));
    }

    @Test
    public void passwordPolicyRejectsWeakPasswords() {
        PrivateDataVault vault = PrivateDataVault.createVault("policy", "Start123".toCharArray());
        // The policy requires at least eight characters, a digit and an upper-case letter, and it
        // disallows the default password.
        DataVault.DVPasswordPolicy policy = new DataVault.DVPasswordPolicy();
        policy.setMinLength(8);
        policy.setHasDigits(true);
        policy.setHasUpper(true);
        policy.setIsDefaultPasswordAllowed(false);
        vault.setPasswordPolicy(policy);

        // Each broken rule gets its own code: 51 for a password that is too short, 52 for no
        // digit, 53 for no upper-case letter, and 50 for a null password.
        assertErrorCode(51, () -> vault.modifyPassword("Ab1".toCharArray()));
        assertErrorCode(52, () -> vault.modifyPassword("Abcdefghij".toCharArray()));
        assertErrorCode(53, () -> vault.modifyPassword("abcdefgh1".toCharArray()));
        assertErrorCode(50, () -> vault.modifyPassword((char[]) null));
        // The one-argument form changes the password of the unlocked vault without asking for the
        // old one, and the new password then unlocks it.
        vault.modifyPassword("Abcdefgh1".toCharArray());
        vault.lock();
        vault.unlock("Abcdefgh1".toCharArray());
        PrivateDataVault.deleteVault("policy");
    }

    @Test
    public void retryLimitDeletesTheVaultAfterTooManyWrongPasswords() {
        PrivateDataVault vault = PrivateDataVault.createVault("retry", "Right1".toCharArray());
        // With a limit of 2, two wrong tries fail with code 4 and leave the vault in place. The
        // third try deletes the vault and fails with code 3, the same code a missing vault gives.
        vault.setRetryLimit(2);
        vault.lock();
        assertErrorCode(4, () -> vault.unlock("bad1".toCharArray()));
        assertErrorCode(4, () -> vault.unlock("bad2".toCharArray()));
        assertTrue(PrivateDataVault.vaultExists("retry"));
        assertErrorCode(3, () -> vault.unlock("bad3".toCharArray()));
        assertFalse(PrivateDataVault.vaultExists("retry"));
    }

    @Test
    public void streamsLongerThanOneChunkDecryptBack() throws Exception {
        PrivateDataVault vault = PrivateDataVault.createVault("stream", "Secret1".toCharArray());
        // Random data from a fixed seed, sized to span more than one chunk, so the stream passes
        // chunk boundaries and every run uses the same bytes.
        byte[] plain = new byte[40000];
        new Random(7).nextBytes(plain);
        // Results arrive through the listener, so a thread-safe queue collects each outcome for
        // polling with a timeout.
        final BlockingQueue<Object> outcomes = new LinkedBlockingQueue<>();
        EncrypDecryptListener listener = new EncrypDecryptListener() {
            @Override
            public void onSucces(InputStream source, OutputStream target) {
                // On success the target stream is queued, so the test can match it against the
                // stream it passed in.
                outcomes.add(target);
            }

            @Override
            public void onFailure(InputStream source, OutputStream target, DataVaultException error) {
                // On failure the exception is queued instead, and it will not equal the expected
                // stream.
                outcomes.add(error);
            }
        };
        ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        vault.encrypt(new ByteArrayInputStream(plain), encrypted, listener);
        // poll returns the first outcome, or null after 20 seconds. Equality with the target
        // stream shows that the call succeeded.
        assertEquals(encrypted, outcomes.poll(20, TimeUnit.SECONDS));
        ByteArrayOutputStream decrypted = new ByteArrayOutputStream();
        vault.decrypt(new ByteArrayInputStream(encrypted.toByteArray()), decrypted, listener);
        assertEquals(decrypted, outcomes.poll(20, TimeUnit.SECONDS));
        assertArrayEquals(plain, decrypted.toByteArray());
        // a pipe or socket may report no bytes available before they arrive
        InputStream pipe = new FilterInputStream(new ByteArrayInputStream(encrypted.toByteArray())) {
            @Override
            public int available() {
                return 0;
            }
        };
        ByteArrayOutputStream piped = new ByteArrayOutputStream();
        vault.decrypt(pipe, piped, listener);
        assertEquals(piped, outcomes.poll(20, TimeUnit.SECONDS));
        assertArrayEquals(plain, piped.toByteArray());
        PrivateDataVault.deleteVault("stream");
    }
}
