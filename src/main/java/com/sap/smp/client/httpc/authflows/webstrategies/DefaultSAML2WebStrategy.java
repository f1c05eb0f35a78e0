/*
 * Starts a SAML2 login by launching SAML2AuthActivity in a new task, with the finish endpoint and
 * its parameter as extras keyed by package name plus suffix. When a certificate request handler is
 * given, it is parked in WebCertificateRequestHandlerHolder and only its integer ID is passed
 * along. completeSaml2Authentication then reports the outcome to the stored callback and pulls the
 * handler from the holder, so it must follow a start.
 */
package com.sap.smp.client.httpc.authflows.webstrategies;

import android.content.Context;
import android.content.Intent;

import com.sap.smp.client.httpc.authflows.SAML2AuthActivity;
import com.sap.smp.client.httpc.authflows.WebCertificateRequestHandler;

public enum DefaultSAML2WebStrategy implements SAML2WebStrategy {

  inst;

  public static final String EXTRA_FINISH_ENDPOINT = ".FinishEndpoint";
  public static final String EXTRA_FINISH_ENDPOINT_PARAM = ".FinishEndpointParam";
  public static final String EXTRA_WEB_CERT_REQ_HANDLER_ID = ".WebCertificateRequestHandlerId";

  private SAML2AuthenticationCompleteCallback callback;
  /**
   * Boxed so that null can mark that this singleton has stored no handler.
   */
  private Integer handlerId;

  @Override
  public void startSaml2Authentication(Context context,
                                       String finishEndpoint,
                                       String finishEndpointParam,
                                       WebCertificateRequestHandler certificateRequestHandler,
                                       SAML2AuthenticationCompleteCallback callback) {
    this.callback = callback;

    Intent intent = new Intent(context, SAML2AuthActivity.class);
    intent.putExtra(context.getPackageName() + EXTRA_FINISH_ENDPOINT, finishEndpoint);
    intent.putExtra(context.getPackageName() + EXTRA_FINISH_ENDPOINT_PARAM, finishEndpointParam);
    if (certificateRequestHandler != null) {
      // Only the ID travels in the intent; the handler itself stays in the process-wide holder
      // until completion pulls it.
      this.handlerId = WebCertificateRequestHandlerHolder.inst.storeHandler(certificateRequestHandler);
      intent.putExtra(context.getPackageName() + EXTRA_WEB_CERT_REQ_HANDLER_ID, this.handlerId);
    }
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  /**
   * Forwards the result of the authentication step to the
   * {@link SAML2AuthenticationCompleteCallback} and releases the stored
   * certificate request handler, if any.
   *
   * @param success indicates whether the authentication step was successful.
   */
  public void completeSaml2Authentication(boolean success) {
    this.callback.onComplete(success);
    // The callback runs first, then the holder entry is removed so the handler is not kept after
    // the flow ends.
    if (handlerId != null) {
      WebCertificateRequestHandlerHolder.inst.pullHandler(this.handlerId);
    }
  }

}
