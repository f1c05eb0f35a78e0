/*
 * Obtains a TLS client certificate through an OAuth 2 authorization-code flow, keeps it in an
 * encrypted private data vault, and hands it out as an X509KeyManager. setParameters must run
 * first, because it sets the static context, endpoints, logger and vault password that every other
 * method reads. initialize either reports completion at once when the shared-preferences flag says
 * a certificate is stored, or starts CDSProviderActivity on the main thread with the authorization
 * settings. downloadCertificate then runs a chain of steps: token request, attribute request, CSR
 * creation, certificate request and storage, with each step started from the previous HTTP
 * response callback. getStoredCertificate rebuilds a key manager from the PKCS12 bytes in the
 * vault, and deleteStoredCertificate clears both the flag and the vault.
 */
package com.sap.smp.client.android.cdsprovider;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.sap.smp.client.android.certificateprovider.CertificateProvider;
import com.sap.smp.client.android.certificateprovider.CertificateProviderException;
import com.sap.smp.client.android.certificateprovider.CertificateProviderListener;
import com.sap.smp.client.android.certificateprovider.CertificateProviderListenerPlus;
import com.sap.smp.client.httpc.HttpConversationManager;
import com.sap.smp.client.httpc.HttpMethod;
import com.sap.smp.client.httpc.IHttpConversation;
import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.httpc.events.ISendEvent;
import com.sap.smp.client.httpc.events.ITransmitEvent;
import com.sap.smp.client.httpc.listeners.IRequestListener;
import com.sap.smp.client.httpc.listeners.IResponseListener;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;
import com.sybase.persistence.PrivateDataVault;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import javax.net.ssl.X509KeyManager;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("Unchecked")
public class CDSProvider implements CertificateProvider {

    /**
     * Package-visible keys that are used both to read the configuration map in setParameters and
     * to name the intent extras in putExtras.
     */
    static final String ANDROID_CDS_OAUTH2_AUTH_ENDPOINT = "authorizationEndpoint";
    static final String ANDROID_CDS_OAUTH2_CLIENT_ID = "client_id";
    static final String ANDROID_CDS_OAUTH2_REDIRECT_URI = "redirect_uri";
    public static final String LOGGER_ID = "com.sap.smp.client.android.certificatedelivery";
    private static final String LISTENER_TYPE_ERROR = "CDSProvider expects a CertificateProviderListenerPlus instance as callback!";

    /**
     * The only instance field, read solely by putExtras. The other configuration fields are
     * static, so the static download chain can read them without an instance, and the last
     * setParameters call on any instance wins.
     */
    private String auth_endpoint;
    private static String token_endpoint;
    private static String cert_attr_endpoint;
    private static String redirect_uri;
    private static String client_id;
    private static String request_user_cert_endpoint;
    /**
     * Set by parseTokenServerResponse and sent as the bearer header by the attribute and
     * certificate requests. It keeps its previous value, possibly null, when the token response
     * cannot be parsed.
     */
    private static String access_token;

    private static Context ctx;
    /**
     * Replaced on every accepted getCertificate or initialize call; storeCertificate reports
     * completion to whichever listener was set last.
     */
    private static CertificateProviderListenerPlus certificateProviderListener;
    private static final String ANDROID_CDS_OAUTH2_TOKEN_ENDPOINT = "tokenEndpoint";
    private static final String ANDROID_CDS_OAUTH2_CERTIFICATE_ATTR_ENDPOINT = "com.sap.mobilesecure.certificateService.attributesEndpoint";
    private static final String ANDROID_CDS_REQUEST_USER_CERT_ENDPOINT = "com.sap.mobilesecure.certificateService.requestEndpoint";
    private static final String ANDROID_CDS_DATAVAULT_PASS = "cds_datavault_pass";

    private static final String DATAVAULT_ID = "CDS_DATAVAULT";
    private static final String SHARED_PREFS = "provider_preferences";
    private static final String FLAG_STORED = "initialized";

