package standin;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sap.xscript.atom.AtomValue;
import com.sap.xscript.csdl.CsdlDocument;
import com.sap.xscript.csdl.CsdlParser;
import com.sap.xscript.data.DataContext;
import com.sap.xscript.data.EntitySet;
import com.sap.xscript.data.EntityType;
import com.sap.xscript.data.EntityValue;
import com.sap.xscript.json.JsonObject;
import com.sap.xscript.json.JsonReader;
import com.sap.xscript.json.JsonValue;
import com.sap.xscript.xml.XmlDocument;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RegistrationServerTest {

    /** The registration entry com.sap.smp.rest.UserManager posts. */
    private static final String REGISTRATION = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<entry xmlns=\"http://www.w3.org/2005/Atom\"\n"
        + "xmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\"\n"
        + "xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\">\n<title type=\"text\"/>\n<updated></updated>\n"
        + "<author><name/></author>\n<category term=\"applications.Connection\" scheme=\"http://schemas.microsoft.com/ado/2007/08/dataservices/scheme\"/>\n"
        + "<content type=\"application/xml\">\n<m:properties><d:DeviceType>Android</d:DeviceType>\n</m:properties>\n</content>\n</entry>";

    private RegistrationServer server;
    private String base;

    @Before
    public void start() throws IOException {
        server = new RegistrationServer("user", "secret");
        base = "http://127.0.0.1:" + server.start(new InetSocketAddress("127.0.0.1", 0));
    }

    @After
    public void stop() {
        server.stop();
    }

    private HttpURLConnection call(String method, String path, String body, String... headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("user:secret".getBytes(UTF_8)));
        for (int i = 0; i < headers.length; i += 2) {
            connection.setRequestProperty(headers[i], headers[i + 1]);
        }
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(UTF_8));
            }
        }
        connection.getResponseCode();
        return connection;
    }

    private static String body(HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }

    @Test
    public void registersReadsMergesUploadsAndDeletesAConnectionAsTheRestClientSpeaksIt() throws IOException {
        HttpURLConnection ping = (HttpURLConnection) new URL(base + "/bc/ping").openConnection();
        assertEquals(200, ping.getResponseCode());
        assertNotNull(ping.getHeaderField("X-SMP"));
        HttpURLConnection anonymous = (HttpURLConnection) new URL(base + "/odata/applications/v1/app1/Connections").openConnection();
        assertEquals(401, anonymous.getResponseCode());
        assertTrue(anonymous.getHeaderField("WWW-Authenticate").startsWith("Basic "));

        String connections = "/odata/applications/v1/app1/Connections";
        server.requireCaptcha();
        HttpURLConnection challenge = call("POST", connections, REGISTRATION, "Content-Type", "application/atom+xml;charset=utf-8");
        assertEquals(401, challenge.getResponseCode());
        assertEquals("CAPTCHA", challenge.getHeaderField("WWW-Authenticate"));
        String captcha = new String(challenge.getErrorStream().readAllBytes(), UTF_8).replaceAll("</?captcha>", "");
        HttpURLConnection registration = call("POST", connections, REGISTRATION, "Content-Type", "application/atom+xml;charset=utf-8",
            "X-SUP-CAPTCHA-TEXT", captcha, "Accept", "application/xml,application/atom+xml");
        assertEquals(201, registration.getResponseCode());
        String id = registration.getHeaderField("X-SMP-APPCID");
        assertTrue(body(registration).contains("<d:ApplicationConnectionId>" + id + "</d:ApplicationConnectionId>"));

        String connection = connections + "('" + id + "')";
        String merge = REGISTRATION.replace("<d:DeviceType>Android</d:DeviceType>", "<d:DeviceModel>Pixel</d:DeviceModel>");
        assertEquals(200, call("POST", connection, merge, "Content-Type", "application/atom+xml;charset=utf-8", "X-HTTP-METHOD", "MERGE").getResponseCode());
        assertEquals(400, call("POST", connection, merge.replace("DeviceModel", "UserName"),
            "Content-Type", "application/atom+xml", "X-HTTP-METHOD", "MERGE").getResponseCode());
        String json = body(call("GET", connection, null, "Accept", "application/json"));
        assertTrue(json, json.contains("\"DeviceType\":\"Android\"") && json.contains("\"DeviceModel\":\"Pixel\"") && json.contains("\"UserName\":\"user\""));

        String multipart = "multipart/form-data; boundary=----MyCustomBTXBoundary";
        assertEquals(404, call("POST", "/btx/app1/", "trace", "Content-Type", multipart).getResponseCode());
        assertEquals(403, call("POST", "/btx/app2/", "trace", "Content-Type", multipart, "X-SUP-APPCID", id).getResponseCode());
        assertEquals(201, call("POST", "/btx/app1/", "trace", "Content-Type", multipart, "X-SUP-APPCID", id).getResponseCode());
        assertEquals("trace", new String(server.uploads().get(0).body(), UTF_8));

        assertEquals(204, call("DELETE", connection, null, "Content-Type", "application/atom+xml").getResponseCode());
        assertEquals(404, call("GET", connection, null).getResponseCode());
    }

    @Test
    public void metadataAndEntriesReadWithXscriptAsTheAppSettingsParserReadsThem() throws IOException {
        // the rewrites reg/AppSettingsParser applies before it parses
        String metadata = body(call("GET", "/odata/applications/v1/app1/$metadata", null, "Accept", "application/xml,application/atom+xml"))
            .replaceAll("<Property Name=\"FeatureVectorPolicy\" Type=\"applications.FeatureVectorPolicy\" Nullable=\"true\" CollectionKind=\"Collection\"></Property>",
                "<Property Name=\"FeatureVectorPolicy\" Type=\"Collection(applications.FeatureVectorPolicy)\" Nullable=\"true\"></Property>");
        CsdlDocument document = new CsdlParser().parse(metadata, "");
        EntitySet connections = document.getEntitySets().get("applications.Container/Connections");
        EntityType connection = connections.getEntityType();
        assertEquals("ApplicationConnectionId", connection.getKeyProperties().get(0).getName());
        assertTrue(connection.getProperty("PasswordPolicyEnabled").getReadOnly());
        assertTrue(!connection.getProperty("DeviceModel").getReadOnly());
        assertTrue(connection.getProperty("FeatureVectorPolicy").getDataType().isComplexList());

        HttpURLConnection registration = call("POST", "/odata/applications/v1/app1/Connections", "{\"DeviceType\":\"Android\",\"BlackberryBESListenerPort\":7}",
            "Content-Type", "application/json", "Accept", "application/json");
        String id = registration.getHeaderField("X-SMP-APPCID");
        JsonObject d = ((JsonObject) JsonReader.read(body(registration))).getObject("d");
        d.setArray("FeatureVectorPolicy", d.getObject("FeatureVectorPolicy").getArray("results"));
        EntityValue fromJson = JsonValue.getEntity(d, connection, new DataContext(document).forVersion(document.getVersionCode()).forEntity(connections));
        assertEquals(id, connection.getProperty("ApplicationConnectionId").getString(fromJson));
        assertEquals(7, connection.getProperty("BlackberryBESListenerPort").getInt(fromJson));
        assertEquals(10, connection.getProperty("PasswordPolicyRetryLimit").getInt(fromJson));

        String atom = body(call("GET", "/odata/applications/v1/app1/Connections('" + id + "')", null, "Accept", "application/xml,application/atom+xml"))
            .replaceAll("m:type=\"Bag", "m:type=\"Collection").replaceAll("<d:element", "<d:element m:type=\"Collection(applications.FeatureVectorPolicy)\"");
        EntityValue fromAtom = AtomValue.getEntity(XmlDocument.parse(atom).getRootElement(), connection,
            new DataContext(document).forVersion(document.getVersionCode()).forEntity(connections));
        assertEquals(fromJson.toString(), fromAtom.toString());
        assertEquals("Android", connection.getProperty("DeviceType").getString(fromAtom));
    }
}
