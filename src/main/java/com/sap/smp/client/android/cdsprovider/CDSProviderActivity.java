package com.sap.smp.client.android.cdsprovider;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

/**
 * Runs the OAuth2 authorization of {@link CDSProvider} in a web view: it loads the authorization endpoint with
 * response type code, the client id and the redirect URI, and once the user is sent to the redirect URI with a
 * code, hands the code to {@link CDSProvider#downloadCertificate} and closes. Errors of the download are shown as a
 * toast.
 */
public class CDSProviderActivity extends Activity {

	private String redirectUri;

	private boolean completed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		redirectUri = getIntent().getStringExtra(CDSProvider.ANDROID_CDS_OAUTH2_REDIRECT_URI);
		String authorizationUrl = Uri.parse(getIntent().getStringExtra(CDSProvider.ANDROID_CDS_OAUTH2_AUTH_ENDPOINT)).buildUpon()
				.appendQueryParameter("response_type", "code")
				.appendQueryParameter(CDSProvider.ANDROID_CDS_OAUTH2_CLIENT_ID, getIntent().getStringExtra(CDSProvider.ANDROID_CDS_OAUTH2_CLIENT_ID))
				.appendQueryParameter(CDSProvider.ANDROID_CDS_OAUTH2_REDIRECT_URI, redirectUri).build().toString();

		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps the web view from loading the redirect URI itself.
				return isRedirect(url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Also checked here because shouldOverrideUrlLoading is not called for URLs given
				// to loadUrl.
				isRedirect(url);
			}
		});
		setContentView(webView);
		webView.loadUrl(authorizationUrl);
	}

	/**
	 * Hands the code on if the URL is the redirect URI with a code; closes on the redirect URI without one.
	 */
	private boolean isRedirect(String url) {
		// A prefix match, so the redirect URI followed by its query parameters counts.
		boolean redirect = url.startsWith(redirectUri);
		// Both callbacks can see the same redirect; completed lets only the first one download.
		if (redirect && !completed) {
			completed = true;
			String code = Uri.parse(url).getQueryParameter("code");
			if (code != null) {
				CDSProvider.downloadCertificate(code, new CDSProvider.OnErrorListener() {
					@Override
					public void onError(String errorMessage) {
						showError(errorMessage);
					}

					@Override
					public void onError(Throwable throwable) {
						showError(throwable.getMessage());
					}
				});
			}
			// Closes even without a code; then nothing is downloaded and no error is shown.
			finish();
		}
		return redirect;
	}

	private void showError(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The application context is used because the activity may already be finished
				// when an error arrives.
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
			}
		});
	}
}
