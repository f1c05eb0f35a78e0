/*
 * Provides client certificates for TLS from a PKCS12 file through an X509KeyManager.
 * loadCertificates first makes sure the read-external-storage permission is granted, blocking the
 * calling thread until userPermissionResult signals that the user has answered. It then loads the
 * keystore from the given path, or from the same path under mnt/sdcard/ when that file is missing,
 * and returns the first X509KeyManager from the platform's default KeyManagerFactory. The
 * constructor wraps such a manager with a CertSource, checks that any alias the source names has a
 * private key, and makes chooseClientAlias prefer that alias. Server-side alias methods return
 * null.
 */
package com.sap.mp.cordova.plugins.authProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.X509KeyManager;

final class FileKeyManager implements X509KeyManager {

    /**
     * Delegate holding the loaded keys; every lookup is forwarded to it except server aliases and
     * a client alias already fixed by the cert source.
     */
    private X509KeyManager _keyManager;
    private CertSource _certSource;

    /**
     * Shared by all callers: loadCertificates waits on this lock and userPermissionResult notifies
     * it. _notified is the wait condition, so a notify that comes before the wait is not lost and
     * a spurious wakeup loops back. volatile lets reads made outside the lock see the latest
     * value.
     */
    static final Object _fileKeyManagerLock = new Object();
    static volatile boolean _notified = false;

    FileKeyManager(X509KeyManager keyManager, CertSource certSource) throws AuthProxyException {

        this._keyManager = keyManager;
        this._certSource = certSource;

        // Fails early: an alias with no private key in the delegate raises
        // ERR_CERT_ALIAS_NOT_FOUND here rather than during a handshake. A null alias skips the
        // check and leaves the choice to the delegate.
        String alias = CertSource.getCertAlias(certSource);
        if (alias != null) {
            if (getPrivateKey(alias) == null) {
                AuthProxy.clientLogger.logWarning("Attempted to use certificate from keystore, but " + alias + " is not in the keystore.");
                throw new AuthProxyException(Consts.ERR_CERT_ALIAS_NOT_FOUND, String.format(Consts.ERR_MSG_CERT_ALIAS_NOT_FOUND, alias));
            }
        }
    }

    static X509KeyManager loadCertificates
            (String path, String pwd) throws AuthProxyException {

        if (!AuthProxy.getCordovaInterface().hasPermission(Consts.READ_EXTERNAL_STORAGE)) {
            // Cleared before each request, so an answer from an earlier request cannot end this
            // wait at once.
            _notified = false;
            AuthProxy.getCordovaInterface().requestPermission(AuthProxy.getAnInstance(), Consts.READ_REQ_CODE, Consts.READ_EXTERNAL_STORAGE);

            // Wait until userPermissionResult() reports the user's answer.
            try {
                // Blocks until another thread calls userPermissionResult; if this ran on the
                // thread that has to make that call, it would wait forever. An interrupt also ends
                // the wait, and the permission is then checked again below.
                synchronized (_fileKeyManagerLock) {
                    while (!_notified) {
                        _fileKeyManagerLock.wait();
                    }
                }
            } catch (InterruptedException e) {
                AuthProxy.clientLogger.logError("InteruptedException: " + e.toString());
            }


            // The result is read again from the platform, since userPermissionResult passes no
            // answer. If the permission was granted, the method calls itself, passes the first
            // check and loads the file.
            if (!AuthProxy.getCordovaInterface().hasPermission(Consts.READ_EXTERNAL_STORAGE)) {
                throw new AuthProxyException(Consts.ERR_READ_EXTERNAL_PERMISSION_DENIED, Consts.ERR_MSG_READ_EXTERNAL_PERMISSION_DENIED);
            } else {
                return loadCertificates(path, pwd);
            }
        }

        AuthProxy.clientLogger.logDebug("Loading certificate from file with path: " + path);

        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");

            // Load certificate from file.
            char[] password;
            // A null password becomes an empty char array; the same array is passed both to
            // ks.load and to kmf.init.
            if (pwd == null) {
                password = "".toCharArray();
            } else {
                password = pwd.toCharArray();
            }

            FileInputStream fis = null;
            // Only FileNotFoundException clears this flag; a format or I/O error on the first path
            // throws at once, without trying the fallback path.
            boolean loadedCert = true;

            try {
                fis = new FileInputStream(new File(path));
                ks.load(fis, password);
            } catch (FileNotFoundException e) {
                loadedCert = false;
            } catch (CertificateException e) {
                AuthProxy.clientLogger.logError("Attempted to use certificate from file, but format of file is invalid.");
                throw new AuthProxyException(Consts.ERR_CERT_INVALID_FILE_FORMAT, Consts.ERR_MSG_CERT_INVALID_FILE_FORMAT, e);
            } catch (IOException e) {
                AuthProxy.clientLogger.logError("Attempted to use certificate from file, but format of file is invalid.");
                throw new AuthProxyException(Consts.ERR_CERT_INVALID_FILE_FORMAT, Consts.ERR_MSG_CERT_INVALID_FILE_FORMAT, e);
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                    AuthProxy.clientLogger.logError("IOException while closing FileInputStream: " + e.getLocalizedMessage());
                }
            }

