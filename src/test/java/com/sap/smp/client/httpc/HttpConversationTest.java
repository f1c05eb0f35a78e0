/*
 * Runs HTTP conversations from HttpConversationManager against loopback HTTP and HTTPS servers
 * under Robolectric and checks what each conversation records. Each test first registers handlers
 * on a LoopbackServer, which is created before every test and closed after it. It then configures
 * a manager with filters, listeners, a redirect whitelist or key and trust managers, runs one or
 * more conversations through ConversationRecorder, and asserts on status, body, ending and error.
 * Handlers report a failed check as status 400 with the reason as the body, so a failing assertion
 * shows what the server missed. Counters from count() show how often the client reached a path,
 * which is how restarts and the redirect limit are measured.
 */
package com.sap.smp.client.httpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.httpc.events.ISendEvent;
import com.sap.smp.client.httpc.events.ITransmitEvent;
import com.sap.smp.client.httpc.exceptions.InvalidRedirectUrlException;
import com.sap.smp.client.httpc.filters.IRequestFilter;
import com.sap.smp.client.httpc.filters.IRequestFilterChain;
import com.sap.smp.client.httpc.filters.IResponseFilter;
import com.sap.smp.client.httpc.filters.IResponseFilterChain;
import com.sap.smp.client.httpc.listeners.IRequestListener;
import com.sap.smp.client.httpc.observers.IClientCertificateObserver;
import com.sap.smp.client.supportability.Supportability;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.URL;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

@RunWith(RobolectricTestRunner.class)
public class HttpConversationTest {

    /**
     * Robolectric's application, used by every manager and by the supportability lookup of the
     * correlation id.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Replaced before each test, so handlers and counters of one test never reach another.
     */
    private LoopbackServer server;

    @Before
    public void startServer() throws IOException {
        // A fresh server per test keeps the paths registered by earlier tests from answering this
        // one.
        server = new LoopbackServer();
    }

    @After
    public void stopServer() {
        // Runs after every test, failed ones included, so the listening socket does not outlive
        // the test.
        server.close();
    }

