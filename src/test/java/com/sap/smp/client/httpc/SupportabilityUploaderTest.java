/*
 * Runs two end-to-end uploads through the HTTP conversation stack against a LoopbackServer under
 * Robolectric. The first writes an error entry to the log file, drains the file logger's thread,
 * and checks that uploadClientLogs posts the entry as multipart form data. The second traces a
 * conversation inside a transaction, restarts it once through a response filter, checks that both
 * sends carried the credentials and tracing headers unchanged, then uploads the trace and checks
 * that it masks the credentials. Each handler answers 201 only when its checks pass and 400
 * otherwise, so the Outcome text shows which side failed.
 */
package com.sap.smp.client.httpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.HandlerThread;

import com.sap.smp.client.supportability.ClientLogDestination;
import com.sap.smp.client.supportability.ClientLogManager;
import com.sap.smp.client.supportability.E2ETraceLevel;
import com.sap.smp.client.supportability.E2ETraceManager;
import com.sap.smp.client.supportability.E2ETraceTransaction;
import com.sap.smp.client.supportability.Supportability;
import com.sap.smp.client.supportability.UploadListener;
import com.sap.smp.client.supportability.UploadResult;
import com.sun.net.httpserver.HttpExchange;
import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.httpc.filters.IResponseFilter;
import com.sap.smp.client.httpc.filters.IResponseFilterChain;
import com.sun.net.httpserver.HttpHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SupportabilityUploaderTest {

    /**
     * Turns the two upload callbacks into one string behind a latch; a failure's text carries the
     * status code and hint, so a rejection by the server shows up as its 400 in the assertion.
     */
    private static final class Outcome implements UploadListener {
        private final CountDownLatch done = new CountDownLatch(1);
        /**
         * Volatile because the callbacks may run on another thread than the one calling await.
         */
        private volatile String outcome;

        @Override
        public void onUploadSuccess() {
            outcome = "success";
            done.countDown();
        }

        @Override
        public void onUploadFailure(UploadResult result) {
            outcome = "failure " + result.getResponseStatusCode() + " " + result.getHint();
            done.countDown();
        }

        String await() throws InterruptedException {
            // Fails the test when neither callback fires within twenty seconds.
            assertTrue(done.await(20, TimeUnit.SECONDS));
            return outcome;
        }
    }

    @Test
    public void clientLogsAreUploadedThroughAConversation() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ClientLogManager logManager = Supportability.getInstance().getClientLogManager(context);
        // Only the file destination is set, so the entry lands in the log file that the uploader
        // later sends.
        logManager.setLogDestination(EnumSet.of(ClientLogDestination.FILESYSTEM), "test.upload");
        Supportability.getInstance().getClientLogger(context, "test.upload").logError("upload me");
        // The file logger writes on its own handler thread; idling that thread's Robolectric
        // looper runs the pending write before the upload reads the file.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("SAP-FileLoggerHandler".equals(thread.getName())) {
                shadowOf(((HandlerThread) thread).getLooper()).idle();
            }
        }

        // A one-element array lets the anonymous handler on the server thread hand back what it
        // received; the text also serves as the assertion message.
        final String[] received = new String[1];
        try (LoopbackServer server = new LoopbackServer()) {
            server.handle("/clientlogs", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    String type = exchange.getRequestHeaders().getFirst("Content-Type");
                    received[0] = exchange.getRequestMethod() + " " + type + " " + LoopbackServer.body(exchange);
                    // Entries embed the logger id between # marks, so the posted body must hold
                    // both the id and the logged message.
                    boolean valid = "POST".equals(exchange.getRequestMethod()) && type.startsWith("multipart/form-data")
                            && received[0].contains("#test.upload#") && received[0].contains("upload me");
                    LoopbackServer.respond(exchange, valid ? 201 : 400, valid ? "stored" : "rejected");
                }
            });
            IHttpConversation conversation = new HttpConversationManager(context).create(server.url("/clientlogs"));
            Outcome outcome = new Outcome();
            logManager.uploadClientLogs(new SupportabilityUploaderImpl(conversation, context), outcome);
            // received[0] is the assertion message, so a failure prints what the server actually
            // got.
            assertEquals(received[0], "success", outcome.await());
        }
    }

    @Test
    public void theTraceOfAConversationIsSentWithPassportAndUploadedAsBtx() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        E2ETraceManager traceManager = Supportability.getInstance().getE2ETraceManager(context);
        // Tracing is raised to HIGH before the transaction and its step start; the btx checks
        // below expect request details in the recorded trace.
        traceManager.setE2ETraceLevel(E2ETraceLevel.HIGH);
        E2ETraceTransaction transaction = traceManager.startTransaction("Upload test");
        transaction.startStep();

        final List<String> sent = new ArrayList<String>();
        final String[] btx = new String[1];
        try (LoopbackServer server = new LoopbackServer()) {
            server.handle("/traced", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    // Records three space-separated fields per request: the Authorization value,
                    // whether the passport header starts with the expected prefix, and whether a
                    // correlation id was present.
                    sent.add(exchange.getRequestHeaders().getFirst("Authorization") + " "
                            + exchange.getRequestHeaders().getFirst("SAP-PASSPORT").startsWith("2A54482A") + " "
                            + (exchange.getRequestHeaders().getFirst("X-CorrelationID") != null));
                    LoopbackServer.respond(exchange, 200, "traced");
                }
            });
            server.handle("/btx", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    btx[0] = LoopbackServer.body(exchange);
                    // The trace upload must be multipart, name the transaction, contain the traced
                    // request line with this server's URL, and show the credential masked, with
                    // the original value appearing nowhere.
                    boolean valid = exchange.getRequestHeaders().getFirst("Content-Type").startsWith("multipart/form-data")
                            && btx[0].contains("<BusinessTransaction name=\"Upload test\"")
                            && btx[0].contains("GET " + server.url("/traced") + " HTTP/1.1")
                            && btx[0].contains("Authorization: Basic *******") && !btx[0].contains("dTpw");
                    LoopbackServer.respond(exchange, valid ? 201 : 400, valid ? "stored" : "rejected");
                }
            });
            // One restart sends the same headers again: the trace must not have masked them.
            HttpConversationManager manager = new HttpConversationManager(context).addFilter(new IResponseFilter() {
                @Override
                public Object filter(IReceiveEvent event, IResponseFilterChain chain) throws IOException {
                    // put returns the previous value, which is null only on the first response, so
                    // that response turns into RESTART_SIGNAL and the repeated one passes down the
                    // chain; the test relies on the conversation context keeping this map across
                    // the restart.
                    return event.getConversationContext().getStateMap("test", true).put("restarted", true) == null ? RESTART_SIGNAL : chain.filter();
                }

                @Override
                public Object getDescriptor() {
                    return "restart";
                }
            });
            ConversationRecorder traced = ConversationRecorder.run(manager.create(server.url("/traced")).addHeader("Authorization", "Basic dTpw"));
            assertEquals("traced", traced.body);
            // Two identical entries show that the restarted request still carried the unmasked
            // credential and the tracing headers.
            assertEquals("[Basic dTpw true true, Basic dTpw true true]", sent.toString());

            traceManager.endTransaction(transaction);
            Outcome outcome = new Outcome();
            // A fresh manager without the restart filter builds the upload conversation, so the
            // trace is posted once.
            traceManager.uploadBTX(new SupportabilityUploaderImpl(new HttpConversationManager(context).create(server.url("/btx")), context), outcome);
            assertEquals(btx[0], "success", outcome.await());
        }
    }
}
