/*
 * Turns SSL errors in the system WebView into a local certificate error page. While
 * Online.pageHasFinished is false, it builds the page URL from encoded certificate details, a
 * readable message and an error type, and loads it in the plugin's web view. In every case the
 * handler is cancelled, so the request does not go on. Other callbacks are handled by
 * SystemWebViewClient.
 */
package com.sap.mp.cordova.plugins.online;

import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.sap.smp.client.supportability.ClientLogger;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

public class SslErrorWebViewClient extends SystemWebViewClient
{
    /**
     * Sent as the errorType parameter; any primary error other than these two is sent as "other".
     */
    private static final String UNTRUSTED = "Err_Type_ServerCertificateNotTrust";
    private static final String NAME_DOES_NOT_MATCH = "Err_Type_ServerCertificateCommonNameDoesNotMatchURL";

    CordovaPlugin plugin;
    ClientLogger logger;

    public SslErrorWebViewClient(CordovaPlugin plugin, SystemWebViewEngine engine, ClientLogger logger) {
        // The engine goes to SystemWebViewClient so Cordova's own handling of other callbacks is
        // kept.
        super(engine);
        this.plugin = plugin;
        this.logger = logger;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        final String headPart = "file:///android_asset/www/CertificateErrorPage.html?cert=";
        final String errorMessage = "&errorMessage=";
        final String failingUrl = "&failingUrl=";
        final String errorType = "&errorType=";

        // Once a remote page has finished, later SSL errors are only cancelled and no error page
        // is shown.
        if(!Online.pageHasFinished){
            String certInfo = Uri.encode(getCertInfoString(error.getCertificate()));
            String errorInfo = Uri.encode(getErrorMessage(error.getPrimaryError()));
            String encodedFailingUrl = Uri.encode(error.getUrl());
            String errType = "other";

            switch(error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    errType = UNTRUSTED;
                    break;
                case SslError.SSL_IDMISMATCH:
                    errType = NAME_DOES_NOT_MATCH;
                    break;
            }

            // The result looks like
            // CertificateErrorPage.html?cert=...&errorMessage=...&failingUrl=...&errorType=Err_Type_ServerCertificateNotTrust,
            // with each value passed through Uri.encode.
            plugin.webView.loadUrl(headPart + certInfo + errorMessage + errorInfo + failingUrl + encodedFailingUrl + errorType + errType);
        }

        // Runs whether or not the error page was loaded, so the failing resource is always
        // refused.
        handler.cancel();
    }

    private String getCertInfoString(SslCertificate certificate) {

        // Fields are separated by <br/> for display in the HTML page, and the dates are appended
        // in their toString form.
        StringBuilder sb = new StringBuilder();
        sb.append("Issued to: ")
          .append(getDnameInfoString(certificate.getIssuedTo()))
          .append("<br/>Issued by: ")
          .append(getDnameInfoString(certificate.getIssuedBy()))
          .append("<br/>Not valid before: ")
          .append(certificate.getValidNotBeforeDate())
          .append("<br/>Not valid after: ")
          .append(certificate.getValidNotAfterDate());

        return sb.toString();
    }

    /**
     * Returns the builder itself, which the caller appends directly.
     */
    private StringBuilder getDnameInfoString(SslCertificate.DName dname) {
        StringBuilder sb = new StringBuilder();
        sb.append("CN=\"")
          .append(dname.getCName())
          .append("\", DN=\"")
          .append(dname.getDName())
          .append("\", O=\"")
          .append(dname.getOName())
          .append("\", U=\"")
          .append(dname.getUName())
          .append("\"");

        return sb;
    }

    private String getErrorMessage(int errorCode) {

       // Codes not listed here, such as SslError.SSL_INVALID, get the generic message.
       switch(errorCode) {

            case SslError.SSL_DATE_INVALID:
                return "The date of the certificate is invalid.";
            case SslError.SSL_EXPIRED:
                return "The certificate has expired.";
            case SslError.SSL_IDMISMATCH:
                return "Hostname mismatch.";
            case SslError.SSL_NOTYETVALID:
                return "The certificate is not yet valid.";
            case SslError.SSL_UNTRUSTED:
                return "The certificate authority is not trusted.";
            default:
                return "Invalid for an unspecified reason.";
       }
    }
}
