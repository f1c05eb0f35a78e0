package com.sap.smp.client.httpc.authflows.webstrategies;

/**
 * Callback that receives the result of a SAML2 authentication step.
 */
public interface SAML2AuthenticationCompleteCallback {

  /**
   * Called once when the authentication step is over.
   */
  void onComplete(boolean success);

}