    /** Counts the requests to a path and answers them with the handler. */
    private AtomicInteger count(String path, final HttpHandler handler) {
        // The counter is raised before the wrapped handler runs, so a request counts even if that
        // handler throws.
        final AtomicInteger calls = new AtomicInteger();
        server.handle(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                calls.incrementAndGet();
                handler.handle(exchange);
            }
        });
        return calls;
    }

    /**
     * Builds a request listener that adds the X-Listener header when headers are sent and writes
     * the text as the body; with null text nothing is written, which is how the GET below gets an
     * empty body.
     */
    private static IRequestListener bodyWriter(final String text) {
        return new IRequestListener() {
            @Override
            public Object onRequestHeaderSending(ISendEvent event) {
                event.getRequestHeaders().put("X-Listener", "on");
                return null;
            }

            @Override
            public Object onRequestBodySending(ITransmitEvent event) throws IOException {
                if (text != null) {
                    event.getWriter().write(text);
                }
                return null;
            }
        };
    }

    @Test
    public void getAndPostRunFiltersAndListenersRestartFollowRedirectsAndKeepCookies() throws Exception {
        // Read before the request so the /target handler can compare it with the
        // X-SAP-CorrelationID header the client is expected to send.
        final String correlationId = Supportability.getInstance().getClientLogManager(context).getSMPCorrelationId();
        // Answers with a session cookie and a 302 to /target; the counter shows how many times the
        // restart filter made the client come back here.
        AtomicInteger starts = count("/start", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.getResponseHeaders().add("Set-Cookie", "session=s1; Path=/");
                exchange.getResponseHeaders().add("Location", "/target");
                LoopbackServer.respond(exchange, 302, null, null);
            }
        });
        server.handle("/target", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Headers headers = exchange.getRequestHeaders();
                // The chained conditionals yield the first failed check, or null when all pass;
                // String.valueOf turns a missing Cookie list into "null", so an absent header
                // fails the contains test instead of throwing.
                String problem = !String.valueOf(headers.get("Cookie")).contains("session=s1") ? "no session cookie"
                        : !correlationId.equals(headers.getFirst("X-SAP-CorrelationID")) ? "no correlation id"
                        : !"on".equals(headers.getFirst("X-Filter")) || !"on".equals(headers.getFirst("X-Listener")) ? "no filter header"
                        : null;
                String body = LoopbackServer.body(exchange);
                // On success the body echoes method and request body, e.g. "GET " for an empty GET
                // body or "POST café" for the POST; on failure the 400 body names the missing item
                // and is used as the assertion message.
                LoopbackServer.respond(exchange, problem == null ? 200 : 400,
                        problem != null ? problem : exchange.getRequestMethod() + " " + body);
            }
        });
        HttpConversationManager manager = new HttpConversationManager(context);
        // Request filter that marks every request with X-Filter and then hands on to the rest of
        // the chain, so later filters and the send still run.
        manager.addFilter(new IRequestFilter() {
            @Override
            public Object filter(ISendEvent event, IRequestFilterChain chain) {
                event.getRequestHeaders().put("X-Filter", "on");
                return chain.filter();
            }

            @Override
            public Object getDescriptor() {
                return "header";
            }
        });
        manager.addFilter(new IResponseFilter() {
            @Override
            public Object filter(IReceiveEvent event, IResponseFilterChain chain) throws IOException {
                // The first response of each conversation is answered by one restart.
                if (event.getConversationContext().getStateMap("test", true).put("restarted", true) == null) {
                    return RESTART_SIGNAL;
                }
                return chain.filter();
            }

            @Override
            public Object getDescriptor() {
                return "restart";
            }
        });

        // The GET goes /start, restart, /start again, then follows the 302 to /target, which must
        // receive the cookie set by the 302 plus both marker headers; with no body written the
        // echo is "GET ".
        ConversationRecorder get = ConversationRecorder.run(manager.create(server.url("/start")).setRequestListener(bodyWriter(null)));
        assertEquals(get.body, 200, get.status);
        assertEquals("GET ", get.body);
        // One original request and one restart; the followed redirect goes to /target and is not
        // counted here.
        assertEquals(2, starts.get());

        // The POST goes straight to /target without visiting /start, so the session cookie the
        // handler checks must come from what the manager kept after the GET. The declared UTF-8
        // charset is what makes the non-ASCII body echo back unchanged.
        IHttpConversation post = manager.create(server.url("/target")).addHeader("Content-Type", "text/plain; charset=UTF-8")
                .setMethod(HttpMethod.POST).setRequestListener(bodyWriter("caf\u00e9"));
        ConversationRecorder posted = ConversationRecorder.run(post);
        assertEquals(posted.body, 200, posted.status);
        assertEquals("POST caf\u00e9", posted.body);
    }

    @Test
    public void redirectsLeaveTheWhitelistOrDropAuthorizationAcrossOrigins() throws Exception {
        // A second server on another port, so a redirect to it changes origin.
        try (LoopbackServer other = new LoopbackServer()) {
            final AtomicInteger landings = new AtomicInteger();
            other.handle("/land", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    landings.incrementAndGet();
                    // The landing is "clean" only when Authorization was dropped and the ordinary
                    // X-Other header survived the redirect.
                    boolean clean = exchange.getRequestHeaders().getFirst("Authorization") == null
                            && "kept".equals(exchange.getRequestHeaders().getFirst("X-Other"));
                    LoopbackServer.respond(exchange, clean ? 200 : 400, clean ? "clean" : "leaked");
                }
            });
            for (final String host : new String[] {"127.0.0.1", "localhost"}) {
                server.handle("/to-" + host, new HttpHandler() {
                    @Override
                    public void handle(HttpExchange exchange) throws IOException {
                        exchange.getResponseHeaders().add("Location", "http://" + host + ":" + other.port() + "/land");
                        LoopbackServer.respond(exchange, 302, null, null);
                    }
                });
            }
            HttpConversationManager manager = new HttpConversationManager(context).setRedirectWhitelist(new RedirectWhitelist("127.0.0.1"));

            // The Authorization header sent to the first origin must not reach the second, while
            // X-Other must.
            ConversationRecorder crossOrigin = ConversationRecorder.run(manager.create(server.url("/to-127.0.0.1"))
                    .addHeader("Authorization", "Basic dTpw").addHeader("X-Other", "kept"));
            assertEquals(200, crossOrigin.status);
            assertEquals("clean", crossOrigin.body);

            // The localhost redirect must fail with InvalidRedirectUrlException before any request
            // is made, so landings stays at the single request from the allowed redirect.
            ConversationRecorder refused = ConversationRecorder.run(manager.create(server.url("/to-localhost")));
            assertEquals("communication error", refused.ending);
            assertTrue(refused.error instanceof InvalidRedirectUrlException);
            assertEquals(1, landings.get());

            // a redirect loop ends after the limit
            AtomicInteger loops = count("/loop", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    exchange.getResponseHeaders().add("Location", "/loop");
                    LoopbackServer.respond(exchange, 302, null, null);
                }
            });
            assertEquals("communication error", ConversationRecorder.run(manager.create(server.url("/loop"))).ending);
            // 21 requests means the first one plus twenty followed redirects before the
            // conversation gives up.
            assertEquals(21, loops.get());
        }
    }

    @Test
    public void restartsEndAfterTheMaximum() throws Exception {
        // Every request is answered successfully, so only the always-restarting filter below keeps
        // the conversation going.
        AtomicInteger calls = count("/again", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                LoopbackServer.respond(exchange, 200, "again");
            }
        });
        HttpConversationManager manager = new HttpConversationManager(context).addFilter(new IResponseFilter() {
            @Override
            public Object filter(IReceiveEvent event, IResponseFilterChain chain) {
                return RESTART_SIGNAL;
            }

            @Override
            public Object getDescriptor() {
                return "always";
            }
        });

        // With a maximum of two restarts the server sees three requests, the first plus two
        // restarts, and the conversation ends as "maximum restarts" with no body recorded.
        ConversationRecorder recorder = ConversationRecorder.run(manager.create(server.url("/again")).setMaximumRestarts(2));
        assertEquals("maximum restarts", recorder.ending);
        assertNull(recorder.body);
        assertEquals(3, calls.get());
    }

    @Test
    public void charsetComesFromTheHeaderElseFromTheDetectors() throws Exception {
        // Non-ASCII text, so a wrong charset changes the decoded string. Each row holds the path,
        // the content type, the body, and the encoding the server uses to turn that body into
        // bytes.
        final String text = "\u00e9t\u00e9";
        // XML declares its encoding in the prolog, JSON carries no charset and is sent as UTF-8,
        // plain text without a charset is sent as ISO-8859-1, and a charset in the header must
        // win; in every row the decoded body must equal the original string.
        final String[][] answers = {
                {"/xml", "application/xml", "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><a>" + text + "</a>", "ISO-8859-1"},
                {"/json", "application/json", "{\"a\":\"" + text + "\"}", "UTF-8"},
                {"/text", "text/plain", text, "ISO-8859-1"},
                {"/declared", "text/plain; charset=UTF-16BE", text, "UTF-16BE"},
        };
        HttpConversationManager manager = new HttpConversationManager(context);
        for (final String[] answer : answers) {
            server.handle(answer[0], new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    LoopbackServer.respond(exchange, 200, answer[1], answer[2].getBytes(answer[3]));
                }
            });
            ConversationRecorder recorder = ConversationRecorder.run(manager.create(server.url(answer[0])));
            // The path is the assertion message, so a failure names the row that decoded wrongly.
            assertEquals(answer[0], answer[2], recorder.body);
        }
    }

    @Test
    public void anUnreachableServerEndsInACommunicationError() throws Exception {
        int closedPort;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so the connection must be refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ConversationRecorder recorder = ConversationRecorder.run(
                new HttpConversationManager(context).create(new URL("http://127.0.0.1:" + closedPort + "/")));
        assertEquals("communication error", recorder.ending);
        assertTrue(String.valueOf(recorder.error), recorder.error instanceof ConnectException);
    }

    /** A key store with a new key pair and its self-signed certificate for 127.0.0.1 under the alias. */
    private static KeyStore selfSigned(String alias) throws Exception {
        // Builds an RSA 2048 key pair and a self-signed certificate whose issuer and subject are
        // both CN=alias, with the current millisecond time as serial.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        X500Name name = new X500Name("CN=" + alias);
        long now = System.currentTimeMillis();
        // Valid from one minute (60000 ms) before now until one hour (3600000 ms) after, so the
        // certificate is already valid when checked right away.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now - 60000),
                new Date(now + 3600000), name, keys.getPublic());
        builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")));
        X509Certificate certificate = new JcaX509CertificateConverter()
                .getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        KeyStore store = KeyStore.getInstance("PKCS12");
        // load(null, null) creates an empty in-memory store; a KeyStore must be loaded before
        // entries can be set.
        store.load(null, null);
        // The key entry is protected by "pw", the same password keyManagers passes when it opens
        // the store.
        store.setKeyEntry(alias, keys.getPrivate(), "pw".toCharArray(), new X509Certificate[] {certificate});
        return store;
    }

    /**
     * Key managers that offer the store's key entry, unlocked with the shared "pw" password.
     */
    private static KeyManagerFactory keyManagers(KeyStore store) throws Exception {
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(store, "pw".toCharArray());
        return factory;
    }

    /**
     * A trust store holding only the certificate under the alias, so the resulting trust managers
     * accept that one self-signed certificate and no other.
     */
    private static TrustManagerFactory trusting(KeyStore store, String alias) throws Exception {
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry(alias, store.getCertificate(alias));
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(trusted);
        return factory;
    }

    @Test
    public void httpsClientCertificateIsReportedToTheObservers() throws Exception {
        // Separate identities: the server trusts only the client certificate, and the client
        // trusts only the server certificate.
        final KeyStore serverStore = selfSigned("server");
        final KeyStore clientStore = selfSigned("client");
        final Certificate clientCertificate = clientStore.getCertificate("client");
        final SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(keyManagers(serverStore).getKeyManagers(), trusting(clientStore, "client").getTrustManagers(), null);
        // Port 0 on the loopback address gives a free port, read back later for the URL; backlog 0
        // leaves the system default.
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(serverContext) {
            @Override
            public void configure(HttpsParameters parameters) {
                SSLParameters ssl = serverContext.getDefaultSSLParameters();
                // Requiring client authentication makes the handshake demand a certificate, so the
                // client's key manager has to supply one.
                ssl.setNeedClientAuth(true);
                parameters.setSSLParameters(ssl);
            }
        });
        https.createContext("/secure", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The first peer certificate is the one the client presented; only the expected
                // client certificate gets 200, anything else 403.
                boolean client = clientCertificate.equals(((HttpsExchange) exchange).getSSLSession().getPeerCertificates()[0]);
                LoopbackServer.respond(exchange, client ? 200 : 403, client ? "hello client" : "who are you");
                exchange.close();
            }
        });
        https.start();
        try {
            final List<String> observed = new ArrayList<String>();
            // Manager name "certificates" and conversation name "mutual" appear in the observed
            // line, followed by the request path and the alias chosen from the client key store.
            HttpConversationManager manager = new HttpConversationManager(context).setName("certificates")
                    .addKeyManager((X509KeyManager) keyManagers(clientStore).getKeyManagers()[0])
                    .addTrustManager((X509TrustManager) trusting(serverStore, "server").getTrustManagers()[0])
                    .addObserver(new IClientCertificateObserver() {
                        @Override
                        public void observeClientCertificate(String managerName, String conversationName, URL requestUrl,
                                X509KeyManager keyManager, String alias) {
                            observed.add(managerName + " " + conversationName + " " + requestUrl.getPath() + " " + alias);
                        }
                    });
            URL url = new URL("https://127.0.0.1:" + https.getAddress().getPort() + "/secure");
            ConversationRecorder recorder = ConversationRecorder.run(manager.create(url).setName("mutual"));
            assertEquals(String.valueOf(recorder.error), "hello client", recorder.body);
            // Exactly one entry is expected: a single report for the one handshake, with alias
            // "client".
            assertEquals("[certificates mutual /secure client]", observed.toString());
        } finally {
            // In finally, so the HTTPS server stops even when an assertion fails.
            https.stop(0);
        }
    }
}
