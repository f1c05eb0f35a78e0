/*
 * Answers a WebView client-certificate request from a key manager given at construction, with no
 * user interaction. The request proceeds only when an alias is found along with both its
 * certificate chain and its private key; otherwise it is ignored.
 */
package com.sap.smp.client.httpc.authflows;

import android.app.Activity;
import android.webkit.ClientCertRequest;

import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509KeyManager;

public final class X509KeyManagerBasedCertRequestHandler implements WebCertificateRequestHandler {

    public X509KeyManagerBasedCertRequestHandler (X509KeyManager preConfiguredKeyManager) {
        this.keyManager = preConfiguredKeyManager;
    }

    @Override
    public void onClientCertificateRequested(Activity activity,
            ClientCertRequest request) {
        String[] keyTypes = request.getKeyTypes();
        Principal[] principals = request.getPrincipals();

        // identify the correct key alias
        String keyAlias = keyManager.chooseClientAlias(keyTypes, principals, null);

        if(keyAlias != null) {
            X509Certificate[] certificateChain = keyManager.getCertificateChain(keyAlias);
            PrivateKey keyPair = keyManager.getPrivateKey(keyAlias);

            // Both parts must be present; if either is missing, control falls through to ignore.
            if (certificateChain != null && keyPair != null) {
                request.proceed(keyPair, certificateChain);
                return;
            }
        }

        request.ignore();
    }

    private final X509KeyManager keyManager;
}
