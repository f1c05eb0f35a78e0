/*
 * Builds its own CA key pair and self-signed CA certificate in the constructor, then registers
 * four handlers on a loopback server that share two fields: the code from the last authorization
 * and the token from the last successful exchange. Calls must come in order. /authorize sets the
 * code, /token consumes it (it is cleared whether or not it was valid) and sets the token, and
 * /attributes and /certificate accept only that token as a Bearer header. form decodes both query
 * strings and request bodies, and json writes every JSON reply.
 */
package com.sap.smp.client.android.cdsprovider;

import com.sap.smp.client.httpc.LoopbackServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;
import org.json.JSONObject;

/**
 * Test helper: an OAuth2 server and certificate service on the loopback interface, as CDSProvider talks to them.
 * /authorize redirects to the redirect URI with a new code; /token exchanges that code for an access token;
 * /attributes names the key and subject; /certificate checks the PEM CSR of the "csr" member (signature, subject,
 * key type and size) and answers a certificate for its key, issued by this service's own CA. Each checks the client
 * id, redirect URI and token it is sent.
 */
final class CertificateService implements AutoCloseable {

    /**
     * Shared with the test, which checks the client id it gets back and the subject of the
     * certificate it receives.
     */
    static final String CLIENT_ID = "cds-client";
    static final String SUBJECT = "CN=jane";

    final LoopbackServer server = new LoopbackServer();
    /**
     * Signs every certificate, the CA's own included.
     */
    final KeyPair caKeys;
    final X509Certificate caCertificate;
    /**
     * Set by each /authorize and cleared by each /token call, so a code works at most once.
     */
    private String code;
    /**
     * Null until the first valid exchange; each valid exchange replaces it, and a failed one
     * leaves the earlier token in place.
     */
    private String accessToken;