            // Example: the path certs/client.p12 is retried as mnt/sdcard/certs/client.p12. Any
            // failure on this second attempt throws, so the code after this block runs only with a
            // loaded keystore.
            if (!loadedCert) {
                // Try again with sd card prefix.
                String sdcardPath = "mnt/sdcard/" + path;
                AuthProxy.clientLogger.logDebug("Certificate not found, trying path: " + sdcardPath);

                fis = null;
                try {
                    fis = new FileInputStream(new File(sdcardPath));
                    ks.load(fis, password);
                } catch (FileNotFoundException e) {
                    AuthProxy.clientLogger.logError("Attempted to use certificate from file, but file does not exist.");
                    // The message shows the caller's path, not the sdcard path, even though both
                    // were tried.
                    throw new AuthProxyException(Consts.ERR_CERT_FILE_NOT_EXIST, String.format(Consts.ERR_MSG_CERT_FILE_NOT_EXIST, path), e);
                } catch (CertificateException e) {
                    AuthProxy.clientLogger.logError("Attempted to use certificate from file, " +
                            "but format of file is invalid.");
                    throw new AuthProxyException(Consts.ERR_CERT_INVALID_FILE_FORMAT, Consts.ERR_MSG_CERT_INVALID_FILE_FORMAT, e);
                } catch (IOException e) {
                    AuthProxy.clientLogger.logError("Attempted to use certificate from file, " +
                            "but format of file is invalid.");
                    throw new AuthProxyException(Consts.ERR_CERT_INVALID_FILE_FORMAT, Consts.ERR_MSG_CERT_INVALID_FILE_FORMAT, e);
                } finally {
                    try {
                        if (fis != null) {
                            fis.close();
                        }
                    } catch (IOException e) {
                        AuthProxy.clientLogger.logError("IOException while closing FileInputStream (SD card): " + e.getLocalizedMessage());
                    }
                }
            }

            try {
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, password);
                // Returns the first X509KeyManager the factory produces and ignores any others.
                for (KeyManager keyManager : kmf.getKeyManagers()) {
                    if (keyManager instanceof X509KeyManager) {
                        return (X509KeyManager) keyManager;
                    }
                }
            } catch (GeneralSecurityException e) {
                AuthProxy.clientLogger.logError("GeneralSecurityException while loading certificates: " + e.toString());
                throw new AuthProxyException(Consts.ERR_UNKNOWN, String.format(Consts.ERR_MSG_UNKNOWN, e.getLocalizedMessage()), e);
            }


        } catch (GeneralSecurityException e) {
            AuthProxy.clientLogger.logError("GeneralSecurityException while loading certificates: " + e.toString());
            throw new AuthProxyException(Consts.ERR_UNKNOWN, String.format(Consts.ERR_MSG_UNKNOWN, e.getLocalizedMessage()), e);
        }

        // Reached only when the factory produced no X509KeyManager; callers then get null instead
        // of an exception and must handle it.
        return null;
    }


    /**
     * Has to be called once the permission answer arrives, whether it is a grant or a denial. It
     * only wakes the waiting threads, and loadCertificates checks the permission itself.
     */
    static void userPermissionResult() {

        synchronized (_fileKeyManagerLock) {
            _notified = true;
            _fileKeyManagerLock.notifyAll();
        }
    }


    @Override
    public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {

        String certAlias = CertSource.getCertAlias(_certSource);

        // Prefer the alias given in the cert source, if any.
        if (certAlias != null) {
            return certAlias;
        }

        // Without a fixed alias, the delegate picks one based on keyType and issuers and may
        // return null when nothing matches.
        return _keyManager.chooseClientAlias(keyType, issuers, socket);
    }

    @Override
    public X509Certificate[] getCertificateChain(String alias) {
        return _keyManager.getCertificateChain(alias);
    }

    @Override
    public String[] getClientAliases(String keyType, Principal[] issuers) {
        return _keyManager.getClientAliases(keyType, issuers);
    }

    @Override
    public PrivateKey getPrivateKey(String alias) {
        return _keyManager.getPrivateKey(alias);
    }

    // Server aliases are not supported. These next two methods return null, they just
    // implement the interface.
    @Override
    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        return null;
    }

    @Override
    public String[] getServerAliases(String keyType, Principal[] issuers) {
        return null;
    }
}
