/*
 * Serves the /odata/ context with the JDK HttpServer on the loopback address. handle records each
 * request in received, waits on gate if set, then routes by path to batch or operation and writes
 * the answer with its status. operation keeps the item list, answering GET with all items in one
 * OData result object and POST by appending the body. batch splits a multipart body on its
 * boundary and recurses into changesets, appending one application/http part per operation, which
 * handle then closes with the batchresponse delimiter; a RuntimeException raised while routing
 * becomes a 500 with its message as body.
 */
package com.sap.mobile.lib.request;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test helper: a small OData service on 127.0.0.1 with one entity set, /odata/Items. GET lists the
 * items, POST adds one (the body must be a JSON object, else the service fails with 500), and
 * POST /odata/$batch runs the GET and POST operations of a multipart/mixed batch, changesets
 * included.
 */
final class LoopbackServer {

    /**
     * One request as it arrived: method, query (null if the URI has none) and the body decoded as
     * UTF-8.
     */
    static final class Received {
        final String method;
        final String query;
        final String body;

        Received(String method, String query, String body) {
            this.method = method;
            this.query = query;
            this.body = body;
        }
    }

    /**
     * Also matches a changeset's own boundary inside a batch part, which is how batch tells a
     * changeset from an operation.
     */
    private static final Pattern BOUNDARY = Pattern.compile("boundary=(\\S+)");
    /**
     * Captures the method, the target and the first body line of an embedded request: request
     * line, any header lines, a blank line, then one body line. For "POST Items
     * HTTP/1.1\nContent-Type: application/json\n\n{\"a\":1}" the groups are POST, Items and
     * {"a":1}. Expects \n line ends.
     */
    private static final Pattern OPERATION = Pattern.compile("(GET|POST) (\\S+) HTTP/1\\.1\n(?:.+\n)*\n([^\n]*)");

    /**
     * Synchronized because handler threads add while the test thread reads; iterating it still
     * needs the list's lock.
     */
    final List<Received> received = Collections.synchronizedList(new ArrayList<Received>());
    /**
     * Each entry is the raw JSON text of one POST, in arrival order.
     */
    private final List<String> items = Collections.synchronizedList(new ArrayList<String>());
    /** While set, each request waits for it before it is answered. */
    volatile CountDownLatch gate;
    private final HttpServer server;

    LoopbackServer(int port) throws IOException {
        // Port 0 picks a free port; a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/odata/", this::handle);
        server.start();
    }

    int port() {
        // The bound port, which differs from the constructor argument when that was 0.
        return server.getAddress().getPort();
    }

    String url(String path) {
        return "http://127.0.0.1:" + port() + "/odata/" + path;
    }

    void stop() {
        // Delay 0 stops at once, without waiting for exchanges in progress.
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        // The body is read and the request recorded before the gate, so a held request already
        // shows in received.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        received.add(new Received(method, exchange.getRequestURI().getQuery(), body));
        try {
            // Read once into a local, so the null check and the await use the same latch even if
            // gate changes meanwhile.
            CountDownLatch waitFor = gate;
            if (waitFor != null) {
                waitFor.await();
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag and answers the request anyway.
            Thread.currentThread().interrupt();
        }

        // Strips the context prefix: /odata/Items gives Items and /odata/$batch gives $batch.
        String path = exchange.getRequestURI().getPath().substring("/odata/".length());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String type = "application/json";
        int status;
        String answer;
        try {
            if ("$batch".equals(path) && "POST".equals(method)) {
                Matcher boundary = BOUNDARY.matcher(contentType == null ? "" : contentType);
                // Requires a multipart/mixed type with a boundary parameter; the exception
                // otherwise turns into a 500 below.
                if (!contentType.startsWith("multipart/mixed") || !boundary.find()) {
                    throw new IllegalArgumentException("not a multipart/mixed batch: " + contentType);
                }
                // The closing delimiter is appended here, once, because batch also produces the
                // parts of nested changesets.
                answer = batch(boundary.group(1), body) + "--batchresponse--";
                type = "multipart/mixed; boundary=batchresponse";
                // 202 for the batch as a whole; each part carries its own status line.
                status = 202;
            } else if ("Items".equals(path)) {
                // operation returns status and body as a two-element string array.
                String[] result = operation(method, body);
                status = Integer.parseInt(result[0]);
                answer = result[1];
            } else {
                status = 404;
                answer = "no entity set " + path;
            }
        } catch (RuntimeException e) {
            // Malformed batches and non-JSON POST bodies end here as a 500 with the exception
            // message as body.
            status = 500;
            answer = e.getMessage();
        }

        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        // The length is the UTF-8 byte count, not the string length, so non-ASCII answers are
        // framed correctly.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Answers each part of a batch, or of a changeset within it, as a part of the response. */
    private String batch(String boundary, String body) {
        // CRLF becomes LF first so the patterns need only \n. Splitting on --boundary gives the
        // preamble, then one piece per part, then the text after the closing delimiter:
        // "--b\nX\n--b--" splits into "", "\nX\n" and "--".
        String[] parts = body.replace("\r\n", "\n").split("--" + Pattern.quote(boundary));
        // Needs a preamble, at least one part and a closing rest that trims to exactly --; an
        // unclosed batch, or one with text after the close, is rejected.
        if (parts.length < 3 || !parts[parts.length - 1].trim().equals("--")) {
            throw new IllegalArgumentException("batch not closed by --" + boundary + "--");
        }
        StringBuilder answer = new StringBuilder();
        // Skips the preamble at index 0 and the closing rest at the end.
        for (int i = 1; i < parts.length - 1; i++) {
            Matcher changeset = BOUNDARY.matcher(parts[i]);
            Matcher operation = OPERATION.matcher(parts[i]);
            if (changeset.find()) {
                // The text after the changeset's boundary parameter is parsed as a nested batch;
                // its responses are appended flat, without a changeset wrapper.
                answer.append(batch(changeset.group(1), parts[i].substring(changeset.end())));
            } else if (parts[i].contains("Content-Type: application/http") && operation.find()
                    && operation.group(2).endsWith("Items")) {
                // Only the first body line of the part reaches operation as the body.
                String[] result = operation(operation.group(1), operation.group(3));
                // Every part uses the batchresponse delimiter, matching the Content-Type that
                // handle sets.
                answer.append("--batchresponse\nContent-Type: application/http\n\nHTTP/1.1 ").append(result[0])
                        .append("\n\n").append(result[1]).append('\n');
            } else {
                // Anything else, including an operation on another target, fails the whole batch.
                throw new IllegalArgumentException("not an operation on Items: " + parts[i]);
            }
        }
        return answer.toString();
    }

    private String[] operation(String method, String body) {
        if ("GET".equals(method)) {
            // Items are joined as stored: after POSTs of {"a":1} and {"b":2} the answer is
            // {"d":{"results":[{"a":1},{"b":2}]}}.
            return new String[] { "200", "{\"d\":{\"results\":[" + String.join(",", items) + "]}}" };
        }
        if ("POST".equals(method)) {
            // Only the first and last characters are checked; the body is not parsed, and an empty
            // body fails.
            if (!body.startsWith("{") || !body.endsWith("}")) {
                throw new IllegalArgumentException("not a JSON object: " + body);
            }
            items.add(body);
            // 201 with the stored body echoed back.
            return new String[] { "201", body };
        }
        // Other methods get 405 rather than an exception, so inside a batch they do not fail the
        // batch.
        return new String[] { "405", method + " not allowed" };
    }
}
