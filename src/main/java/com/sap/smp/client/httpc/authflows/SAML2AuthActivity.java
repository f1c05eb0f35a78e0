package com.sap.smp.client.httpc.authflows;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.ClientCertRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sap.smp.client.httpc.authflows.webstrategies.DefaultSAML2WebStrategy;
import com.sap.smp.client.httpc.authflows.webstrategies.WebCertificateRequestHandlerHolder;

/**
 * Runs a SAML2 login in a web view: it loads the finish endpoint with its parameter, which the identity provider
 * login leads back to, and reports success to {@link DefaultSAML2WebStrategy} once that page is reached; leaving
 * the activity before reports failure.
 */
public class SAML2AuthActivity extends Activity {

	private boolean completed;

	private WebCertificateRequestHandler certificateRequestHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String prefix = getPackageName();
		// Extras are keyed by the package name followed by the strategy's constant, so the sender
		// must use the same prefix.
		final String finishEndpoint = intent.getStringExtra(prefix + DefaultSAML2WebStrategy.EXTRA_FINISH_ENDPOINT);
		final String finishEndpointParam = intent.getStringExtra(prefix + DefaultSAML2WebStrategy.EXTRA_FINISH_ENDPOINT_PARAM);
		String handlerIdKey = prefix + DefaultSAML2WebStrategy.EXTRA_WEB_CERT_REQ_HANDLER_ID;
		if (intent.hasExtra(handlerIdKey)) {
			// The holder hands a handler out once, so it is kept here.
			certificateRequestHandler = WebCertificateRequestHandlerHolder.inst.pullHandler(intent.getIntExtra(handlerIdKey, 0));
		}
		// Both sides go through makePortInvariantUrl so that the finish URL and each loaded URL
		// are compared in the same form.
		final String finishPrefix = AuthFlowsUtils.makePortInvariantUrl(finishEndpoint);

		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Called for the page a load ends on, after the redirects of the login.
				if (AuthFlowsUtils.makePortInvariantUrl(url).startsWith(finishPrefix) && url.contains(finishEndpointParam)) {
					complete(true);
				}
			}

			@Override
			public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
				if (certificateRequestHandler != null) {
					certificateRequestHandler.onClientCertificateRequested(SAML2AuthActivity.this, request);
				} else {
					// Without a handler, the default WebViewClient behaviour answers the
					// certificate request.
					super.onReceivedClientCertRequest(view, request);
				}
			}
		});
		setContentView(webView);
		// The parameter joins an existing query with '&' and otherwise starts one with '?': "/p"
		// gives "/p?a=b", and "/p?x=1" gives "/p?x=1&a=b".
		webView.loadUrl(finishEndpoint + (finishEndpoint.indexOf('?') < 0 ? '?' : '&') + finishEndpointParam);
	}

	@Override
	protected void onDestroy() {
		// Only a real exit counts as failure, not a recreation; after a success, completed already
		// blocks a second report.
		if (isFinishing()) {
			complete(false);
		}
		super.onDestroy();
	}

	/**
	 * Reports once, because both the page listener and onDestroy can get here.
	 */
	private void complete(boolean success) {
		if (!completed) {
			completed = true;
			DefaultSAML2WebStrategy.inst.completeSaml2Authentication(success);
			finish();
		}
	}
}
