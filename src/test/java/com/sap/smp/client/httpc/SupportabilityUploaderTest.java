package com.sap.smp.client.httpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.HandlerThread;

import com.sap.smp.client.supportability.ClientLogDestination;
import com.sap.smp.client.supportability.ClientLogManager;
import com.sap.smp.client.supportability.Supportability;
import com.sap.smp.client.supportability.UploadListener;
import com.sap.smp.client.supportability.UploadResult;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.EnumSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SupportabilityUploaderTest {

    @Test
    public void clientLogsAreUploadedThroughAConversation() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ClientLogManager logManager = Supportability.getInstance().getClientLogManager(context);
        logManager.setLogDestination(EnumSet.of(ClientLogDestination.FILESYSTEM), "test.upload");
        Supportability.getInstance().getClientLogger(context, "test.upload").logError("upload me");
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("SAP-FileLoggerHandler".equals(thread.getName())) {
                shadowOf(((HandlerThread) thread).getLooper()).idle();
            }
        }

        final String[] received = new String[1];
        try (LoopbackServer server = new LoopbackServer()) {
            server.handle("/clientlogs", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    String type = exchange.getRequestHeaders().getFirst("Content-Type");
                    received[0] = exchange.getRequestMethod() + " " + type + " " + LoopbackServer.body(exchange);
                    boolean valid = "POST".equals(exchange.getRequestMethod()) && type.startsWith("multipart/form-data")
                            && received[0].contains("#test.upload#") && received[0].contains("upload me");
                    LoopbackServer.respond(exchange, valid ? 201 : 400, valid ? "stored" : "rejected");
                }
            });
            IHttpConversation conversation = new HttpConversationManager(context).create(server.url("/clientlogs"));
            final CountDownLatch done = new CountDownLatch(1);
            final String[] outcome = new String[1];
            logManager.uploadClientLogs(new SupportabilityUploaderImpl(conversation, context), new UploadListener() {
                @Override
                public void onUploadSuccess() {
                    outcome[0] = "success";
                    done.countDown();
                }

                @Override
                public void onUploadFailure(UploadResult result) {
                    outcome[0] = "failure " + result.getResponseStatusCode() + " " + result.getHint();
                    done.countDown();
                }
            });
            assertTrue(done.await(20, TimeUnit.SECONDS));
            assertEquals(received[0], "success", outcome[0]);
        }
    }
}
