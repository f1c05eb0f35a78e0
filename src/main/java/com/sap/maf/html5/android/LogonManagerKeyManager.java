/*
 * Provides TLS client authentication with a single certificate and private key that LogonCore
 * returns for an application id. The constructor fetches the map, requires an x509 entry that is
 * valid at that moment, and takes the key from pkey. Every failure throws
 * LogonManagerKeyManagerException with a Reason, so no half-built object is left behind. After
 * that, alias queries answer with the certificate's subject name and chain or key queries with the
 * stored pair, whatever arguments are passed.
 */
package com.sap.maf.html5.android;

import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.maf.tools.logon.core.LogonCoreException;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.X509KeyManager;

class LogonManagerKeyManager implements X509KeyManager {

    /**
     * Set once by the constructor; a successfully built instance always has a non-null
     * certificate.
     */
    private X509Certificate _certificate = null;
    private PrivateKey _privateKey = null;

    public LogonManagerKeyManager(String appId) throws LogonManagerKeyManagerException {
        MAFLogonCoreCDVPlugin.clientLogger.logDebug("LogonManagerKeyManager initialized with appID: " + appId);
        Map<String, Object> certInfo = null;
        try {
            certInfo = LogonCore.getClientCertInfoMap(appId);
            MAFLogonCoreCDVPlugin.clientLogger.logDebug("LogonManagerKeyManager certInfo: " +
                    (certInfo != null ? certInfo.keySet() : null));
        } catch (LogonCoreException e) {
            MAFLogonCoreCDVPlugin.clientLogger.logDebug("LogonCoreException while getting client certificate: " +
                    e.getLocalizedMessage());
            throw new LogonManagerKeyManagerException(LogonManagerKeyManagerException.Reason.LOGONEXCEPTION, e);
        }

        if (certInfo != null) {
            _certificate = (X509Certificate) certInfo.get("x509");
            if (_certificate != null) {
                try {
                    // Validity is checked against the current time only here; a certificate that
                    // expires later is still served.
                    _certificate.checkValidity();
                } catch (CertificateExpiredException e) {
                    MAFLogonCoreCDVPlugin.clientLogger.logDebug("Certificate retrieved from Logon Core is not valid: " +
                            e.getLocalizedMessage());
                    throw new LogonManagerKeyManagerException(LogonManagerKeyManagerException.Reason.CERTNOTVALID, e);
                } catch (CertificateNotYetValidException e) {
                    MAFLogonCoreCDVPlugin.clientLogger.logDebug("Certificate retrieved from Logon Core is not valid: " +
                            e.getLocalizedMessage());
                    throw new LogonManagerKeyManagerException(LogonManagerKeyManagerException.Reason.CERTNOTVALID, e);
                }
                // Read without a null check, so getPrivateKey returns whatever the map holds under
                // pkey.
                _privateKey = (PrivateKey) certInfo.get("pkey");
            } else {
                MAFLogonCoreCDVPlugin.clientLogger.logDebug("Certificate retrieved from Logon Manager is null");
                throw new LogonManagerKeyManagerException(LogonManagerKeyManagerException.Reason.NOCERTIFICATE);
            }
        } else {
            MAFLogonCoreCDVPlugin.clientLogger.logDebug("Certificate info of certificate retrieved from Logon " +
                    "Manager is null");
            throw new LogonManagerKeyManagerException(LogonManagerKeyManagerException.Reason.NOCERTIFICATE);
        }
    }

    public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
        // The key type, issuers and socket are ignored; the alias is the subject DN name, which
        // getClientAliases also returns, so the two stay consistent.
        return _certificate.getSubjectDN().getName();
    }

    public X509Certificate[] getCertificateChain(String alias) {
        // The chain holds only this one certificate, whatever alias is asked for.
        return new X509Certificate[]{_certificate};
    }

    public String[] getClientAliases(String keyType, Principal[] issuers) {
        return new String[]{_certificate.getSubjectDN().getName()};
    }

    public PrivateKey getPrivateKey(String alias) {
        return _privateKey;
    }

    // Server-side key selection is not supported:
    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        return null;
    }

    public String[] getServerAliases(String keyType, Principal[] issuers) {
        return null;
    }
}
