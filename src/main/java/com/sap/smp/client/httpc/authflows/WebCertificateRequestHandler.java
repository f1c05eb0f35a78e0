package com.sap.smp.client.httpc.authflows;

import android.app.Activity;
import android.webkit.ClientCertRequest;

/**
 * An interface for handling certificate requests in WebViews. Clients
 * are supposed to implement the certificate chooser logic for serving
 * client certificates upon server requests.
 */
public interface WebCertificateRequestHandler {

    /**
     * Callback for triggering the execution of the provided {@link WebCertificateRequestHandler}
     * instance.
     * @param activity The current {@link Activity}.
     * @param request The {@link ClientCertRequest} being served.
     */
    public void onClientCertificateRequested (final Activity activity, ClientCertRequest request);

}
