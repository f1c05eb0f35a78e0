/*
 * Attaches itself as both response and flow listener to a conversation, starts it, and lets a test
 * block until the flow reports completion. The callbacks store the status, body, error or filter
 * result in volatile fields, so the waiting thread sees them once the latch opens. The ending
 * field keeps "response" unless a restart limit, communication error or filter cancellation
 * overwrites it.
 */
package com.sap.smp.client.httpc;

import static org.junit.Assert.assertTrue;

import com.sap.smp.client.httpc.events.ICancellationEvent;
import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.httpc.listeners.IResponseListener;
import com.sap.smp.client.httpc.utils.EmptyFlowListener;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: records how a conversation ended; {@link #run} starts one and waits for its completion.
 */
public class ConversationRecorder extends EmptyFlowListener implements IResponseListener {

    private final CountDownLatch done = new CountDownLatch(1);
    public volatile int status = -1;
    public volatile String body;
    public volatile String ending = "response";
    public volatile Object result;
    public volatile IOException error;

    public static ConversationRecorder run(IHttpConversation conversation) throws InterruptedException {
        return start(conversation).await();
    }

    public static ConversationRecorder start(IHttpConversation conversation) {
        ConversationRecorder recorder = new ConversationRecorder();
        // Both listeners are attached before start, so no callback can arrive before they are in
        // place.
        conversation.setResponseListener(recorder).setFlowListener(recorder).start();
        return recorder;
    }

    public ConversationRecorder await() throws InterruptedException {
        // Fails the test if completion is not signalled within twenty seconds; callers read the
        // fields only after this returns.
        assertTrue("conversation did not complete", done.await(20, TimeUnit.SECONDS));
        return this;
    }

    @Override
    public void onResponseReceived(IReceiveEvent event) throws IOException {
        status = event.getResponseStatusCode();
        InputStreamReader reader = event.getReader();
        // When the event offers no reader, the raw stream is decoded as US-ASCII, so non-ASCII
        // bytes in such a body are not kept as sent.
        body = IReceiveEvent.Util.getResponseBody(reader != null ? reader : new InputStreamReader(event.getStream(), StandardCharsets.US_ASCII));
    }

    @Override
    public void onCompletion() {
        // Completion alone opens the latch and releases await; the other callbacks only record
        // what happened.
        done.countDown();
    }

    @Override
    public void onMaximumRestartsReached(ICancellationEvent e) {
        ending = "maximum restarts";
    }

    @Override
    public void onCommunicationError(IOException e) {
        ending = "communication error";
        error = e;
    }

    @Override
    public void onCancellationByRequestFilter(ICancellationEvent e) {
        ending = "request filter";
        result = e.getResult();
    }

    @Override
    public void onCancellationByResponseFilter(ICancellationEvent e) {
        ending = "response filter";
        result = e.getResult();
    }
}
