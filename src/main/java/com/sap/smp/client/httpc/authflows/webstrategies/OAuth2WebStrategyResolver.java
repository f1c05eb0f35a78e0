/*
 * Chooses an OAuth2WebStrategy for an authorization request URL; WebStrategies treats null as no
 * match.
 */
package com.sap.smp.client.httpc.authflows.webstrategies;

public interface OAuth2WebStrategyResolver {

  OAuth2WebStrategy resolve(String authorizationRequestUrl);

}
