/*
 * Runs the JDK's built-in HTTP server on the loopback address at a port the system picks, and lets
 * tests register handlers per path. Each handler is wrapped so its exchange is closed however the
 * handler ends. Static helpers read a request body as UTF-8 and send a status with an optional
 * body; close stops the server without delay.
 */
package com.sap.smp.client.httpc;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Test helper: an HTTP server on 127.0.0.1 at an ephemeral port whose handlers check what they are sent.
 */
public final class LoopbackServer implements AutoCloseable {

    private final HttpServer server;

    public LoopbackServer() throws IOException {
        // Port 0 asks the system for a free port and backlog 0 takes the default; port() reads
        // back the port actually bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public URL url(String pathAndQuery) throws IOException {
        return new URL("http://127.0.0.1:" + port() + pathAndQuery);
    }

    public void handle(String path, final HttpHandler handler) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    handler.handle(exchange);
                } finally {
                    // Closing in finally ends the exchange even when the handler throws, so the
                    // client is not left waiting on an open connection.
                    exchange.close();
                }
            }
        });
    }

    public static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Copies the body in chunks of up to 1024 bytes until read reports the end of the stream.
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Answers with the status and, unless it is null, the body. */
    public static void respond(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        // A length of -1 tells the server no body follows; otherwise the exact byte count is sent,
        // for example 6 for the text "stored".
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            // Closing the body stream finishes the response.
            out.close();
        }
    }

    public static void respond(HttpExchange exchange, int status, String text) throws IOException {
        respond(exchange, status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
