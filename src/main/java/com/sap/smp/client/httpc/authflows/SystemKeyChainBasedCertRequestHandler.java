/*
 * Answers a WebView client-certificate request by letting the user pick a key pair from the
 * Android system KeyChain, then proceeding with that alias's certificate chain and private key.
 * The request is ignored when no alias is chosen, and cancelled when the chain or key cannot be
 * read.
 */
package com.sap.smp.client.httpc.authflows;

import android.app.Activity;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;
import android.security.KeyChainException;
import android.webkit.ClientCertRequest;

import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public final class SystemKeyChainBasedCertRequestHandler implements WebCertificateRequestHandler {

    @Override
    public void onClientCertificateRequested(final Activity activity, final ClientCertRequest request) {
        // Logging category shared with the SAML2 response filter.
        final ClientLogger logger = Supportability.getInstance().getClientLogger(activity, "com.sap.smp.authflows");

        // The chooser runs asynchronously and reports its result through the alias callback. The
        // request's key types, issuers, host and port are passed to the chooser, and the final
        // null means no alias is preselected.
        KeyChain.choosePrivateKeyAlias(activity, new KeyChainAliasCallback() {
            @Override
            public void alias(String aliasOfSelectedKeyPair) {
                // A null alias means the user chose no key pair, so the request goes on without a
                // certificate.
                if (aliasOfSelectedKeyPair != null) {
                    X509Certificate[] certificateChain = null;
                    PrivateKey selectedPrivateKey = null;

                    try {
                        certificateChain = KeyChain.getCertificateChain(activity, aliasOfSelectedKeyPair);
                    } catch (KeyChainException | InterruptedException e) {
                        if (logger != null) {
                            logger.logError("Unable to retrieve certificate chain from system KeyChain", e);
                        }
                        // Cancelling, rather than ignoring, aborts the request; returning here
                        // means proceed is never called without a certificate chain.
                        request.cancel();
                        return;
                    }
                    try {
                        selectedPrivateKey = KeyChain.getPrivateKey(activity, aliasOfSelectedKeyPair);
                    } catch (KeyChainException | InterruptedException e) {
                        if (logger != null) {
                            logger.logError("Unable to retrieve private key from system KeyChain", e);
                        }
                        // The same cancel-and-return applies when the private key cannot be read.
                        request.cancel();
                        return;
                    }
                    request.proceed(selectedPrivateKey, certificateChain);
                } else {
                    request.ignore();
                }
            }
        }, request.getKeyTypes(), request.getPrincipals(), request.getHost(), request.getPort(), /* alias */null);
    }

}
