package com.sap.smp.client.httpc.authflows.webstrategies;

import android.content.Context;

import com.sap.smp.client.httpc.authflows.oauth2.OAuth2AuthCodeGrantConfig;

/**
 * Strategy for running the user-facing part of an OAuth2 authorization.
 */
public interface OAuth2WebStrategy {

  /**
   * @param context  the current application context, which we can use in Intent usages, to start activities.
   * @param config   exposes the authorization code grant settings, required for building the authorization
   *                 request URL and the redirect URI.
   * @param callback to be called when the user returns from the web provider where the authorization request
   *                 was made, with the full redirect URI.
   */
  void startOAuth2Authorization(Context context,
                                OAuth2AuthCodeGrantConfig config,
                                OAuth2AuthorizationCompleteCallback callback);

}
