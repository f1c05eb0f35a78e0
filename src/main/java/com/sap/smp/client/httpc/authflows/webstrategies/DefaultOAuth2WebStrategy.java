package com.sap.smp.client.httpc.authflows.webstrategies;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sap.smp.client.httpc.authflows.oauth2.OAuth2AuthActivity;
import com.sap.smp.client.httpc.authflows.oauth2.OAuth2AuthCodeGrantConfig;

/**
 * A singleton that keeps only the last callback, so overlapping authorizations overwrite each
 * other's callback.
 */
public enum DefaultOAuth2WebStrategy implements OAuth2WebStrategy {

  inst;

  /**
   * Extra keys are these suffixes prefixed with the application package name.
   */
  public static final String EXTRA_AUTHORIZATION_REQUEST_URL = ".AuthorizationRequestUrl";
  public static final String EXTRA_REDIRECT_URI = ".RedirectUri";

  private OAuth2AuthorizationCompleteCallback callback;

  @Override
  public void startOAuth2Authorization(Context context,
                                       OAuth2AuthCodeGrantConfig config,
                                       final OAuth2AuthorizationCompleteCallback callback) {
    this.callback = callback;

    // simplify the redirect URL to its scheme and authority only
    Uri redirectUri = new Uri.Builder()
        .scheme(config.redirectUri.getScheme())
        .authority(config.redirectUri.getAuthority())
        .build();

    // now we actually start the user agent with the authorization request URL
    Intent intent = new Intent(context, OAuth2AuthActivity.class);
    intent.putExtra(
        context.getPackageName() + EXTRA_REDIRECT_URI,
        redirectUri.toString());
    intent.putExtra(
        context.getPackageName() + EXTRA_AUTHORIZATION_REQUEST_URL,
        config.authorizationRequestUrl(null).toString());
    // Needed because the context may not be an activity.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  /**
   * Forwards the full redirect URL to the callback given at the start of the authorization.
   *
   * @param fullRedirectUrl the full URL to which the user was redirected.
   */
  public void completeOAuth2Authorization(String fullRedirectUrl) {
    // Throws if no authorization was started, since the callback is then null.
    this.callback.onComplete(fullRedirectUrl);
  }

}
