package com.sap.smp.client.httpc.authflows.oauth2;

import android.content.Context;

import com.sap.smp.client.httpc.HttpConversationManager;
import com.sap.smp.client.httpc.HttpMethod;
import com.sap.smp.client.httpc.IHttpConversation;
import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.httpc.events.ISendEvent;
import com.sap.smp.client.httpc.events.ITransmitEvent;
import com.sap.smp.client.httpc.listeners.IRequestListener;
import com.sap.smp.client.httpc.listeners.IResponseListener;
import com.sap.smp.client.httpc.utils.EmptyFlowListener;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * An OAuth2 flow that ends in a request to the token endpoint.
 */
abstract class BaseOAuth2FlowExecutor {

	final Context context;

	final OAuth2Config config;

	final ClientLogger logger;

	BaseOAuth2FlowExecutor(Context context, OAuth2Config config) {
		this.context = context;
		this.config = config;
		this.logger = Supportability.getInstance().getClientLogger(context, "com.sap.smp.authflows");
	}

	/**
	 * Runs the flow.
	 *
	 * @return a future for the acquired tokens; its value is null if the flow failed.
	 */
	abstract Future<OAuth2TokenWrapper> executeFlow();

	/**
	 * Posts a token request with the given grant parameters and the client credentials, and sets the tokens of a
	 * 200 answer, or null, as the result of the future.
	 *
	 * @param tokenConfig the endpoint and client.
	 * @param grant the grant parameters.
	 * @param previousRefreshToken kept when the answer carries no new refresh token.
	 * @param future receives the result.
	 */
	void requestTokens(OAuth2AuthCodeGrantConfig tokenConfig, Map<String, String> grant,
			final String previousRefreshToken, final TokenWrapperFuture future) {
		// The copy leaves the caller's map unchanged; insertion order puts the grant fields before
		// the client fields.
		Map<String, String> form = new LinkedHashMap<String, String>(grant);
		form.put("client_id", tokenConfig.clientId);
		// A public client sends no secret.
		if (tokenConfig.clientSecret != null) {
			form.put("client_secret", tokenConfig.clientSecret);
		}
		try {
			// The body is encoded once up front, so the content length and the bytes written in
			// onRequestBodySending always match.
			final byte[] body = formEncode(form).getBytes("UTF-8");
			IHttpConversation conversation = new HttpConversationManager(context).create(new URL(tokenConfig.tokenUrl.toString()));
			conversation.addHeader("Content-Type", "application/x-www-form-urlencoded");
			conversation.addHeader("Accept", "application/json");
			conversation.setMethod(HttpMethod.POST);
			conversation.setContentLength(body.length);
			conversation.setRequestListener(new IRequestListener() {
				@Override
				public Object onRequestHeaderSending(ISendEvent event) {
					return null;
				}

				@Override
				public Object onRequestBodySending(ITransmitEvent event) throws IOException {
					event.getStream().write(body);
					return null;
				}
			});
			conversation.setResponseListener(new IResponseListener() {
				@Override
				public void onResponseReceived(IReceiveEvent event) throws IOException {
					// Without a reader from the event, the stream is read as UTF-8.
					InputStreamReader reader = event.getReader() != null ? event.getReader() : new InputStreamReader(event.getStream(), "UTF-8");
					String answer = IReceiveEvent.Util.getResponseBody(reader);
					// Any status other than 200 resolves the future with null after the body is
					// logged.
					if (event.getResponseStatusCode() != 200) {
						logger.logError("Token request failed with status " + event.getResponseStatusCode() + ": " + answer);
						future.setResult(null);
						return;
					}
					try {
						JSONObject json = new JSONObject(answer);
						// A missing refresh_token keeps the previous one; a missing access_token
						// throws JSONException and ends in null.
						String refreshToken = json.optString("refresh_token", null);
						future.setResult(new OAuth2TokenWrapper(json.getString("access_token"),
								refreshToken != null ? refreshToken : previousRefreshToken));
					} catch (JSONException e) {
						logger.logError("Token response cannot be read", e);
						future.setResult(null);
					}
				}
			});
			conversation.setFlowListener(new EmptyFlowListener() {
				@Override
				public void onCompletion() {
					// Every other ending than a token answer leaves the flow without tokens.
					if (!future.isDone()) {
						future.setResult(null);
					}
				}
			});
			conversation.start();
		} catch (IOException e) {
			logger.logError("Token request cannot be sent", e);
			future.setResult(null);
		}
	}

	/**
	 * Joins the URL-encoded UTF-8 pairs with '&', so {grant_type=refresh_token, scope=a b} gives
	 * "grant_type=refresh_token&scope=a+b". An empty map gives "".
	 */
	private static String formEncode(Map<String, String> form) throws UnsupportedEncodingException {
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> entry : form.entrySet()) {
			if (builder.length() > 0) {
				builder.append('&');
			}
			builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return builder.toString();
	}
}
