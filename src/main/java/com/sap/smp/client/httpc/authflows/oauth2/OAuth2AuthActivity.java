package com.sap.smp.client.httpc.authflows.oauth2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sap.smp.client.httpc.authflows.AuthFlowsUtils;
import com.sap.smp.client.httpc.authflows.webstrategies.DefaultOAuth2WebStrategy;

/**
 * Runs an OAuth2 authorization in a web view: it loads the authorization request and hands the redirect to the
 * redirect URI, which carries the code or an error, to {@link DefaultOAuth2WebStrategy}; leaving the activity
 * before hands on null.
 */
public class OAuth2AuthActivity extends Activity {

	/**
	 * Ensures the strategy hears one result, from either the redirect or onDestroy.
	 */
	private boolean completed;

	private String redirectOrigin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String prefix = getPackageName();
		String authorizationRequestUrl = getIntent().getStringExtra(prefix + DefaultOAuth2WebStrategy.EXTRA_AUTHORIZATION_REQUEST_URL);
		redirectOrigin = origin(Uri.parse(getIntent().getStringExtra(prefix + DefaultOAuth2WebStrategy.EXTRA_REDIRECT_URI)));

		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps the web view from loading the redirect; all other URLs load
				// normally.
				return isRedirect(url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Also checked here because shouldOverrideUrlLoading is not called for loads
				// started by loadUrl.
				isRedirect(url);
			}
		});
		setContentView(webView);
		webView.loadUrl(authorizationRequestUrl);
	}

	/**
	 * Completes the authorization if the URL is the redirect: the origin of the redirect URI with a code or an error.
	 * The redirect URI may share the origin of the authorization server, whose pages carry neither.
	 */
	private boolean isRedirect(String url) {
		Uri uri = Uri.parse(url);
		// getQueryParameter throws on opaque URIs, so non-hierarchical URLs are ruled out first.
		boolean redirect = uri.isHierarchical() && origin(uri).equals(redirectOrigin)
				&& (uri.getQueryParameter("code") != null || uri.getQueryParameter("error") != null);
		if (redirect) {
			complete(url);
		}
		return redirect;
	}

	/**
	 * Scheme and decoded authority: the redirect URI extra is built with an encoded authority.
	 */
	private static String origin(Uri uri) {
		return AuthFlowsUtils.makePortInvariantUrl(uri.getScheme() + "://" + uri.getAuthority());
	}

	@Override
	protected void onDestroy() {
		// Only a real exit counts as cancellation, not a recreation.
		if (isFinishing()) {
			complete(null);
		}
		super.onDestroy();
	}

	private void complete(String fullRedirectUrl) {
		if (!completed) {
			completed = true;
			DefaultOAuth2WebStrategy.inst.completeOAuth2Authorization(fullRedirectUrl);
			finish();
		}
	}
}
