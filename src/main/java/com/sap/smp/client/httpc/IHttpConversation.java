package com.sap.smp.client.httpc;

import com.sap.smp.client.httpc.listeners.IConversationFlowListener;
import com.sap.smp.client.httpc.listeners.IRequestListener;
import com.sap.smp.client.httpc.listeners.IResponseListener;

/**
 * A conversation is built with chained setters and then start(); once started, every setter throws
 * IllegalStateException.
 */
public interface IHttpConversation {

	/**
	 * Sets the name of this conversation.
	 *
	 * @param name The name of this conversation
	 * @return This object for method chaining purposes
	 * @throws IllegalStateException If {@link #start()} method has already been called
	 */
    IHttpConversation setName(String name);

    /**
     * Gets the name of this conversation.
     * @return The name of this conversation
     * @see #setName(String) for more information
     */
    String getName();

    /**
	 * Adds a single request header. Content-type header is set by
	 * default to <code>text/plain</code> if this call will produce a body
	 * in the request. Notice that this call
	 * <em>doesn't</em> encode the header key and value.
	 *
	 * @param key
	 *            Name of the header
	 * @param value
	 *            Value of the header
	 */
	IHttpConversation addHeader(String key, String value);

	/**
	 * Adds a request parameter. All parameters will be sent as query parameters
	 * of the specified URL. Both key and value will be encoded in UTF-8.
	 *
	 * @param key
	 *            Name of the query parameter
	 * @param value
	 *            Value of the query parameter
	 */
	IHttpConversation addParameter(String key, String value);

	/**
	 * The HTTP method to use for all calls in this definition. All the calls
	 * will be performed using the specified request URI. By default the method
	 * will be <code>GET</code>.
	 *
	 * @param method
	 */
	IHttpConversation setMethod(HttpMethod method);

	/**
	 * Informs the stack that the content to be sent in the request will be of a
	 * fixed length. Calling this method disables chunked streaming.
	 *
	 * @param length
	 */
	IHttpConversation setContentLength(int length);

	/**
	 * Sets the chunk size to be used when streaming content to the server.
	 *
	 * @param chunkSize
	 */
	IHttpConversation setChunkSize(int chunkSize);

	/**
	 * Sets the maximum number of restarts of this conversation.
	 *
	 * @param maximumRestarts
	 */
	IHttpConversation setMaximumRestarts(int maximumRestarts);

	/**
	 * Connect timeout in milliseconds for the outgoing calls.
	 *
	 * @param timeoutInMillis
	 *            Number of milliseconds before timeout. A negative value means
	 *            no timeout is set.
	 */
	IHttpConversation setTimeout(int timeoutInMillis);

	/**
	 * Specifies a text based response detector for this conversation.
	 *
	 * @param detector
	 *            Response detector to be used to identify text based responses
	 */
	IHttpConversation setTextBasedResponseDetector(ITextBasedResponseDetector detector);

	/**
	 * Returns currently set text based response detector.
	 *
	 * @return The current text-based response detector
	 */
	ITextBasedResponseDetector getTextBasedResponseDetector();

	/**
	 * Specifies a conversation flow listener
	 *
	 * @param flowListener
	 *            The conversation flow listener
	 */
	IHttpConversation setFlowListener(IConversationFlowListener flowListener);

	/**
	 * Specifies a request stage listener for this conversation.
	 *
	 * @param requestListener The request listener
	 * @return This object for method chaining purposes
	 * @throws IllegalStateException If {@link #start()} method has already been called
	 */
	IHttpConversation setRequestListener(IRequestListener requestListener);

	/**
	 * Specifies a response stage listener for this conversaton.
	 *
	 * @param responseListener The response listener
	 * @return This object for method chaining purposes
	 * @throws IllegalStateException If {@link #start()} method has already been called
	 */
	IHttpConversation setResponseListener(IResponseListener responseListener);

	/**
	 * Starts this conversation. Has to be last method to be called in the
	 * method chaining pattern. Calling it again after the conversation has
	 * been started has no effect.
	 */
	void start();

	/**
	 * Cancels out this conversation. Please notice that there's <em>no</em>
	 * certainty of whether a call will or will not be performed.
	 *
	 * @throws IllegalStateException If the conversation has not been started yet
	 */
	void cancel();

	/**
	 * Tells whether this conversation has been cancelled or not.
	 *
	 * @return <code>true</code> if this instance has been cancelled
	 */
	boolean isCancelled();
}
