package com.sap.smp.client.httpc.authflows.webstrategies;

import android.content.Context;

import com.sap.smp.client.httpc.authflows.WebCertificateRequestHandler;

/**
 * Strategy for running the user-facing part of a SAML2 authentication; the implementation must
 * call the callback when done.
 */
public interface SAML2WebStrategy {

  /**
   * @param context currently executing context of the invocation, e.g. the activity where the call was made in.
   * @param finishEndpoint the URL of the endpoint at which the authentication process finishes.
   * @param finishEndpointParam the param of the {@code finishEndpoint}.
   * @param certificateRequestHandler optional handler for certificate requests of the web content, may be null.
   * @param callback denotes the callback that needs to be called by the actual implementation of
   *                 the {@link SAML2WebStrategy} interface, when the authentication step is complete.
   */
  void startSaml2Authentication(Context context,
                                String finishEndpoint,
                                String finishEndpointParam,
                                WebCertificateRequestHandler certificateRequestHandler,
                                SAML2AuthenticationCompleteCallback callback);

}