    /**
     * Vault password, either received through setParameters or freshly generated in
     * storeCertificate. Vault calls receive clones of it, so the vault never gets this field's own
     * array.
     */
    private static char[] dvpwd;

    /**
     * Single keystore alias; storeCertificate writes the key and certificate under it and
     * getStoredCertificate reads them back under it, so both must use the same value.
     */
    private static final String ALIAS = "mzperx";
    /**
     * Vault keys for the serialized PKCS12 keystore bytes and for the keystore's own password,
     * which is stored alongside them.
     */
    private static final String DATAVAULT_KEYSTORE_ID = "keystore_id";
    private static final String DATAVAULT_KEYSTORE_PASS = "keystore_pass";

    private static ClientLogger logger;
    /**
     * The whole map passed to setParameters, kept so storeCertificate can hand its serializable
     * entries back with the initialization result.
     */
    private static Map<Object, Object> confParams;

    /**
     * Only a CertificateProviderListenerPlus is accepted; any other listener type is logged and
     * gets no callback at all. The result is reported synchronously on the calling thread, and
     * failure code 0 covers every reason getStoredCertificate can return null.
     */
    public void getCertificate(CertificateProviderListener certificateProviderListener) {
        if(certificateProviderListener instanceof CertificateProviderListenerPlus) {
            CDSProvider.certificateProviderListener = (CertificateProviderListenerPlus) certificateProviderListener;
            X509KeyManager keyManager = getStoredCertificate();
            if(keyManager != null) {
                certificateProviderListener.onGetCertificateSuccess(keyManager);
            } else {
                certificateProviderListener.onGetCertificateFailure(0, "Could not retrieve stored certificate.");
            }
        } else {
            logger.logError(LISTENER_TYPE_ERROR);
        }
    }

    /**
     * Returns null when the vault does not exist, is locked while no password is known, holds no
     * keystore bytes, or when any keystore step throws; thrown exceptions are only logged. The
     * password read from the vault is used both to load the PKCS12 keystore and to recover the
     * private key.
     */
    @Override
    public X509KeyManager getStoredCertificate() {
        X509KeyManager x509KeyManager = null;
        // Needs the context set by setParameters; init must run before any vault lookup.
        PrivateDataVault.init(ctx);
        if(PrivateDataVault.vaultExists(DATAVAULT_ID)) {
            PrivateDataVault vault = PrivateDataVault.getVault(DATAVAULT_ID);
            if (vault.isLocked()) {
                if (dvpwd == null) {
                    logger.logError("Provider datavault password isn't available, vault stays locked.");
                    return null;
                }
                // Unlocks with a clone so that dvpwd stays intact for later unlocks.
                vault.unlock(dvpwd.clone());
            }
            try {
                byte[] keystore = vault.getValue(DATAVAULT_KEYSTORE_ID);
                if (keystore == null) {
                    logger.logError("Key Store array retreived from secure store, must be not null.");
                    return null;
                }
                ByteArrayInputStream in = new ByteArrayInputStream(keystore);

                KeyStore ks = KeyStore.getInstance("PKCS12");

                char[] pass = new String(vault.getValue(DATAVAULT_KEYSTORE_PASS), "UTF-8").toCharArray();

                ks.load(in, pass);

                // Both lookups use ALIAS; if that entry is absent, the casts receive null and the
                // key manager is built around nulls.
                X509Certificate x509Certificate = (X509Certificate) ks.getCertificate(ALIAS);
                PrivateKey privateKey = (PrivateKey) ks.getKey(ALIAS, pass);
                x509KeyManager = new MyX509KeyManager(ALIAS, privateKey, x509Certificate);

            } catch (KeyStoreException e) {
                logger.logError("Error occurred during accessing keystore!", e);
            } catch (CertificateException e) {
                logger.logError("Exception occurred while loading the certificate from keystore!", e);
            } catch (NoSuchAlgorithmException e) {
                logger.logError("Required algorithm is not available!", e);
            } catch (IOException e) {
                logger.logError("Exception occurred while reading keystore from stream", e);
            } catch (UnrecoverableKeyException e) {
                logger.logError("KeyStore private key is not recoverable!", e);
            }
        }
        return x509KeyManager;
    }

