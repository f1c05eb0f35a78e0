/*
 * Registers, under the provider name AndroidKeyStore, a KeyStore service and an RSA
 * KeyPairGenerator service that share one static map from alias to private-key entry.
 * Generator.initialize takes a KeyPairGeneratorSpec, and generateKeyPair then creates a 2048-bit
 * RSA pair, signs a certificate for it with selfSigned, and puts the entry under the spec's alias;
 * Store reads, lists and deletes those entries. Because the map is static, entries outlive
 * provider, store and generator instances until clearKeys runs. Store.engineLoad does nothing, so
 * loading a store neither resets it nor reads from a stream.
 */
package com.sap.maf.html5.android;

import android.security.KeyPairGeneratorSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Test helper: the device's "AndroidKeyStore" security provider for the JVM, installed by a test. An in-memory key
 * store whose RSA key pair generator takes a KeyPairGeneratorSpec and stores the pair, with a self-signed
 * certificate, under the spec's alias.
 */
public final class AndroidKeyStoreProvider extends Provider {

    /**
     * Shared by every Store and Generator instance. ConcurrentHashMap rejects null keys, so a null
     * alias makes get, put, remove and containsKey throw NullPointerException.
     */
    private static final Map<String, KeyStore.PrivateKeyEntry> ENTRIES = new ConcurrentHashMap<>();

    public AndroidKeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "in-memory key store");
        // The JCA looks up these service keys and instantiates the named classes reflectively,
        // which is why Store and Generator are public static nested classes with no-argument
        // constructors.
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyPairGenerator.RSA", Generator.class.getName());
    }

    /** Clears the key store. */
    public static void clearKeys() {
        // Entries otherwise persist into the next test in the same JVM, so teardown of a test that
        // installs the provider calls this.
        ENTRIES.clear();
    }

    /** A certificate for the key pair, signed by its own key. */
    public static X509Certificate selfSigned(KeyPair pair, X500Principal subject, BigInteger serial, Date start,
            Date end) throws Exception {
        // Issuer and subject are the same principal, and the SHA256withRSA signer uses the pair's
        // own private key, so the certificate verifies against its own public key; the Bouncy
        // Castle holder is converted into a JCA X509Certificate.
        return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(subject, serial, start,
                end, subject, pair.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
    }

    /**
     * Only private-key entries exist here, so engineIsKeyEntry matches engineContainsAlias and
     * engineIsCertificateEntry is false for every alias.
     */
    public static final class Store extends KeyStoreSpi {
        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            // The protection parameter is ignored; an unknown alias yields null.
            return ENTRIES.get(alias);
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            // The password is not checked; an unknown alias gives null rather than an exception.
            return ENTRIES.containsKey(alias) ? ENTRIES.get(alias).getPrivateKey() : null;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return ENTRIES.containsKey(alias) ? ENTRIES.get(alias).getCertificateChain() : null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return ENTRIES.containsKey(alias) ? ENTRIES.get(alias).getCertificate() : null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // Creation dates are not recorded, so this is null for every alias.
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // Only private keys fit: a key of any other type makes the cast throw
            // ClassCastException. An existing alias is overwritten.
            ENTRIES.put(alias, new KeyStore.PrivateKeyEntry((PrivateKey) key, chain));
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            // Removing an unknown alias does nothing.
            ENTRIES.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            // The key set view of a ConcurrentHashMap iterates weakly consistently, so entries
            // added or removed while enumerating cause no ConcurrentModificationException.
            return Collections.enumeration(ENTRIES.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return ENTRIES.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            // No reverse lookup from certificate to alias is kept.
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException();
        }

        /**
         * KeyStore requires load before use, typically load(null, null); with nothing to read,
         * stream and password are ignored.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }

    public static final class Generator extends KeyPairGeneratorSpi {
        /**
         * Set only by the spec-based initialize. If generateKeyPair runs first, the
         * NullPointerException from reading the spec is caught and rethrown as
         * IllegalStateException.
         */
        private KeyPairGeneratorSpec spec;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            // Only spec-based initialization is supported, since a key size alone carries no alias
            // to store under.
            throw new UnsupportedOperationException();
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
            // Any other AlgorithmParameterSpec type throws ClassCastException here.
            spec = (KeyPairGeneratorSpec) params;
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                // getInstance picks the most preferred provider offering RSA; with this provider
                // appended by Security.addProvider after the platform providers, that is a
                // platform generator, not this class.
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                // Fixed at 2048 bits; the spec's key size is not consulted.
                generator.initialize(2048);
                KeyPair pair = generator.generateKeyPair();
                // Subject, serial and validity dates all come from the spec; the signature uses
                // the newly generated private key.
                X509Certificate certificate = selfSigned(pair, spec.getSubjectDN(), spec.getSerialNumber(),
                        spec.getStartDate(), spec.getEndDate());
                // Replaces any earlier entry under the same alias, so generating twice for one
                // alias keeps only the latest pair.
                ENTRIES.put(spec.getKeystoreAlias(), new KeyStore.PrivateKeyEntry(pair.getPrivate(),
                        new Certificate[] {certificate}));
                return pair;
            } catch (Exception e) {
                // generateKeyPair cannot throw checked exceptions, so every failure surfaces as
                // IllegalStateException with the cause attached.
                throw new IllegalStateException(e);
            }
        }
    }
}
