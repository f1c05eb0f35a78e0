/*
 * Checks that the logon plugin, reached by reflection through its class name as another plugin
 * reaches it, hands back a key manager for the client certificate that LogonCore holds. The test
 * builds a self-signed RSA certificate with AndroidKeyStoreProvider.selfSigned, puts it and its
 * key into an in-memory PKCS12 key store, wraps that in a SunX509 key manager and sets it on
 * LogonCore; teardown clears it so later tests do not see it.
 */
package com.sap.maf.html5.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.mp.cordova.PluginHarness;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.security.auth.x500.X500Principal;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogonManagerKeyManagerTest {

    private PluginHarness app;

    @After
    public void close() {
        // LogonCore.getInstance is used by other tests too, so the key manager is unset here.
        LogonCore.getInstance().setCertificate(null);
        app.close();
    }

    @Test
    public void handsOutTheClientCertificateThatTheLogonCoreHolds() throws Exception {
        app = new PluginHarness();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        long now = System.currentTimeMillis();
        // Validity runs from one day before to one day after now, 86400000 ms each side, so the
        // certificate is current when checked.
        X509Certificate certificate = AndroidKeyStoreProvider.selfSigned(pair, new X500Principal("CN=jdoe"),
                BigInteger.ONE, new Date(now - 86400000L), new Date(now + 86400000L));
        KeyStore keys = KeyStore.getInstance("PKCS12");
        // load(null, null) initializes an empty key store; setKeyEntry would throw
        // KeyStoreException without it.
        keys.load(null, null);
        keys.setKeyEntry("jdoe", pair.getPrivate(), "secret".toCharArray(), new Certificate[] {certificate});
        KeyManagerFactory factory = KeyManagerFactory.getInstance("SunX509");
        // The key manager reads the entry with the same password it was stored under.
        factory.init(keys, "secret".toCharArray());
        LogonCore.getInstance().setCertificate((X509KeyManager) factory.getKeyManagers()[0]);

        // as the AuthProxy plugin reaches it, by reflection
        Class<?> pluginClass = Class.forName("com.sap.maf.html5.android.MAFLogonCoreCDVPlugin");
        // getInstance is static, hence the null receiver; it must return the very plugin instance
        // the harness loaded.
        Object plugin = pluginClass.getMethod("getInstance").invoke(null);
        assertSame(app.plugin("MAFLogonCoreCDVPlugin"), plugin);
        X509KeyManager handed = (X509KeyManager) pluginClass.getMethod("getLogonCertificate", String.class)
                .invoke(plugin, "logonapp");

        // With one RSA entry available, an alias is chosen; it is expected to be the certificate's
        // subject name CN=jdoe, not the key store alias jdoe, and the chain and key are then
        // looked up by that name.
        String alias = handed.chooseClientAlias(new String[] {"RSA"}, null, null);
        assertEquals("CN=jdoe", alias);
        assertEquals(certificate, handed.getCertificateChain(alias)[0]);
        assertEquals(pair.getPrivate(), handed.getPrivateKey(alias));
    }
}
