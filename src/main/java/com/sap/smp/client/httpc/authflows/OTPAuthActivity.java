package com.sap.smp.client.httpc.authflows;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sap.smp.client.httpc.authflows.webstrategies.DefaultOTPWebStrategy;

/**
 * Runs a one-time password login in a web view: it loads the challenged URL with the redirect parameter and reports
 * success to {@link DefaultOTPWebStrategy} once a page with the finish parameter is reached; leaving the activity
 * before reports failure.
 */
public class OTPAuthActivity extends Activity {

	private boolean completed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Extras are keyed by package name, '.', the filter class name and the extra name; the
		// sender must build the same keys.
		String prefix = getPackageName() + '.' + OTPResponseFilter.class.getName();
		String finishEndpoint = intent.getStringExtra(prefix + DefaultOTPWebStrategy.EXTRA_FINISH_ENDPOINT);
		final String finishEndpointParam = intent.getStringExtra(prefix + DefaultOTPWebStrategy.EXTRA_FINISH_ENDPOINT_PARAM);
		String redirectParam = intent.getStringExtra(prefix + DefaultOTPWebStrategy.EXTRA_REDIRECT_TO_ORIGINAL_URL_PARAM);

		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (url.contains(finishEndpointParam)) {
					complete(true);
				}
			}
		});
		setContentView(webView);
		// '?' starts the query unless one exists: "/login" with "a=1" gives "/login?a=1",
		// "/login?b=2" gives "/login?b=2&a=1".
		webView.loadUrl(finishEndpoint + (finishEndpoint.indexOf('?') < 0 ? '?' : '&') + redirectParam);
	}

	@Override
	protected void onDestroy() {
		// Only a finishing activity reports failure, so a rebuild on configuration change does
		// not.
		if (isFinishing()) {
			complete(false);
		}
		super.onDestroy();
	}

	private void complete(boolean success) {
		// Only the first outcome counts; the finish() below leads to onDestroy, whose
		// complete(false) then does nothing.
		if (!completed) {
			completed = true;
			DefaultOTPWebStrategy.inst.completeOTPAuthentication(success);
			finish();
		}
	}
}
