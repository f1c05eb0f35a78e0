package com.sap.smp.client.httpc.authflows.webstrategies;

/**
 * Callback that receives the result of a one-time password authentication step.
 */
public interface OTPAuthenticationCompleteCallback {

  /**
   * Called once when the authentication step is over.
   */
  void onComplete(boolean success);

}
