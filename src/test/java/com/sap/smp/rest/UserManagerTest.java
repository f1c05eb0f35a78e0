/*
 * Registers a user against a RegistrationServer on a loopback port and checks what the
 * asynchronous registration listener reports. Each test builds its UserManager through
 * userManager, which also creates the RequestManager that tearDown terminates. register calls
 * registerUser and then takes the listener's Result from a queue. The tests cover a full round of
 * registering, reading and updating settings and deleting, a captcha challenge answered by a
 * listener, and a rejected password.
 */
package com.sap.smp.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.sap.mobile.lib.configuration.Preferences;
import com.sap.mobile.lib.request.ConnectivityParameters;
import com.sap.mobile.lib.request.RequestManager;
import com.sap.mobile.lib.supportability.Logger;
import com.sap.smp.rest.SMPClientListeners.ISMPUserRegistrationListener;
import com.sap.smp.rest.SMPClientListeners.ISMPUserRegistrationListener.State;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.RegistrationServer;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    /** What the registration listener was told. */
    static final class Result {
        final State state;
        final ClientConnection connection;
        /**
         * Holds the error code as the listener passed it; only the failure test reads it.
         */
        final int errorCode;

        Result(State state, ClientConnection connection, int errorCode) {
            this.state = state;
            this.connection = connection;
            this.errorCode = errorCode;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final Logger logger = new Logger();
    /**
     * Filled on the listener's callback thread and drained by register with a timeout, so the test
     * thread waits for the callback instead of racing it.
     */
    private final BlockingQueue<Result> results = new LinkedBlockingQueue<Result>();
    private RegistrationServer server;
    private String host;
    private RequestManager requestManager;

    @Before
    public void setUp() throws Exception {
        // The server is created with this user name and password; each test gives the client
        // either the same password or a different one.
        server = new RegistrationServer("jane", "secret");
        // start returns the port it bound, and port 0 lets the system pick a free one.
        host = "http://127.0.0.1:" + server.start(new InetSocketAddress("127.0.0.1", 0));
    }

    @After
    public void tearDown() {
        // requestManager is assigned only in userManager, so every test must call it before
        // tearDown runs.
        requestManager.terminate();
        server.stop();
    }

    private UserManager userManager(String password) {
        ConnectivityParameters parameters = new ConnectivityParameters();
        parameters.setUserName("jane");
        parameters.setUserPassword(password);
        requestManager = new RequestManager(logger, new Preferences(context, logger), parameters, 1);
        ClientConnection connection = new ClientConnection(context, "com.example.app", "default", "sc", requestManager);
        // The profile is the server's base URL, so all requests of this connection go to the
        // loopback server.
        connection.setConnectionProfile(host);
        UserManager userManager = new UserManager(connection);
        userManager.setUserRegistrationListener(new ISMPUserRegistrationListener() {
            @Override
            public void onAsyncRegistrationResult(State state, ClientConnection clientConnection, int errorCode,
                    String errorMessage) {
                results.add(new Result(state, clientConnection, errorCode));
            }
        });
        return userManager;
    }

    private Result register(UserManager userManager) throws Exception {
        // registerUser must return true; the outcome itself arrives later through the listener and
        // is awaited for up to twenty seconds.
        assertTrue(userManager.registerUser(false));
        Result result = results.poll(20, TimeUnit.SECONDS);
        assertNotNull("no registration result", result);
        return result;
    }

    @Test
    public void registersReadsAndUpdatesSettingsAndUnregisters() throws Exception {
        UserManager userManager = userManager("secret");
        Result result = register(userManager);
        assertEquals(State.SUCCESS, result.state);
        String id = userManager.getApplicationConnectionId();
        assertFalse(id.isEmpty());
        ClientConnection connection = result.connection;
        // The connection handed to the listener carries the same id the manager reports.
        assertEquals(id, connection.getAppConnID());

        AppSettings settings = new AppSettings(connection);
        assertEquals("Android", settings.getConfigProperty("d:DeviceType"));
        assertEquals("jane", settings.getConfigPropertyMap().get("d:UserName"));
        // These values come from the server's settings; 8 is the minimum password length it
        // publishes.
        assertEquals(8, settings.getPasswordPolicy().getMinLength());
        HashMap<String, String> update = new HashMap<String, String>();
        update.put("d:CustomCustom1", "blue");
        settings.setConfigProperty(update);
        // A fresh AppSettings reads the value back, showing the update reached the server rather
        // than only a local object.
        assertEquals("blue", new AppSettings(connection).getConfigProperty("d:CustomCustom1"));
        try {
            settings.getConfigProperty("d:NoSuchSetting");
            fail();
        } catch (SMPException e) {
            // An unknown property surfaces as an SMPException with EMPTY_RESPONSE_FROM_SERVER
            // instead of a null value.
            assertEquals(SMPException.EMPTY_RESPONSE_FROM_SERVER, e.getErrorCode());
        }

        userManager.deleteUser();
        assertFalse(userManager.isUserRegistered());
        // The removed id is put back on the connection so the next settings request still targets
        // the deleted registration, which the server answers with 404.
        connection.setAppConnID(id);
        try {
            settings.getConfigPropertyMap();
            fail();
        } catch (SMPException e) {
            assertEquals(404, e.getErrorCode());
        }
    }

    @Test
    public void aCaptchaChallengeIsAnsweredAndTheRegistrationGoesOn() throws Exception {
        server.requireCaptcha();
        UserManager userManager = userManager("secret");
        // The listener gets the challenge XML and returns the reply; stripping the captcha tags
        // leaves only the text inside them.
        userManager.setCaptchaChallengeListener(xml -> xml.replaceAll("</?captcha>", ""));
        Result result = register(userManager);
        assertEquals(State.SUCCESS, result.state);
        assertTrue(userManager.isUserRegistered());
    }

    @Test
    public void wrongPasswordFailsTheRegistration() throws Exception {
        UserManager userManager = userManager("wrong");
        Result result = register(userManager);
        assertEquals(State.FAILURE, result.state);
        // The server's 401 status is passed through as the listener's error code.
        assertEquals(401, result.errorCode);
        assertFalse(userManager.isUserRegistered());
    }
}
