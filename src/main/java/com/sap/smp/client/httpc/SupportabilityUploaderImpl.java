/*
 * Adapts an IHttpConversation to the supportability Uploader contract. send copies the caller's
 * headers onto the conversation, registers one CommunicationListener as request, response and flow
 * listener, sets POST and starts the conversation. The listener streams the payload into the
 * request body when asked, then reports the outcome to the UploaderListener through onFinished:
 * the status code when a response arrives, or a hint string for each cancellation or error path. A
 * flag records whether a report was made, so onCompletion reports an unknown state only when no
 * earlier callback did.
 */
package com.sap.smp.client.httpc;

import android.content.Context;

import com.sap.smp.client.httpc.events.ICancellationEvent;
import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.httpc.events.ISendEvent;
import com.sap.smp.client.httpc.events.ITransmitEvent;
import com.sap.smp.client.httpc.listeners.IConversationFlowListener;
import com.sap.smp.client.httpc.listeners.IRequestListener;
import com.sap.smp.client.httpc.listeners.IResponseListener;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;
import com.sap.smp.client.supportability.UploadResult;
import com.sap.smp.client.supportability.Uploader;
import com.sap.smp.client.supportability.UploaderListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * The SupportabilityUploaderImpl class provides a concrete implementation of {@link Uploader} suitable for use by the <code>Supportability</code> component.
 */
public class SupportabilityUploaderImpl implements Uploader {

	/**
	 * Each HINT_ string is passed, with a null status code, as the UploadResult hint for one
	 * non-response outcome, so the caller can tell which path ended the upload.
	 */
	public static final String HINT_CANCELLATION_BY_REQUEST_FILTER = "Cancellation by Request Filter.";
	public static final String HINT_CANCELLATION_BY_REQUEST_LISTENER = "Cancellation by Request Listener.";
	public static final String HINT_CANCELLATION_BY_RESPONSE_FILTER = "Cancellation by Response Filter.";
	public static final String HINT_EXTERNAL_CANCELLATION = "External cancellation.";
	public static final String HINT_MAXIMUM_RESTARTS_REACHED = "Maximum restarts reached.";
	public static final String HINT_COMMUNICATION_ERROR = "Communication error.";
	public static final String HINT_UNKNOWN_STATE = "Invocation on completion (unknown state, possibly error)";

	private final IHttpConversation conversation;

	private final ClientLogger logger;

	/**
	 * Creates a SupportabilityUploaderImpl.
	 * @param conversation The <code>IHttpConversation</code> for implementing the upload handler.
	 * @param context An instance of the <code>Context</code> class to provide the application context to be used for logging.
	 */
	public SupportabilityUploaderImpl(final IHttpConversation conversation, final Context context) {
		this.conversation = conversation;
		this.logger = Supportability.getInstance().getClientLogger(context, "com.sap.smp.http");
	}

	@Override
	public void send(
			final Map<String, String> headers, final PayloadProvider payloadProvider,
			final UploaderListener uploadListener) {

		// A null map adds no headers; each entry is handed to the conversation as it is.
		if (null != headers) {
			for (final Map.Entry<String, String> header : headers.entrySet()) {
				this.conversation.addHeader(header.getKey(), header.getValue());
			}
		}

		// A new listener per send gives each upload its own listenerInvoked flag and payload
		// stream, and registering the same object in all three roles lets the flow callbacks see
		// whether a response was already reported.
		final CommunicationListener communicationListener = new CommunicationListener(payloadProvider, uploadListener,
				this.logger);
		this.conversation.setRequestListener(communicationListener);
		this.conversation.setResponseListener(communicationListener);
		this.conversation.setFlowListener(communicationListener);
		this.conversation.setMethod(HttpMethod.POST);
		// Listeners and method are set before start so the conversation has them when it begins.
		this.conversation.start();
	}

	/**
	 * Result handed to onFinished: either a status code with a null hint, or a null code with one
	 * of the HINT_ constants.
	 */
	private static class UploadResultImpl implements UploadResult {

		private Integer responseCode;

		private String hint;

		public UploadResultImpl(final Integer responseCode, final String hint) {
			this.responseCode = responseCode;
			this.hint = hint;
		}

		public Integer getResponseStatusCode() {
			return this.responseCode;
		}

		public String getHint() {
			return this.hint;
		}
	}

