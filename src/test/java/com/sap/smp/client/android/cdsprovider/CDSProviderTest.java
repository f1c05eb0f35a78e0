/*
 * Tests CDSProvider against the loopback CertificateService. setUp points every endpoint at that
 * service, and each test calls initialize, which starts CDSProviderActivity. authorize then does
 * the web view's part: it fetches the authorization page and passes the redirect to the activity's
 * WebViewClient. With the real code, the listener gets the initialization values, and
 * getCertificate later yields a key manager holding a certificate the service's CA signed. With a
 * forged code the token request is refused, a toast reports the 400, and the listener gets
 * nothing.
 */
package com.sap.smp.client.android.cdsprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sap.smp.client.android.certificateprovider.RecordingListener;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.X509KeyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CDSProviderTest {

    private final RecordingListener listener = new RecordingListener();

    /** The caller's activity, handed to the provider as its context. */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * A new service and a new provider are made for each test in setUp.
     */
    private CertificateService service;
    private CDSProvider provider;

    /** As on Android, BouncyCastle (which Robolectric adds last) makes the PKCS12 key stores. */
    @Before
    public void setUp() throws Exception {
        Provider bouncyCastle = Security.getProvider("BC");
        Security.removeProvider("BC");
        Security.insertProviderAt(bouncyCastle, 1);
        service = new CertificateService();
        Map<Object, Object> parameters = new HashMap<Object, Object>();
        parameters.put("androidContext", host);
        // Endpoints come from the running server, so they carry whatever port it was given.
        parameters.put("authorizationEndpoint", service.url("/authorize"));
        parameters.put("tokenEndpoint", service.url("/token"));
        parameters.put("client_id", CertificateService.CLIENT_ID);
        parameters.put("redirect_uri", service.redirectUri());
        parameters.put("com.sap.mobilesecure.certificateService.attributesEndpoint", service.url("/attributes"));
        parameters.put("com.sap.mobilesecure.certificateService.requestEndpoint", service.url("/certificate"));
        provider = new CDSProvider();
        provider.setParameters(parameters);
    }

    @After
    public void tearDown() {
        // The server is closed first, then the BouncyCastle provider goes back to the end of the
        // list.
        service.close();
        Provider bouncyCastle = Security.getProvider("BC");
        Security.removeProvider("BC");
        Security.addProvider(bouncyCastle);
    }

    /**
     * Does what the user and the web view would in the CDSProviderActivity that initialize started: loads the
     * authorization page it loaded and follows the redirect, with the code or, if given, another.
     */
    private ActivityController<CDSProviderActivity> authorize(String forgedCode) throws Exception {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(CDSProviderActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<CDSProviderActivity> controller = Robolectric.buildActivity(CDSProviderActivity.class, intent).setup();
        // The web view is found as the first child of the activity's content view.
        WebView webView = (WebView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        // The URL the activity loaded is fetched directly with redirects turned off, so the 302
        // and its Location header with the code can be read.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        // A forged code keeps the real redirect URI, so the activity still takes the redirect, but
        // the token endpoint refuses the code.
        String redirect = forgedCode == null ? page.getHeaderField("Location") : service.redirectUri() + "?code=" + forgedCode;
        // True means the client handled the redirect itself instead of letting the web view load
        // it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect));
        assertTrue(controller.get().isFinishing());
        return controller;
    }

    @Test
    public void initializesWithACertificateFromTheServiceAndHandsItOver() throws Exception {
        provider.initialize(listener);
        ActivityController<CDSProviderActivity> controller = authorize(null);
        Map<?, ?> values = (Map<?, ?>) listener.next();
        // The data vault password is 64 characters long, and the client id given in the parameters
        // is passed on.
        assertEquals(64, ((char[]) values.get("cds_datavault_pass")).length);
        assertEquals(CertificateService.CLIENT_ID, values.get("client_id"));
        // The activity is torn down before getCertificate asks the service for the certificate.
        controller.pause().stop().destroy();

        provider.getCertificate(listener);
        X509KeyManager keyManager = (X509KeyManager) listener.next();
        String alias = keyManager.chooseClientAlias(new String[] {"RSA"}, null, null);
        X509Certificate certificate = keyManager.getCertificateChain(alias)[0];
        assertEquals(CertificateService.SUBJECT, certificate.getSubjectX500Principal().getName());
        // Verifying with the CA public key proves the service issued the certificate, not the
        // device.
        certificate.verify(service.caKeys.getPublic());
        assertEquals(((RSAPublicKey) certificate.getPublicKey()).getModulus(),
                ((RSAPrivateKey) keyManager.getPrivateKey(alias)).getModulus());
    }

    @Test
    public void aRefusedCodeIsShownAndEndsTheDownload() throws Exception {
        provider.initialize(listener);
        ActivityController<CDSProviderActivity> controller = authorize("forged");
        // The refusal arrives asynchronously, so this polls up to 200 times every 50 ms, about 10
        // seconds, idling the main looper each time so a posted toast can appear.
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unable to request access token from server. Response status code: 400"));
        // No result at all was recorded for the listener.
        assertTrue(listener.results.isEmpty());
        controller.pause().stop().destroy();
    }
}
