/*
 * Runs the certificate provider end to end under Robolectric. initialize starts a ProviderActivity
 * from the host activity; the test fills in user and password and presses the button; and the
 * recording listener receives first a map of values and later, through getCertificate, a key
 * manager. Each certificate is checked for its subject, for being signed by its own key and for a
 * key pair that matches. The order of security providers is changed before each test and restored
 * after it.
 */
package com.sap.smp.client.android.afariaprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.sap.mp.cordova.R;
import com.sap.smp.client.android.certificateprovider.RecordingListener;

import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.X509KeyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AfariaCertificateProviderTest {

    /**
     * Collects the provider's callbacks in order; next hands back the next one recorded.
     */
    private final RecordingListener listener = new RecordingListener();

    /** The caller's activity, handed to the provider as its context. */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    /** As on Android, BouncyCastle (which Robolectric adds last) makes the PKCS12 key stores. */
    @Before
    public void setUp() {
        // Moved to the front so that PKCS12 key stores come from BouncyCastle; tearDown puts it
        // back at the end so later tests see the usual order.
        Provider bouncyCastle = Security.getProvider("BC");
        Security.removeProvider("BC");
        Security.insertProviderAt(bouncyCastle, 1);
    }

    @After
    public void tearDown() {
        Provider bouncyCastle = Security.getProvider("BC");
        Security.removeProvider("BC");
        Security.addProvider(bouncyCastle);
    }

    /** Enters the credentials in the ProviderActivity that the provider started and waits for its answer. */
    private Object logIn(String user, String password) throws InterruptedException {
        // If the provider started no activity this is null and the test fails here.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ProviderActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ProviderActivity> controller = Robolectric.buildActivity(ProviderActivity.class, intent).setup();
        Activity activity = controller.get();
        ((EditText) activity.findViewById(R.id.afariauser_input)).setText(user);
        ((EditText) activity.findViewById(R.id.afariapassword_input)).setText(password);
        activity.findViewById(R.id.cert_provider_get).performClick();
        Object result = listener.next();
        // Runs the tasks the answer posted to the main looper, after which the activity must be
        // finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Drives the activity through the rest of its lifecycle so it does not linger into the
        // next login.
        controller.pause().stop().destroy();
        return result;
    }

    /**
     * Takes the RSA alias and its leaf certificate. Verifying with the certificate's own public
     * key proves it is self-signed, and equal moduli show that the stored private key belongs to
     * it.
     */
    private static X509Certificate checkedCertificate(X509KeyManager keyManager, String subject) throws Exception {
        String alias = keyManager.chooseClientAlias(new String[] {"RSA"}, null, null);
        X509Certificate certificate = keyManager.getCertificateChain(alias)[0];
        assertEquals(subject, certificate.getSubjectX500Principal().getName());
        certificate.verify(certificate.getPublicKey());
        assertEquals(((RSAPublicKey) certificate.getPublicKey()).getModulus(),
                ((RSAPrivateKey) keyManager.getPrivateKey(alias)).getModulus());
        return certificate;
    }

    @Test
    public void initializesWithTheUsersCertificateAndGetsANewOne() throws Exception {
        AfariaCertificateProvider provider = new AfariaCertificateProvider();
        Map<Object, Object> parameters = new HashMap<Object, Object>();
        parameters.put("androidContext", host);
        // The key size is given as a string.
        parameters.put("keysize", "1024");
        provider.setParameters(parameters);

        provider.initialize(listener);
        Map<?, ?> values = (Map<?, ?>) logIn("jane", "secret");
        // The data vault password handed over is 64 characters long.
        assertEquals(64, ((char[]) values.get("dv_pwd")).length);
        checkedCertificate(provider.getStoredCertificate(), "CN=jane");

        provider.getCertificate(listener);
        // The second login, with another user, again answers a map first; the key manager follows
        // as the next result.
        assertTrue(logIn("joe", "secret") instanceof Map);
        X509Certificate renewed = checkedCertificate((X509KeyManager) listener.next(), "CN=joe");
        // The stored certificate equals the one handed over, so getCertificate replaced the stored
        // one with the new user's.
        assertEquals(renewed, checkedCertificate(provider.getStoredCertificate(), "CN=joe"));
    }
}