    /**
     * Returns early when the flag is not set, so a vault that exists without the flag is not
     * removed here. Otherwise the flag is cleared before the vault is deleted.
     */
    @Override
    public void deleteStoredCertificate() {
        if(!readStoredFlag()) return;
        writeStoredFlag(false);
        PrivateDataVault.init(ctx);
        if(PrivateDataVault.vaultExists(DATAVAULT_ID)) {
            PrivateDataVault.deleteVault(DATAVAULT_ID);
        }
    }

    /**
     * A wrong listener type is logged and thrown as CertificateProviderException code 0. When a
     * certificate is already stored, only the no-argument initializationComplete is sent, with no
     * parameter map.
     */
    @Override
    public void initialize(CertificateProviderListener initializationListener) throws CertificateProviderException {
        if(!(initializationListener instanceof CertificateProviderListenerPlus)) {
            String errorMessage = LISTENER_TYPE_ERROR;
            logger.logError(errorMessage);
            throw new CertificateProviderException(0, errorMessage);
        }
        certificateProviderListener = (CertificateProviderListenerPlus) initializationListener;
        if(readStoredFlag()) {
            // The completion callback runs on a new thread, so it never runs inside the caller's
            // initialize call.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    certificateProviderListener.initializationComplete();
                }
            }).start();
            return;
        }
        if(ctx == null) {
            String errorMessage = "Certificate couldn't be downloaded, context is null!";
            logger.logError(errorMessage);
            throw new CertificateProviderException(0, errorMessage);
        }
        // The activity is started directly when already on the main thread; from any other thread
        // the same intent is built and started through a Handler posted to the main looper.
        if(Looper.myLooper() == Looper.getMainLooper()) {
            Intent intent = new Intent(ctx, CDSProviderActivity.class);
            putExtras(intent);
            ctx.startActivity(intent);
        } else {
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                           @Override
                           public void run() {
                               Intent intent = new Intent(ctx, CDSProviderActivity.class);
                               putExtras(intent);
                               ctx.startActivity(intent);
                           }
                       }
            );
        }
    }

    /**
     * Only the authorization endpoint, redirect URI and client id travel to the activity; the
     * token, attribute and request endpoints stay in the static fields.
     */
    private void putExtras(Intent intent) {
        intent.putExtra(ANDROID_CDS_OAUTH2_AUTH_ENDPOINT, auth_endpoint);
        intent.putExtra(ANDROID_CDS_OAUTH2_REDIRECT_URI, redirect_uri);
        intent.putExtra(ANDROID_CDS_OAUTH2_CLIENT_ID, client_id);

    }

    /**
     * Expects the context under "androidContext" and the endpoint strings under their keys. A
     * missing key leaves its field null, and a value of the wrong type throws ClassCastException
     * at the cast. The logger is assigned only here.
     */
    @Override
    public void setParameters(Map<Object, Object> parameters) {
        ctx = (Context) parameters.get("androidContext");
        auth_endpoint = (String) parameters.get(ANDROID_CDS_OAUTH2_AUTH_ENDPOINT);
        token_endpoint = (String) parameters.get(ANDROID_CDS_OAUTH2_TOKEN_ENDPOINT);
        cert_attr_endpoint = (String) parameters.get(ANDROID_CDS_OAUTH2_CERTIFICATE_ATTR_ENDPOINT);
        redirect_uri = (String) parameters.get(ANDROID_CDS_OAUTH2_REDIRECT_URI);
        client_id = (String) parameters.get(ANDROID_CDS_OAUTH2_CLIENT_ID);
        request_user_cert_endpoint = (String) parameters.get(ANDROID_CDS_REQUEST_USER_CERT_ENDPOINT);
        logger = Supportability.getInstance().getClientLogger(ctx, LOGGER_ID);
        confParams = parameters;
        PrivateDataVault.init(ctx);
        // A stored vault password is taken only when the vault already exists; a missing or empty
        // one is just logged, and getStoredCertificate then stays locked out.
        if(PrivateDataVault.vaultExists(DATAVAULT_ID)) {
            // Read under the same key storeCertificate uses when it adds the password to the map
            // passed to initializationComplete.
            char[] tPwd = (char[]) parameters.get(ANDROID_CDS_DATAVAULT_PASS);
            if (tPwd != null && tPwd.length > 0) {
                dvpwd = tPwd;
            } else {
                logger.logError("Provider datavault password isn't received");
            }
        }
    }

    /**
     * Starts the download chain with an authorization code. Failures along the chain go to
     * onErrorListener.onError(String), and success ends in
     * certificateProviderListener.initializationComplete with a parameter map.
     */
    static void downloadCertificate(String code, OnErrorListener onErrorListener) {
        getAccessToken(code, onErrorListener);
    }

    /**
     * Posts a form-encoded authorization_code grant to token_endpoint. On a 200 response it parses
     * the token and moves on to getCertificateAttributes; a malformed endpoint URL is only logged,
     * and the listener is not told.
     */
    private static void getAccessToken(final String code, final OnErrorListener listener) {
        logger.logInfo("Getting access token.");
        HttpConversationManager httpConversationManager = new HttpConversationManager(ctx);
        URL url = null;
        try {
            url = new URL(token_endpoint);
            IHttpConversation conversation = httpConversationManager.create(url);
            conversation.setMethod(HttpMethod.POST);
            conversation.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            conversation.addHeader("Accept", "application/json");

            conversation.setRequestListener(new IRequestListener() {
                public Object onRequestHeaderSending(ISendEvent iSendEvent) {
                    return null;
                }

                public Object onRequestBodySending(ITransmitEvent iTransmitEvent) throws IOException {
                    String payloadWithoutCode = "grant_type=authorization_code&client_id=" + client_id +
                            "&redirect_uri=" + redirect_uri;
                    String payload = payloadWithoutCode +
                            "&code=" + code;
                    // the authorization code is kept out of the log
                    logger.logDebug("Access token request body " + payloadWithoutCode);
                    iTransmitEvent.getWriter().write(payload);
                    return null;
                }
            });

            conversation.setResponseListener(new IResponseListener() {
                public void onResponseReceived(IReceiveEvent iReceiveEvent) throws IOException {
                    InputStream responseStream = iReceiveEvent.getStream();

                    // The "\\A" delimiter matches only at the start of input, so next() returns
                    // the whole body as one token. An empty body makes hasNext false, and the
                    // string becomes "".
                    Scanner responseScanner = new Scanner(responseStream, "UTF-8").useDelimiter("\\A");

                    String responseString = responseScanner.hasNext() ? responseScanner.next() : "";

                    // Only status 200 counts as success; any other code passes the status and body
                    // text to onError.
                    if(iReceiveEvent.getResponseStatusCode() == 200) {
                        // parseTokenServerResponse has to run first because
                        // getCertificateAttributes reads access_token for its Authorization
                        // header.
                        parseTokenServerResponse(responseString, listener);
                        logger.logInfo("Access token successfully fetched.");
                        getCertificateAttributes(listener);
                    } else {
                        String message = "Unable to request access token from server. Response status code: "
                                + iReceiveEvent.getResponseStatusCode() + "\n" + responseString;
                        logger.logError(message);
                        listener.onError(message);
                    }
                }
            });
            // Both listeners are set before start, so the body writer and the response handler are
            // in place when the conversation runs.
            conversation.start();
        } catch (MalformedURLException e) {
            logger.logError("Malformed token endpoint.", e);
        }
    }

    /**
     * Expects a JSON object with a string "access_token". On a JSONException it reports "Invalid
     * Json payload format." and leaves access_token unchanged.
     */
    private static void parseTokenServerResponse(String responseString, OnErrorListener listener) {
        try {
            JSONObject tokenResponse = new JSONObject(responseString);
            access_token = tokenResponse.getString("access_token");
        } catch (JSONException e) {
            logger.logError("Invalid Json payload format.", e);
            listener.onError("Invalid Json payload format.");
        }
    }

    /**
     * Posts client_id and redirect_uri with the bearer token to cert_attr_endpoint, and passes a
     * 200 response body to createCertificateSigningRequest. A malformed URL is only logged.
     */
    private static void getCertificateAttributes(final OnErrorListener listener) {
        logger.logInfo("Getting certificate attributes.");
        HttpConversationManager httpConversationManager = new HttpConversationManager(ctx);
        URL url = null;
        try {
            url = new URL(cert_attr_endpoint);
            IHttpConversation conversation = httpConversationManager.create(url);
            conversation.setMethod(HttpMethod.POST);
            conversation.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            conversation.addHeader("Authorization", "Bearer " + access_token);
            conversation.addHeader("Accept", "application/json");

            conversation.setRequestListener(new IRequestListener() {
                public Object onRequestHeaderSending(ISendEvent iSendEvent) {
                    return null;
                }

                public Object onRequestBodySending(ITransmitEvent iTransmitEvent) throws IOException {
                    String payload = "client_id=" + client_id +
                            "&redirect_uri=" + redirect_uri;
                    logger.logDebug("Certificate attributes request body: " + payload);
                    iTransmitEvent.getWriter().write(payload);
                    return null;
                }
            });

            conversation.setResponseListener(new IResponseListener() {
                public void onResponseReceived(IReceiveEvent iReceiveEvent) throws IOException {
                    InputStream responseStream = iReceiveEvent.getStream();

                    Scanner responseScanner = new Scanner(responseStream, "UTF-8").useDelimiter("\\A");

                    String responseString = responseScanner.hasNext() ? responseScanner.next() : "";

                    if(iReceiveEvent.getResponseStatusCode() == 200) {
                        logger.logDebug("Certificate attributes: " + responseString);
                        createCertificateSigningRequest(responseString, listener);
                    } else {
                        String message = "Unable to request certificate attributes from server. Response status code: "
                                + iReceiveEvent.getResponseStatusCode() + "\n" + responseString;
                        logger.logError(message);
                        listener.onError(message);
                    }

                }
            });
            conversation.start();
        } catch (MalformedURLException e) {
            logger.logError("Malformed certificate attributes endpoint.", e);
        }
    }

    /**
     * Reads "requiredKeyType", "minimumKeyStrength" as a string parsed to int, and "Subject" as an
     * X.500 name. For example, "RSA" with "2048" yields a 2048-bit RSA key pair. The request is
     * signed with SHA256withRSA, and the private key stays local.
     */
    private static void createCertificateSigningRequest(String certificateAttributes, OnErrorListener listener) {
        logger.logInfo("Creating certificate signing request.");
        try {
            JSONObject tokenResponse = new JSONObject(certificateAttributes);
            String requiredKeyType = tokenResponse.getString("requiredKeyType");
            int minimumKeyStrength = Integer.valueOf(tokenResponse.getString("minimumKeyStrength"));
            String subject = tokenResponse.getString("Subject");
            KeyPair keyPair;
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance(requiredKeyType);
            if(keyGen != null){

                keyGen.initialize(minimumKeyStrength);
                keyPair = keyGen.generateKeyPair();
                X500Name x500Name = new X500Name(subject);
                PrivateKey privateKey = keyPair.getPrivate();
                PublicKey publicKey = keyPair.getPublic();
                JcaPKCS10CertificationRequestBuilder builder = new JcaPKCS10CertificationRequestBuilder(x500Name, publicKey);
                JcaContentSignerBuilder contentSignerBuilder = new JcaContentSignerBuilder("SHA256withRSA");
                ContentSigner contentSigner = contentSignerBuilder.build(privateKey);
                PKCS10CertificationRequest csr = builder.build(contentSigner);

                // The private key is passed along so storeCertificate can pair it with the
                // certificate that the server issues for this CSR.
                requestUserCertificate(csr, privateKey, listener);
            }

        } catch (OperatorCreationException e) {
            logger.logError("Unable to create certificate signing request.", e);
            listener.onError("Unable to create certificate signing request.");
        } catch (JSONException e) {
            logger.logError("Invalid Json payload format.", e);
            listener.onError("Invalid Json payload format.");
        } catch (NoSuchAlgorithmException e) {
            logger.logError("No such encryption algorithm.", e);
            listener.onError("No such encryption algorithm.");
        }
    }

    /**
     * Serializes the CSR as PEM under the "CERTIFICATE REQUEST" label, sends it as {"csr": pem}
     * with the bearer token, and passes the "userCertificate" string from a 200 JSON response to
     * storeCertificate.
     */
    private static void requestUserCertificate(PKCS10CertificationRequest certificateSigningRequest,
                                               final PrivateKey privateKey, final OnErrorListener listener) {
        PemObject pemObject;
        String tmp = null;
        try {
            pemObject = new PemObject("CERTIFICATE REQUEST", certificateSigningRequest.getEncoded());
            StringWriter writer = new StringWriter();
            PemWriter pemWriter = new PemWriter(writer);
            pemWriter.writeObject(pemObject);
            // Closing the PemWriter flushes the encoded text into the StringWriter before toString
            // reads it.
            pemWriter.close();
            writer.close();
            tmp = writer.toString();
        } catch (IOException e) {
            logger.logError("Cannot serialize certificate signing request into String.", e);
            listener.onError("Cannot serialize certificate signing request into String.");
            return;
        }
        // Copied into a final local so the anonymous request listener can capture it.
        final String requestBody = tmp;
        logger.logInfo("Getting user certificate.");
        HttpConversationManager httpConversationManager = new HttpConversationManager(ctx);
        URL url = null;
        try {
            url = new URL(request_user_cert_endpoint);
            IHttpConversation conversation = httpConversationManager.create(url);
            conversation.setMethod(HttpMethod.POST);
            conversation.addHeader("Authorization", "Bearer " + access_token);

            conversation.setRequestListener(new IRequestListener() {
                public Object onRequestHeaderSending(ISendEvent iSendEvent) {
                    return null;
                }

                public Object onRequestBodySending(ITransmitEvent iTransmitEvent) throws IOException {
                    JSONObject requestObject = new JSONObject();
                    try {
                        requestObject.put("csr", requestBody);
                    } catch (JSONException e) {
                        logger.logError("The certificate signing request body has an invalid JSON format.");
                        listener.onError("The certificate signing request body has an invalid JSON format.");
                    }
                    String payload = requestObject.toString();
                    iTransmitEvent.getWriter().write(payload);
                    logger.logDebug("Certificate signing request body: " + payload);
                    return null;
                }
            });

            conversation.setResponseListener(new IResponseListener() {
                public void onResponseReceived(IReceiveEvent iReceiveEvent) throws IOException {
                    InputStream responseStream = iReceiveEvent.getStream();

                    Scanner responseScanner = new Scanner(responseStream, "UTF-8").useDelimiter("\\A");

                    String responseString = responseScanner.hasNext() ? responseScanner.next() : "";

                    if(iReceiveEvent.getResponseStatusCode() == 200) {
                        try {
                            JSONObject certificateResponse = new JSONObject(responseString);
                            String userCertificate = certificateResponse.getString("userCertificate");
                            logger.logInfo("User certificate fetched.");
                            logger.logDebug("User certificate: " + userCertificate);
                            storeCertificate(userCertificate, privateKey, listener);

                        } catch (JSONException e) {
                            logger.logError("Certificate body has an invalid JSON format.", e);
                            listener.onError("Certificate body has an invalid JSON format.");
                        }
                    } else {
                        String message = "Unable to request user certificate from server. Response status code: "
                                + iReceiveEvent.getResponseStatusCode() + "\n" + responseString;
                        logger.logError(message);
                        listener.onError(message);
                    }

                }
            });
            conversation.start();
        } catch (MalformedURLException e) {
            logger.logError("Malformed user certificate request endpoint.", e);
        }
    }

    /**
     * Replaces any existing vault with a new one locked by a fresh random password. It then parses
     * the certificate, builds a PKCS12 keystore holding the key and certificate under ALIAS, and
     * saves the keystore bytes and the keystore password in the vault. The old vault is deleted
     * before parsing, so a later failure leaves no vault and the flag unchanged.
     */
    private static void storeCertificate(String certificate, PrivateKey privateKey, OnErrorListener listener) {
        logger.logInfo("Storing user certificate into datavault.");

        // The new vault password replaces any password received through setParameters.
        dvpwd = generateRandomString().toCharArray();
        KeyStore keyStore;

        PrivateDataVault.init(ctx);
        PrivateDataVault vault;
        if(PrivateDataVault.vaultExists(DATAVAULT_ID)) {
            PrivateDataVault.deleteVault(DATAVAULT_ID);
        }

        vault = PrivateDataVault.createVault(DATAVAULT_ID, dvpwd.clone());

        if (vault.isLocked()) {
            vault.unlock(dvpwd.clone());
        }

        try {
            // The X.509 CertificateFactory accepts either PEM text or DER bytes from the stream.
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");
            InputStream in = new ByteArrayInputStream(certificate.getBytes("UTF-8"));
            X509Certificate x509Certificate = (X509Certificate)certificateFactory.generateCertificate(in);

            keyStore = KeyStore.getInstance("PKCS12");
            // Loading with a null stream creates an empty keystore; this step is required before
            // any entry can be set.
            keyStore.load(null, null);
            keyStore.setCertificateEntry(ALIAS, x509Certificate);
            // The key entry carries a chain made of the single issued certificate.
            keyStore.setKeyEntry(ALIAS, privateKey, null, new Certificate[]{x509Certificate});
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            // A second, independent random password protects the keystore itself. It is stored in
            // the vault next to the keystore so that getStoredCertificate can load it.
            String generatedPass = generateRandomString();
            keyStore.store(bos, generatedPass.toCharArray());

            vault.setValue(DATAVAULT_KEYSTORE_PASS, generatedPass.getBytes("UTF-8"));
            vault.setValue(DATAVAULT_KEYSTORE_ID, bos.toByteArray());
            // The flag is set only after both vault values are written, so initialize and
            // deleteStoredCertificate see a stored certificate only after a complete store.
            writeStoredFlag(true);
            logger.logInfo("User certificate stored into datavault");
            Map<Object, Object> params = new HashMap<>();
            // only serializable entries are handed back with the initialization result
            for (Map.Entry<Object, Object> objectObjectEntry : confParams.entrySet()) {
                // An entry is copied only when the runtime classes of both its key and its value
                // implement Serializable.
                if(Serializable.class.isAssignableFrom(objectObjectEntry.getValue().getClass()) &&
                        Serializable.class.isAssignableFrom(objectObjectEntry.getKey().getClass())) {
                    params.put(objectObjectEntry.getKey(), objectObjectEntry.getValue());
                }
            }
            // Added after filtering, so it replaces any incoming entry under this key with a copy
            // of the new vault password.
            params.put(ANDROID_CDS_DATAVAULT_PASS, dvpwd.clone());
            // Success goes to the static initialization listener, not to the OnErrorListener
            // passed in, which receives only failures.
            certificateProviderListener.initializationComplete(params);
        } catch (CertificateException e) {
            logger.logError("Certificate exception", e);
            listener.onError("Certificate exception");
        } catch (KeyStoreException e) {
            logger.logError("Key store exception", e);
            listener.onError("Key store exception");
        } catch (NoSuchAlgorithmException e) {
            logger.logError("No such algorithm exception", e);
            listener.onError("No such algorithm exception");
        } catch (IOException e) {
            logger.logError("IO Exception", e);
            listener.onError("IO Exception");
        }
    }

    /**
     * apply() persists asynchronously, but the in-memory value is visible at once to
     * readStoredFlag through the same preferences file.
     */
    private static void writeStoredFlag(boolean value) {
        SharedPreferences sp = ctx.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(FLAG_STORED, value);
        editor.apply();
    }

    /**
     * Returns false when the flag has never been written.
     */
    private static boolean readStoredFlag() {
        SharedPreferences sp = ctx.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        return sp.getBoolean(FLAG_STORED, false);
    }

    /**
     * Hashes 32 SecureRandom bytes with SHA-256 and hex-encodes the 32-byte digest, giving a
     * 64-character lowercase string. On NoSuchAlgorithmException it logs and returns an empty
     * string.
     */
    private static String generateRandomString() {
        SecureRandom random = new SecureRandom();
        byte[] randomBytes = new byte[32];
        random.nextBytes(randomBytes);
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-256");
            byte[] hash = md.digest(randomBytes);
            return hexEncode(hash);
        } catch (NoSuchAlgorithmException e) {
            logger.logError("No such algorithm", e);
        }
        return "";
    }

    /**
     * Writes two characters per byte, high nibble first. The mask turns a signed byte into 0..15
     * indexes; for example 0xA7 (-89) gives (0xA0 >> 4) = 10 → 'a' and 0x07 → '7', producing "a7".
     */
    private static String hexEncode( byte[] aInput) {
        StringBuilder result = new StringBuilder();
        char[] digits = {'0', '1', '2', '3', '4','5','6','7','8','9','a','b','c','d','e','f'};
        for ( int idx = 0; idx < aInput.length; ++idx) {
            byte b = aInput[idx];
            result.append( digits[ (b&0xf0) >> 4 ] );
            result.append( digits[ b&0x0f] );
        }
        return result.toString();
    }

    /**
     * Holds exactly one alias, one private key and a one-element certificate chain, and only
     * supports client-side key selection.
     */
    private static class MyX509KeyManager implements X509KeyManager {

        private Map<String, PrivateKey> pKeys = new HashMap<String, PrivateKey>();
        private Map<String, X509Certificate[]> certChains = new HashMap<String, X509Certificate[]>();
        private String alias;

        public MyX509KeyManager(String alias, PrivateKey privateKey, X509Certificate x509Certificate) {
            this.alias = alias;
            pKeys.put(alias, privateKey);
            certChains.put(alias, new X509Certificate[] { x509Certificate });
        }

        /**
         * Always answers with the single alias, whatever key types, issuers or socket are offered.
         */
        public String chooseClientAlias(String[] strings, Principal[] principals, Socket socket) {
            return alias;
        }

        /**
         * Returns null for any alias other than the stored one.
         */
        public X509Certificate[] getCertificateChain(String s) {
            return certChains.get(s);
        }

        /**
         * Lists every stored alias, here the single one, regardless of key type and issuers.
         */
        public String[] getClientAliases(String s, Principal[] principals) {
            String[] keys = new String[pKeys.size()];
            pKeys.keySet().toArray(keys);
            return keys;
        }

        public PrivateKey getPrivateKey(String s) {
            return pKeys.get(s);
        }

        /**
         * Server-side selection is not supported; a null alias means no server key is offered.
         */
        public String chooseServerAlias(String s, Principal[] principals, Socket socket) {
            return null;
        }

        public String[] getServerAliases(String s, Principal[] principals) {
            return null;
        }
    }

    /**
     * Error callback for the download chain; this class calls only the String variant, passing a
     * message text.
     */
    public static abstract class OnErrorListener {
        public abstract void onError(String errorMessage);
        public abstract void onError(Throwable throwable);
    }
}