	private static class CommunicationListener implements IRequestListener, IResponseListener,
			IConversationFlowListener {

		private static final int DEFAULT_BUFFER_SIZE = 1024;

		private final PayloadProvider payloadProvider;

		private final UploaderListener listener;

		/**
		 * Set only while the body is being written; onRequestBodySending clears it in its finally,
		 * so onCompletion closes it only if it is still held.
		 */
		private InputStream payloadStream;

		private final ClientLogger logger;

		/**
		 * Set after every onFinished call except the one in onCompletion, which checks it to avoid
		 * reporting a second result.
		 */
		private boolean listenerInvoked;

		public CommunicationListener(final PayloadProvider payloadProvider, final UploaderListener listener,
				final ClientLogger logger) {
			this.payloadProvider = payloadProvider;
			this.listener = listener;
			this.logger = logger;
		}

		public Object onRequestHeaderSending(final ISendEvent sendEvent) {
			return null;
		}

		/**
		 * Asks the provider for a new stream on each call and copies it to the request stream in
		 * 1024-byte chunks until read returns -1; the finally closes and clears the stream even
		 * when read or write throws, and that IOException then propagates to the conversation.
		 */
		public Object onRequestBodySending(final ITransmitEvent transmitEvent) throws IOException {

			this.payloadStream = this.payloadProvider.providePayload();

			try {
				final OutputStream outStream = transmitEvent.getStream();
				int len = 0;
				byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
				while (true) {
					len = this.payloadStream.read(buffer);
					if (-1 == len)
						break;
					outStream.write(buffer, 0, len);
				}
			} finally {
				this.payloadStream.close();
				// If close itself throws, this line is skipped, the field stays set and
				// onCompletion tries to close the stream again.
				this.payloadStream = null;
			}
			return null;
		}

		public void onResponseReceived(final IReceiveEvent receiveEvent) throws IOException {
			int responseCode = receiveEvent.getResponseStatusCode();
			// Every received status, such as 200, 401 or 500, is reported with false; only the
			// cancellation, error and unknown-state paths pass true.
			this.listener.onFinished(false, new UploadResultImpl(responseCode, null));
			this.listenerInvoked = true;
		}

		public void onCancellationByRequestFilter(final ICancellationEvent cancellationEvent) {
			this.listener.onFinished(true, new UploadResultImpl(null, HINT_CANCELLATION_BY_REQUEST_FILTER));
			this.listenerInvoked = true;
		}

		public void onCancellationByRequestListener(final ICancellationEvent cancellationEvent) {
			this.listener.onFinished(true, new UploadResultImpl(null, HINT_CANCELLATION_BY_REQUEST_LISTENER));
			this.listenerInvoked = true;
		}

		public void onCancellationByResponseFilter(final ICancellationEvent cancellationEvent) {
			this.listener.onFinished(true, new UploadResultImpl(null, HINT_CANCELLATION_BY_RESPONSE_FILTER));
			this.listenerInvoked = true;
		}

		public void onExternalCancellation(final ICancellationEvent cancellationEvent) {
			this.listener.onFinished(true, new UploadResultImpl(null, HINT_EXTERNAL_CANCELLATION));
			this.listenerInvoked = true;
		}

		public void onMaximumRestartsReached(final ICancellationEvent cancellationEvent) {
			this.listener.onFinished(true, new UploadResultImpl(null, HINT_MAXIMUM_RESTARTS_REACHED));
			this.listenerInvoked = true;
		}

		/**
		 * Only this path logs the cause; the uploader listener receives just the hint, not the
		 * exception.
		 */
		public void onCommunicationError(final IOException failure) {
			this.logger.logError("Communication error during upload", failure);
			this.listener.onFinished(true, new UploadResultImpl(null, HINT_COMMUNICATION_ERROR));
			this.listenerInvoked = true;
		}

		/**
		 * Reports an unknown-state result with true when no earlier callback has reported, then
		 * closes a payload stream still held from an interrupted body write, logging a close
		 * failure instead of throwing it.
		 */
		public void onCompletion() {
			if (!this.listenerInvoked) {
				this.listener.onFinished(true, new UploadResultImpl(null, HINT_UNKNOWN_STATE));
			}
			try {
				if (null != this.payloadStream) {
					this.payloadStream.close();
				}
			} catch (IOException e) {
				this.logger
						.logWarning("Failed closing payload input-stream in uploader on completion.", e);
			}
		}
	}

}
