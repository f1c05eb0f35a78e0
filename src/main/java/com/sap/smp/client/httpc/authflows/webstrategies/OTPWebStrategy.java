package com.sap.smp.client.httpc.authflows.webstrategies;

import android.content.Context;

/**
 * Strategy for running the user-facing part of a one-time password authentication; the implementation must call
 * the callback when done.
 */
public interface OTPWebStrategy {

  /**
   * @param context the application context, used to start activities.
   * @param finishEndpoint the URL of the challenged request, where the login takes place.
   * @param finishEndpointParam the query parameter that marks the end of the login.
   * @param redirectToOriginalUrl the query parameter added to the login URL.
   * @param callback to be called when the authentication step is complete.
   */
  void startOTPAuthentication(Context context,
                              String finishEndpoint,
                              String finishEndpointParam,
                              String redirectToOriginalUrl,
                              OTPAuthenticationCompleteCallback callback);

}
