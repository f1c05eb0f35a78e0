package com.sap.mp.cordova.plugins.authProxy;

import android.app.Activity;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;
import android.security.KeyChainException;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.X509KeyManager;

/**
 * Client certificates from the Android KeyChain: the user picks one in the system's chooser,
 * which names the host and port asking and preselects the cert source's CertificateKey. Every
 * method blocks on the KeyChain, so none may run on the UI thread.
 */
class SystemKeyManager implements X509KeyManager {

    private Activity _activity;
    private CertSource _certSource;
    private String _host;
    private int _port;

    /**
     * The host and port are passed to the chooser for the user to see.
     */
    SystemKeyManager(Activity activity, CertSource certSource, String host, int port) {
        _activity = activity;
        _certSource = certSource;
        _host = host;
        _port = port;
    }

    /**
     * Shows the system chooser and waits for the user's pick; null if the user chose none.
     */
    @Override
    public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
        // A one-slot array, because the callback can only write into a final holder.
        final String[] chosen = new String[1];
        final CountDownLatch picked = new CountDownLatch(1);
        // The latch holds this thread until the callback has stored the answer.
        KeyChain.choosePrivateKeyAlias(_activity, new KeyChainAliasCallback() {
            @Override
            public void alias(String alias) {
                chosen[0] = alias;
                picked.countDown();
            }
        }, keyType, issuers, _host, _port, CertSource.getCertAlias(_certSource));

        try {
            // Waits with no timeout for as long as the chooser is open. An interruption returns
            // whatever alias was stored by then, normally null.
            picked.await();
        } catch (InterruptedException e) {
            AuthProxy.clientLogger.logError("InterruptedException while waiting for the certificate chooser: " + e.getLocalizedMessage());
        }
        return chosen[0];
    }

    @Override
    public X509Certificate[] getCertificateChain(String alias) {
        try {
            // Blocks on the KeyChain; alias is the one that chooseClientAlias returned.
            return KeyChain.getCertificateChain(_activity, alias);
        } catch (KeyChainException | InterruptedException e) {
            AuthProxy.clientLogger.logError("Unable to get the certificate chain of " + alias + " from the KeyChain: " + e.getLocalizedMessage());
            return null;
        }
    }

    @Override
    public PrivateKey getPrivateKey(String alias) {
        try {
            return KeyChain.getPrivateKey(_activity, alias);
        } catch (KeyChainException | InterruptedException e) {
            AuthProxy.clientLogger.logError("Unable to get the private key of " + alias + " from the KeyChain: " + e.getLocalizedMessage());
            return null;
        }
    }

    // The KeyChain lists no aliases and serves no server side; these just implement the interface.
    @Override
    public String[] getClientAliases(String keyType, Principal[] issuers) {
        return null;
    }

    @Override
    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        return null;
    }

    @Override
    public String[] getServerAliases(String keyType, Principal[] issuers) {
        return null;
    }
}
