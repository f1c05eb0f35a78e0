/*
 * Replays how a traced client feeds the trace controller singleton. It sets the device id and
 * starts the transaction result, creates a step for each request with its passport header and
 * transaction id, then adds each response with its start and end times, and stops. The responses
 * are added in the reverse order of the requests, yet the business transaction XML keeps the steps
 * in request order and numbers the messages by that order. Each message takes its duration, return
 * code and sent and received bytes from the request, the response and the times given, and the
 * test reads them back through the standard DOM parser.
 */
package com.sap.smd.e2e.trace.bustrans.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.smd.e2e.trace.passport.GuidGenerator;
import com.sap.smd.e2e.trace.passport.IPassport;
import com.sap.smd.e2e.trace.passport.PassportFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
public class TraceControllerTest {

    @Test
    public void tracedRequestsBecomeStepsWithMessagesInTheBTX() throws Exception {
        TraceController controller = TraceController.getInstance();
        // as ClientConnection.startTrace
        controller.setDeviceId("appcid-1");
        // The application name becomes the name attribute of the root element, and the device id
        // its clientHost.
        controller.startTransactionResult("com.example.app");

        // as RequestManager.addPassport: both requests are queued before either response arrives
        String firstId = GuidGenerator.generateBusinessTransactionId().getHex();
        // The first request sends no bytes and the second 120, which shows up as the second
        // message's sent value.
        Request first = tracedRequest(controller, "http://127.0.0.1/odata/Items", 0, firstId);
        String secondId = GuidGenerator.generateBusinessTransactionId().getHex();
        Request second = tracedRequest(controller, "http://127.0.0.1/odata/Orders", 120, secondId);

        // as RequestManager.sendOnSuccess, with the times ConnectionFactory put into the response
        Response secondResponse = new Response();
        secondResponse.setResponseCode(404);
        // The second request is answered first, from 1000 to 1250.
        controller.addMessage(second, secondResponse, 1000, 1250);
        Response firstResponse = new Response();
        firstResponse.setReceivedBytes(2048);
        // 1400 − 900 = 500 becomes the first message's duration, and its response code, never set,
        // is reported as 200.
        controller.addMessage(first, firstResponse, 900, 1400);
        // The transaction XML is read only after the result is stopped.
        controller.stopTransactionResult();

        Document btx = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(controller.getTransactionXML()));
        Element root = btx.getDocumentElement();
        assertEquals("BusinessTransaction", root.getTagName());
        assertEquals("com.example.app", root.getAttribute("name"));
        assertEquals("appcid-1", root.getAttribute("clientHost"));
        NodeList steps = root.getElementsByTagName("TransactionStep");
        // One TransactionStep for each createStep call.
        assertEquals(2, steps.getLength());
        Element firstMessage = (Element) ((Element) steps.item(0)).getElementsByTagName("Message").item(0);
        assertEquals("Mesage-1", firstMessage.getAttribute("name"));
        assertEquals(firstId, firstMessage.getAttribute("dsrGuid"));
        assertEquals("500", text(firstMessage, "duration"));
        assertEquals("200", text(firstMessage, "returnCode"));
        assertEquals("2048", text(firstMessage, "rcvd"));
        // The request header text stored with the message holds the encoded passport header that
        // was set on the request.
        assertTrue(text(firstMessage, "requestHeader").contains("SAP-PASSPORT: 2A54482A"));
        Element secondMessage = (Element) ((Element) steps.item(1)).getElementsByTagName("Message").item(0);
        assertEquals("Mesage-2", secondMessage.getAttribute("name"));
        assertEquals(secondId, secondMessage.getAttribute("dsrGuid"));
        assertEquals("404", text(secondMessage, "returnCode"));
        assertEquals("120", text(secondMessage, "sent"));
    }

    /**
     * Builds a request the way the client would: a passport with the given transaction id and the
     * controller's root context id and trace flag, encoded into the passport header, plus a
     * correlation id made of the root context hex followed by "-1-1". It then creates the
     * request's step before attaching its transaction id.
     */
    private static Request tracedRequest(TraceController controller, String url, long sentBytes,
            String transactionId) {
        IPassport passport = PassportFactory.createPassport();
        passport.setTransactionId(GuidGenerator.getGuid(transactionId));
        passport.setRootContextId(controller.getRootContextId());
        passport.setTraceFlag(controller.getTraceFlag());
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("SAP-PASSPORT", passport.getEncoded());
        headers.put("X-CorrelationID", controller.getRootContextId().getHex() + "-1-1");
        Request request = new Request();
        // The URL is carried as the request's content.
        request.setContent(url);
        request.setHeaders(headers);
        request.setSentBytes(sentBytes);
        controller.createStep(request);
        controller.addTransactionId(request, transactionId);
        return request;
    }

    /**
     * Text of the first descendant with the tag; if there is none, item(0) is null and the call
     * fails with a NullPointerException, which also fails the test.
     */
    private static String text(Element parent, String tag) {
        return parent.getElementsByTagName(tag).item(0).getTextContent();
    }
}
