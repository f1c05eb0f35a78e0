/*
 * Starts a one-time-password login by launching OTPAuthActivity in a new task, carrying the finish
 * endpoint, its parameter and the original-URL redirect as intent extras. The enum singleton keeps
 * the caller's callback so that completeOTPAuthentication can report the outcome later, so a start
 * must come before each complete.
 */
package com.sap.smp.client.httpc.authflows.webstrategies;

import android.content.Context;
import android.content.Intent;

import com.sap.smp.client.httpc.authflows.OTPAuthActivity;
import com.sap.smp.client.httpc.authflows.OTPResponseFilter;

public enum  DefaultOTPWebStrategy implements OTPWebStrategy {

  inst;

  public static final String EXTRA_FINISH_ENDPOINT = ".FinishEndpoint";
  public static final String EXTRA_FINISH_ENDPOINT_PARAM = ".FinishEndpointParam";
  public static final String EXTRA_REDIRECT_TO_ORIGINAL_URL_PARAM = ".RedirectToOriginalURL";

  /**
   * Each start overwrites this field, so a second start before completion replaces the first
   * caller's callback.
   */
  private OTPAuthenticationCompleteCallback callback;

  @Override
  public void startOTPAuthentication(Context context,
                                     String finishEndpoint,
                                     String finishEndpointParam,
                                     String redirectToOriginalUrl,
                                     OTPAuthenticationCompleteCallback callback) {
    this.callback = callback;

    Intent intent = new Intent(context, OTPAuthActivity.class);
    // Each key is the package name, a dot, the fully qualified name of OTPResponseFilter, then the
    // suffix constant; the reading side must build the same prefix.
    String prefix = context.getPackageName() + '.' + OTPResponseFilter.class.getName();
    intent.putExtra(prefix + EXTRA_FINISH_ENDPOINT, finishEndpoint);
    intent.putExtra(prefix + EXTRA_FINISH_ENDPOINT_PARAM, finishEndpointParam);
    intent.putExtra(prefix + EXTRA_REDIRECT_TO_ORIGINAL_URL_PARAM, redirectToOriginalUrl);
    // NEW_TASK lets startActivity work when the context is not an activity.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  /**
   * Forwards the result of the authentication step to the
   * {@link OTPAuthenticationCompleteCallback}.
   *
   * @param success indicates whether the authentication was successful.
   */
  public void completeOTPAuthentication(boolean success) {
    this.callback.onComplete(success);
  }

}
