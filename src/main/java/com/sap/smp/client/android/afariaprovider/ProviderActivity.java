/*
 * Shows a full-screen form for a user name and password, runs the certificate download on an
 * AsyncTask while an indeterminate progress dialog is shown, and closes itself when no error was
 * reported. The error listener writes errorMessage from the background thread, and onPostExecute
 * reads it afterwards on the UI thread, shows it and resets it so a retry starts clean. Back
 * navigation is ignored.
 */
package com.sap.smp.client.android.afariaprovider;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sap.smp.client.android.afariaprovider.ResourceIdResolver.ResourceGroupEnum;

/**
 * ProviderActivity represents appearance of provider
 */
public class ProviderActivity extends Activity {

	private EditText unField;

	private EditText pwdField;

	private TextView errorTextView;

	private ProgressDialog progress;

	/**
	 * Null means the last download reported no error. Any text means the form stays open and shows
	 * it.
	 */
	private String errorMessage = null;

	/**
	 * Error listener for processing of it within AsyncTask
	 */
	public class CertProviderCompletionListener
			extends AfariaCertificateProvider.OnErrorListener {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onError(Throwable err) {
			// The throwable's details are not shown. Every failure displays the same localized
			// "error_message" string.
			errorMessage = getResources().getString(
							ResourceIdResolver
											.getResourceId(
															getApplicationContext(),
															ResourceGroupEnum.string,
															"error_message"));
		}
	}

	/**
	 * Standard Activity creation routine
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Layout, strings and view ids are all looked up by name through ResourceIdResolver rather
		// than through compile-time R constants.
		setContentView(ResourceIdResolver.getResourceId(this,
														ResourceGroupEnum.layout,
														"cert_provider"));
		final String progressMessage = 
                         getString(ResourceIdResolver.getResourceId(this,
                                                                    ResourceGroupEnum.string,
                                                                    "progress_message"));
		progress = new ProgressDialog(this, 0);
		progress.setMessage(progressMessage);
		progress.setIndeterminate(true);
		final int userInput = ResourceIdResolver.getResourceId(this,
				ResourceGroupEnum.id, "afariauser_input");
		final int pwd = ResourceIdResolver.getResourceId(this,
				ResourceGroupEnum.id, "afariapassword_input");

		final int cpe = ResourceIdResolver.getResourceId(this,
				ResourceGroupEnum.id, "cert_provider_error");

		unField = (EditText) findViewById(userInput);
		pwdField = (EditText) findViewById(pwd);
		errorTextView = (TextView) findViewById(cpe);

		final Button getCertBtn = (Button) findViewById(ResourceIdResolver
				.getResourceId(this, ResourceGroupEnum.id,
						"cert_provider_get"));

		getCertBtn.setOnClickListener(new View.OnClickListener() {

			/**
			 * Click processor
			 * @param view Button
			 */
			@Override
			public void onClick(final View view) {
				// Field values are read on the UI thread before the task starts, because
				// doInBackground must not touch views.
				final String aUser = unField.getText().toString();
				final String aPwd = pwdField.getText().toString();
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						progress.show();
					}

					@Override
					protected Void doInBackground(Void... params) {
						// Runs the blocking key generation and certificate request off the UI
						// thread. Any error is reported through the listener before this returns.
						AfariaCertificateProvider.downloadAfariaCertificate(
								aUser, aPwd,
								new CertProviderCompletionListener());
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						progress.dismiss();
						// When an error was reported, the form stays open with the message shown.
						// Otherwise the activity finishes and hands control back to the app.
						if (errorMessage != null) {
							errorTextView.setVisibility(View.VISIBLE);
							errorTextView.setText(errorMessage);
							errorMessage = null;
						}
						else {
							finish();
						}
					}
				}.execute();
			}
		});

	}

    /**
     * Back navigation is ignored
     */
    @Override
    public void onBackPressed() {
    }

}
