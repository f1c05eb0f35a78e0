package com.sap.smp.client.httpc.authflows.webstrategies;

/**
 * Returns null when this resolver has no strategy for the finish endpoint, so the next resolver is tried.
 */
public interface OTPWebStrategyResolver {

  /**
   * Only picks a strategy; the login itself runs in startOTPAuthentication.
   */
  OTPWebStrategy resolve(String finishEndpoint, String finishEndpointParam, String redirectToOriginalUrlParam);

}
