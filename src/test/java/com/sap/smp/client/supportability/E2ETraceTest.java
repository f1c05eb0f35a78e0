/*
 * Drives one end-to-end trace in a Robolectric application context. The test raises the trace
 * level, opens a transaction with one step, records four requests in it, then ends the transaction
 * and reads the business transaction XML. The assertions check three things: that starting and
 * ending the transaction move a client logger's level, that request headers are produced, and that
 * authorization header values are masked whatever the case of the header name.
 */
package com.sap.smp.client.supportability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class E2ETraceTest {

    @Test
    public void tracesStepsAndRequestsOfATransactionIntoTheBtx() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        E2ETraceManager manager = Supportability.getInstance().getE2ETraceManager(context);
        ClientLogger logger = Supportability.getInstance().getClientLogger(context, "test.l3");
        manager.setE2ETraceLevel(E2ETraceLevel.HIGH);

        E2ETraceTransaction transaction = manager.startTransaction("Load orders");
        // Starting the transaction has moved this logger to DEBUG; after endTransaction the same
        // logger is expected back at ERROR.
        assertEquals(ClientLogLevel.DEBUG, logger.getLogLevel());
        E2ETraceStep step = transaction.startStep();
        // The new step becomes the manager's active trace, and the request started next through
        // the Supportability singleton is then ended on this step.
        assertSame(step, manager.getActiveTrace());

        E2ETraceRequest request = Supportability.getInstance().getE2ETrace().startRequest();
        // Only the start of the passport header and the end of the correlation ID are checked
        // here.
        assertTrue(request.getPassportHttpHeader().startsWith("2A54482A"));
        assertTrue(request.getCorrelationIDHttpHeader().endsWith("-1-1"));
        Map<String, String> headers = new LinkedHashMap<String, String>();
        headers.put("Authorization", "Basic dXNlcjpwYXNz");
        request.setRequestLine("GET http://localhost/orders HTTP/1.1");
        // The mark calls bracket the send and receive phases in order, with headers, return code
        // and byte count set between them.
        request.markSending();
        request.setRequestHeaders(headers);
        request.markSent();
        request.markReceiving();
        request.setReturnCode("200");
        request.setByteCountReceived(42);
        request.markReceived();
        step.endRequest(request);
        // An empty request is started and ended at once so the step holds a second message, which
        // the Message id 2 assertion at the end relies on.
        step.endRequest(step.startRequest());
        // header names in any case are masked too
        E2ETraceRequest lowercase = step.startRequest();
        Map<String, String> lowercaseHeaders = new LinkedHashMap<String, String>();
        lowercaseHeaders.put("authorization", "Bearer mapToken");
        lowercase.setRequestHeaders(lowercaseHeaders);
        step.endRequest(lowercase);
        lowercase = step.startRequest();
        // The string form takes newline-separated header lines, so an upper-case name must be
        // masked just as the lower-case map key was.
        lowercase.setRequestHeaders("AUTHORIZATION:Bearer lineToken\nAccept: */*");
        step.endRequest(lowercase);
        // Masking must not write back into the caller's map: the original value is still there
        // after the request was ended.
        assertEquals("Basic dXNlcjpwYXNz", headers.get("Authorization"));

        manager.endTransaction(transaction);
        assertEquals(ClientLogLevel.ERROR, logger.getLogLevel());
        String btx = manager.getBTX();
        assertTrue(btx, btx.contains("<BusinessTransaction name=\"Load orders\""));
        assertTrue(btx, btx.contains("<TransactionStep name=\"Step-1\""));
        assertTrue(btx, btx.contains("traceflags=\"0d9f\""));
        assertTrue(btx, btx.contains("<requestLine>GET http://localhost/orders HTTP/1.1</requestLine>"));
        // Only the credential after the scheme word is replaced by asterisks, so Basic and Bearer
        // stay readable in the output.
        assertTrue(btx, btx.contains("Authorization: Basic ***************"));
        assertTrue(btx, !btx.contains("mapToken") && !btx.contains("lineToken"));
        assertTrue(btx, btx.contains("Authorization: Bearer ***************"));
        assertTrue(btx, btx.contains("<returnCode>200</returnCode>"));
        assertTrue(btx, btx.contains("<rcvd>42</rcvd>"));
        assertTrue(btx, btx.contains("<Message id=\"2\" name=\"Message-2\""));
    }
}
