package com.sap.smp.client.httpc.utils.keymanagers;

import com.sap.smp.client.httpc.utils.InputStreamWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.X509KeyManager;

/**
 * Implementation of X509KeyManager for a single PKCS12 certificate file.
 * 
 */
public final class Pkcs12FileKeyManager implements X509KeyManager {

    /**
     * Information to access the certificate file.
     */
    private final IKeyStoreAccessInfo accessInfo;
    /**
     * Interface to access the stream on demand.
     */
    private final InputStreamWrapper is;
    /**
     * Key store implementation.
     */
    private KeyStore keyStore;
    /**
     * Flag that remembers if the key store was opened already.
     */
    private boolean keyStoreOpened;
    /**
     * Alias of certificate in key store.
     */
    private String alias;
    /**
     * Whether the alias has been cached already.
     */
    private boolean aliasCached;

    /**
     * Constructor setting the required info.
     * 
     * @param is
     *            Certificate stream.
     * @param accessInfo
     *            {@link IKeyStoreAccessInfo} instance.
     */
    public Pkcs12FileKeyManager(InputStreamWrapper is, IKeyStoreAccessInfo accessInfo) {
        this.is = is;
        this.accessInfo = accessInfo;
    }

    @Override
    public String[] getClientAliases(String storetype, Principal[] withIssuer) {
        // The store type is wrapped as a one-element key type array so both alias lookups share
        // the cached path.
        String alias = getAlias(new String[] { storetype }, withIssuer);

        // Null means no client certificate is offered, not an empty array.
        if (alias == null) {
            return null;
        }

        return new String[] { alias };
    }

    @Override
    public String chooseClientAlias(String[] keytypes, Principal[] issuers, Socket socket) {
        return getAlias(keytypes, issuers);
    }

    @Override
    public String[] getServerAliases(String storetype, Principal[] issuers) {
        // Not supported
        return null;
    }

    @Override
    public String chooseServerAlias(String setType, Principal[] issuers, Socket socket) {
        // Not supported
        return null;
    }

    @Override
    public X509Certificate[] getCertificateChain(String alias) {
        // Requests for any alias other than the cached one get null; this also requires the alias
        // argument to be non-null.
        if (!alias.equals(this.alias)) {
            return null;
        }

        // Returns null if the key store could not be opened.
        return getCertificateChain();
    }

    @Override
    public PrivateKey getPrivateKey(String alias) {
        if (!alias.equals(this.alias)) {
            return null;
        }

        return getPrivateKeyFromAccessInfo(alias);
    }

    /**
     * Returns the alias to be used for a client certificate. Cached after the first call.
     * 
     * @param storetype
     *            Store type (or key type) of the certificate.
     * @param withIssuer
     *            Optional issuer. Can be null.
     * @return Alias.
     */
    private String getAlias(String[] storetype, Principal[] withIssuer) {
        // The alias is resolved once per instance, from the first call's key types and issuers;
        // later calls reuse it even with different arguments, including a cached null.
        if (!aliasCached) {
            alias = accessInfo.getCertificateAlias(storetype, withIssuer);
            aliasCached = true;
        }

        return alias;
    }

    /**
     * Returns the certificate chain from the file. Opens the key store first if needed.
     * 
     * @return Certificate chain, or null if the key store is not available.
     */
    private X509Certificate[] getCertificateChain() {
        X509Certificate[] retVal = null;

        ensureKeyStoreOpen();

        // Sanity check for key store != null
        KeyStore ks = keyStore;
        if (ks != null) {
            try {
                // A null chain for the alias would throw NullPointerException at the length check.
                Certificate[] cs = ks.getCertificateChain(alias);

                // Only the first entry's type is checked; a later non-X.509 entry would fail with
                // a ClassCastException in the copy loop.
                if ((cs.length > 0) && !(cs[0] instanceof X509Certificate)) {
                    throw new IllegalStateException(
                            "Certificate chain returned from the file is not a chain of X.509 certificates: "
                                    + Arrays.toString(cs));
                }

                retVal = new X509Certificate[cs.length];

                for (int i = 0; i < cs.length; i++) {
                    retVal[i] = (X509Certificate) cs[i];
                }
            } catch (KeyStoreException e) {
                throw new IllegalStateException("Error accessing key store", e);
            }
        }

        return retVal;
    }

    /**
     * Returns the private key from the file. Opens the key store first if needed.
     * 
     * @param alias
     *            Alias.
     * @return Private key, or null if the key store is not available.
     */
    private PrivateKey getPrivateKeyFromAccessInfo(String alias) {
        PrivateKey retVal = null;

        ensureKeyStoreOpen();

        KeyStore ks = keyStore;
        if (ks != null) {
            try {
                // The key password is looked up per alias from the access info.
                Key k = ks.getKey(alias, accessInfo.getPrivateKeyPassword(alias));
                if (k instanceof PrivateKey) {
                    retVal = (PrivateKey) k;
                } else {
                    // A missing key (null) also ends up here, so an alias without a private key
                    // fails instead of returning null.
                    throw new IllegalStateException("Key returned from the file is not a private key");
                }
            } catch (KeyStoreException e) {
                throw new IllegalStateException("Error accessing key store", e);
            } catch (UnrecoverableKeyException e) {
                throw new IllegalStateException("Error recovering key", e);
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException("No algorithm found", e);
            }
        }

        return retVal;
    }

    /**
     * Ensures that the key store is open.
     */
    private void ensureKeyStoreOpen() {
        // The flag is set before any work, so a failed or skipped open is never retried; later
        // calls see a null key store.
        if (!keyStoreOpened) {
            keyStoreOpened = true;

            // If no keytype or certificate issuer were provided, make sure that the key and certificate chain we return
            // are null. We MUST NOT return a value as otherwise TLS client authentication will kick in. Filtering is
            // done on these parameters.
            if (alias == null) {
                // With no alias the store stays unopened and null, which makes the chain and key
                // getters return null.
                return;
            }

            boolean accessSuccessful = false;
            try {
                // Open the key store.
                keyStore = KeyStore.getInstance("PKCS12");

                InputStream stream = null;
                try {
                    stream = is.get();
                    if (stream == null) {
                        // A missing stream leaves the load unsuccessful, and the outer finally
                        // resets the key store to null.
                        return;
                    }

                    // The load must succeed before the flag is set; any failure leaves it false so
                    // the half-built store is discarded.
                    keyStore.load(stream, accessInfo.getPasswordToLoad());
                    accessSuccessful = true;
                } finally {
                    if (stream != null) {
                        stream.close();
                    }
                }
            } catch (KeyStoreException e) {
                throw new IllegalStateException("Error accessing key store", e);
            } catch (CertificateException e) {
                throw new IllegalStateException("Certificate related error", e);
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException("No algorithm found", e);
            } catch (IOException e) {
                throw new IllegalStateException("IO error accessing key store", e);
            } finally {
                // Clears the key store on every non-successful path, including thrown exceptions,
                // so callers never see an unloaded instance.
                if (!accessSuccessful) {
                    keyStore = null;
                }
            }
        }
    }
}