    CertificateService() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        caKeys = generator.generateKeyPair();
        // caCertificate is still null during this call, so issue uses the subject as issuer and
        // the CA certificate is self-signed.
        caCertificate = issue(new X500Name("CN=Test CA"), caKeys);
        server.handle("/authorize", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
                // Both response_type=code and the right client id and redirect URI are required.
                if (!"code".equals(query.get("response_type")) || !isClient(query)) {
                    LoopbackServer.respond(exchange, 400, "bad authorization request");
                    return;
                }
                // A new code replaces any earlier one that was never exchanged.
                code = UUID.randomUUID().toString();
                exchange.getResponseHeaders().add("Location", redirectUri() + "?code=" + code);
                // Only the status and the Location header; no body.
                LoopbackServer.respond(exchange, 302, null, null);
            }
        });
        server.handle("/token", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> body = form(LoopbackServer.body(exchange));
                // The code != null check makes a second request with the same code fail after the
                // first one cleared it.
                boolean valid = "authorization_code".equals(body.get("grant_type")) && isClient(body) && code != null
                        && code.equals(body.get("code"));
                // Cleared before the answer is sent, so even a failed attempt uses up the code.
                code = null;
                if (valid) {
                    accessToken = UUID.randomUUID().toString();
                }
                json(exchange, valid ? 200 : 400, valid ? "{\"access_token\":\"" + accessToken + "\",\"token_type\":\"bearer\"}"
                        : "{\"error\":\"invalid_grant\"}");
            }
        });
        server.handle("/attributes", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Needs both the Bearer token and the client id and redirect URI in the form body.
                boolean valid = isAuthorized(exchange) && isClient(form(LoopbackServer.body(exchange)));
                // Announces RSA, a minimum of 1024 and the subject, which the certificate handler
                // then enforces.
                json(exchange, valid ? 200 : 401, valid ? "{\"requiredKeyType\":\"RSA\",\"minimumKeyStrength\":\"1024\",\"Subject\":\""
                        + SUBJECT + "\"}" : "{}");
            }
        });
        server.handle("/certificate", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String answer = null;
                // A body that is not JSON, a missing csr member or a key that is not RSA throws
                // and ends up as a 400 with an empty JSON object.
                try {
                    String certificate = isAuthorized(exchange)
                            ? certificateFor(new JSONObject(LoopbackServer.body(exchange)).getString("csr")) : null;
                    answer = certificate == null ? null : new JSONObject().put("userCertificate", certificate).toString();
                } catch (Exception e) {
                    answer = null;
                }
                json(exchange, answer == null ? 400 : 200, answer == null ? "{}" : answer);
            }
        });
    }

    /**
     * Absolute URL of the path on this server.
     */
    String url(String path) throws IOException {
        return server.url(path).toString();
    }

    /**
     * The /callback URL of this server; no handler is registered for it here, since the activity's
     * web view client takes the redirect.
     */
    String redirectUri() throws IOException {
        return url("/callback");
    }

    private boolean isClient(Map<String, String> values) throws IOException {
        // Both the client id and the redirect URI must match exactly.
        return CLIENT_ID.equals(values.get("client_id")) && redirectUri().equals(values.get("redirect_uri"));
    }

    private boolean isAuthorized(HttpExchange exchange) {
        // The header must be exactly "Bearer " plus the current token; before any valid exchange
        // no request passes.
        return accessToken != null && ("Bearer " + accessToken).equals(exchange.getRequestHeaders().getFirst("Authorization"));
    }

    /** The PEM certificate for a valid PEM CSR of the subject and key asked for, else null. */
    private String certificateFor(String pem) throws Exception {
        // Anything that is not a PKCS#10 request, including no PEM object at all, returns null.
        Object parsed = new PEMParser(new StringReader(pem)).readObject();
        if (!(parsed instanceof PKCS10CertificationRequest)) {
            return null;
        }
        JcaPKCS10CertificationRequest csr = new JcaPKCS10CertificationRequest((PKCS10CertificationRequest) parsed);
        RSAPublicKey key = (RSAPublicKey) csr.getPublicKey();
        // The CSR must be signed by its own key, name exactly SUBJECT, and have a modulus of at
        // least 1024 bits; a 512-bit key, for example, is refused.
        if (!csr.isSignatureValid(new JcaContentVerifierProviderBuilder().build(key))
                || !new X500Name(SUBJECT).equals(csr.getSubject()) || key.getModulus().bitLength() < 1024) {
            return null;
        }
        // Only the public key is known; issue uses only the public half of the pair it is given,
        // so the null private key is not read.
        X509Certificate certificate = issue(csr.getSubject(), new KeyPair(key, null));
        StringWriter writer = new StringWriter();
        PemWriter pemWriter = new PemWriter(writer);
        // One PEM block labelled CERTIFICATE around the DER encoding.
        pemWriter.writeObject(new PemObject("CERTIFICATE", certificate.getEncoded()));
        // Closing flushes the PEM writer into the StringWriter, which must happen before toString.
        pemWriter.close();
        return writer.toString();
    }

    /** A certificate of the subject for the public key, signed by the CA key (self-signed while that is made). */
    private X509Certificate issue(X500Name subject, KeyPair subjectKeys) throws Exception {
        // Once the CA exists, the issuer is rebuilt from the CA's subject name.
        X500Name issuer = caCertificate == null ? subject : new X500Name(caCertificate.getSubjectX500Principal().getName());
        long now = System.currentTimeMillis();
        // The serial number is the current time in milliseconds; validity runs from 60000 ms (one
        // minute) before now to 3600000 ms (one hour) after, and the CA's private key signs with
        // SHA256withRSA.
        X509CertificateHolder holder = new JcaX509v3CertificateBuilder(issuer, BigInteger.valueOf(now), new Date(now - 60000),
                new Date(now + 3600000), subject, subjectKeys.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate()));
        return new JcaX509CertificateConverter().getCertificate(holder);
    }

    /**
     * Splits on '&', then on the first '=' only, URL-decoding both sides as UTF-8: "a=1&b" gives a
     * → "1" and b → "". Null gives an empty map, and a later duplicate key overwrites an earlier
     * one.
     */
    private static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            String[] parts = pair.split("=", 2);
            form.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        return form;
    }

    private static void json(HttpExchange exchange, int status, String body) throws IOException {
        // The body is encoded as UTF-8 and sent with the application/json content type.
        LoopbackServer.respond(exchange, status, "application/json", body.getBytes("UTF-8"));
    }

    @Override
    public void close() {
        server.close();
    }
}
