/*
 * Tests the Online plugin's busy indicator and the error pages its WebViewClient loads when a page
 * load fails. failLoading takes the client Cordova installed on the WebView and checks that it is
 * an SslErrorWebViewClient. It then reports a page start and an error, and idles the main looper
 * so the work posted there runs before the URL is read. The page URLs carry the failing URL, and
 * for SSL the error message too, as URL-encoded query parameters.
 */
package com.sap.mp.cordova.plugins.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.sap.mp.cordova.PluginHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

    private PluginHarness app;

    @After
    public void close() {
        if (app != null) {
            app.close();
        }
    }

    @Test
    public void showsAndHidesTheBusyIndicator() throws Exception {
        app = new PluginHarness();
        assertTrue(app.exec("Online", "showBusyIndicator", "[]").handled);
        // The indicator is looked for among the direct children of the activity's content view.
        ProgressBar bar = progressBar((ViewGroup) app.activity.findViewById(android.R.id.content));
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(app.exec("Online", "hideBusyIndicator", "[]").handled);
        // Hiding sets INVISIBLE, not GONE, so the bar stays in the layout.
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }

    @Test
    public void unreachableHostShowsTheHostErrorPage() throws Exception {
        app = new PluginHarness();
        // Error -2 with a host name that did not resolve leads to the host error page. Encoding
        // the failing URL turns each ":" into %3A and each "/" into %2F.
        failLoading("http://unreachable.invalid/app", -2, "net::ERR_NAME_NOT_RESOLVED");
        assertEquals(Online.HOST_ERROR_PAGE + "?failingUrl=http%3A%2F%2Funreachable.invalid%2Fapp", app.webView.getUrl());
        // the plugin handled the error: the activity shows no error dialog of its own
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void failedHandshakeShowsTheCertificatePage() throws Exception {
        app = new PluginHarness();
        // Error -11 leads to the SSL page with errorMessage before failingUrl. startsWith lets the
        // URL carry more after these two parameters.
        failLoading("https://untrusted.invalid/", -11, "net::ERR_SSL_PROTOCOL_ERROR");
        assertTrue(app.webView.getUrl(), app.webView.getUrl().startsWith(Online.SSL_ERROR_PAGE
                + "?errorMessage=net%3A%3AERR_SSL_PROTOCOL_ERROR&failingUrl=https%3A%2F%2Funtrusted.invalid%2F"));
    }

    /** Lets the WebView report that loading url failed, as it does through Cordova's WebViewClient. */
    private void failLoading(String url, int errorCode, String description) {
        WebView view = (WebView) app.webView.getView();
        WebViewClient client = shadowOf(view).getWebViewClient();
        // The cast below would be unchecked without this, and the error pages come from this
        // class.
        assertTrue(client instanceof SslErrorWebViewClient);
        client.onPageStarted(view, url, null);
        client.onReceivedError(view, errorCode, description, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ProgressBar progressBar(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ProgressBar) {
                return (ProgressBar) group.getChildAt(i);
            }
        }
        // No ProgressBar child means showBusyIndicator added nothing to the content view.
        throw new AssertionError("no busy indicator");
    }
}
