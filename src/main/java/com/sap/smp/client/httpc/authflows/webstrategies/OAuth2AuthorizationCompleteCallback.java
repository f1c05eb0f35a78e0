package com.sap.smp.client.httpc.authflows.webstrategies;

/**
 * Callback that receives the result of an OAuth2 authorization step.
 */
public interface OAuth2AuthorizationCompleteCallback {

  /**
   * Called with the full redirect URI once the authorization step is complete.
   */
  void onComplete(String fullRedirectUri);

}
