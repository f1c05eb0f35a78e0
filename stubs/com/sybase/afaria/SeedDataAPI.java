/*
 * Stand-in for the device-management client library (com.sybase.afaria), which no registry serves; the
 * device-management server it asks cannot be had here either. AfariaCertificateProvider calls initialize and
 * retrieveUserCertificate. Where the library has the server issue the user's certificate, this stand-in makes a
 * self-signed X.509 certificate for the given key pair with BouncyCastle (subject CN: the user, or the app's
 * package without credentials), so the provider's own code runs.
 */
package com.sybase.afaria;

import android.content.Context;

import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public final class SeedDataAPI {

    private static final long VALIDITY_MILLIS = 365L * 24 * 60 * 60 * 1000;

    private static Context context;

    private SeedDataAPI() {
    }

    /** The library could not provide what was asked for. */
    public static class SeedDataAPIException extends Exception {

        private static final long serialVersionUID = 1L;

        public SeedDataAPIException(String message) {
            super(message);
        }
    }

    public static void initialize(Context ctx) {
        context = ctx;
    }

    /**
     * @param options not used; the provider passes null
     * @return a certificate for the public key, valid for a year, signed with the private key
     * @throws SeedDataAPIException before initialize, or if the certificate cannot be made
     */
    public static X509Certificate retrieveUserCertificate(RSAPublicKey publicKey, RSAPrivateKey privateKey,
            SeedDataCredentials credentials, Object options) throws SeedDataAPIException {
        if (context == null) {
            throw new SeedDataAPIException("SeedDataAPI is not initialized");
        }
        String user = credentials.user != null ? credentials.user : context.getPackageName();
        X500Name subject = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, user).build();
        long now = System.currentTimeMillis();
        try {
            JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(subject, BigInteger.valueOf(now),
                    new Date(now), new Date(now + VALIDITY_MILLIS), subject, publicKey);
            return new JcaX509CertificateConverter().getCertificate(
                    builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(privateKey)));
        } catch (OperatorCreationException e) {
            throw new SeedDataAPIException(e.getMessage());
        } catch (CertificateException e) {
            throw new SeedDataAPIException(e.getMessage());
        }
    }
}
