package com.sap.maf.tools.logon.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.sap.maf.tools.logon.core.reg.AppSettings;
import com.sap.maf.tools.logon.core.reg.DeviceInfo;
import com.sap.maf.tools.logon.core.reg.IAppSettingsUploadListener;
import com.sap.maf.tools.logon.core.reg.IRegistrationOutcome;
import com.sap.mobile.lib.clientHubSLL.ClientHub;
import com.sybase.persistence.DataVault;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import standin.RegistrationServer;

/**
 * LogonCore as an application drives it, against the registration server stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class LogonCoreTest {

    /**
     * JUnit builds a new test object for each test, so each test starts with empty queues.
     */
    private final Listener listener = new Listener();
    private RegistrationServer server;
    /**
     * The port the server actually bound, since it is started on port 0.
     */
    private int port;

    /** What LogonCore reports to the application. */
    private static final class Listener implements LogonCoreListener2 {
        /**
         * Unbounded queues: callbacks add without blocking, possibly from other threads, and the
         * test thread takes them in order.
         */
        final BlockingQueue<IRegistrationOutcome> registrations = new LinkedBlockingQueue<>();
        final BlockingQueue<Boolean> deregistrations = new LinkedBlockingQueue<>();
        final BlockingQueue<Boolean> passwordChanges = new LinkedBlockingQueue<>();

        @Override
        public void registrationFinished(IRegistrationOutcome outcome) {
            registrations.add(outcome);
        }

        /**
         * Only the outcome-object form of registrationFinished is recorded; this overload and the
         * settings and trace callbacks below are left empty.
         */
        @Override
        public void registrationFinished(boolean success, String message, int errorCode, DataVault.DVPasswordPolicy policy) {
        }

        @Override
        public void deregistrationFinished(boolean success) {
            deregistrations.add(success);
        }

        @Override
        public void backendPasswordChanged(boolean success) {
            passwordChanges.add(success);
        }

        @Override
        public void applicationSettingsUpdated() {
        }

        @Override
        public void traceUploaded() {
        }
    }

    private interface Call {
        void run() throws Exception;
    }

    @Before
    public void startServer() throws Exception {
        // Accepts backend user "user" with password "secret"; changePassword later alters the
        // password it accepts.
        server = new RegistrationServer("user", "secret");
        // Port 0 lets the system choose a free port; start returns the one bound.
        port = server.start(new InetSocketAddress("127.0.0.1", 0));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static <T> T next(BlockingQueue<T> queue) throws InterruptedException {
        // poll returns null on timeout, so a callback that never comes fails the test after 30
        // seconds instead of hanging it.
        T value = queue.poll(30, TimeUnit.SECONDS);
        assertNotNull("no callback", value);
        return value;
    }

    /**
     * A call that returns normally fails the test, so the null after fail is never returned.
     */
    private static String errorCode(Call call) throws Exception {
        try {
            call.run();
        } catch (LogonCoreException e) {
            return e.getErrorCode();
        }
        fail("no LogonCoreException");
        return null;
    }

    /** Initializes LogonCore for the application and registers it, as an application does. */
    private IRegistrationOutcome register(String appId, String password, AppSettings.SETTINGS_INPUT_FORMAT format) throws Exception {
        LogonCore core = LogonCore.getInstance();
        core.init(RuntimeEnvironment.getApplication(), appId);
        core.setLogonCoreListener(listener);
        LogonCoreContext context = core.getLogonContext();
        context.setHost("127.0.0.1");
        context.setPort(port);
        context.setHttps(false);
        context.setBackendUser("user");
        context.setBackendPassword(password);
        // A null format leaves the choice to LogonCore; the JSON test passes JSON_FORMAT here.
        context.setSettingsFormat(format);
        core.register(context);
        // The outcome arrives through the listener, successful or not; callers assert on it.
        return next(listener.registrations);
    }

    private static BlockingQueue<Boolean> uploads(AppSettings settings) {
        // Receives true when an upload finishes and false when it fails, so next on it waits for
        // the result of one updateDeviceInfo.
        final BlockingQueue<Boolean> uploads = new LinkedBlockingQueue<>();
        settings.setListener(new IAppSettingsUploadListener() {
            @Override
            public void updateAppSettingsFinished() {
                uploads.add(true);
            }

            @Override
            public void updateAppSettingsFailed() {
                uploads.add(false);
            }
        });
        return uploads;
    }

    @Test
    public void registersKeepsTheRegistrationInTheStoreUpdatesSettingsChangesPasswordsAndDeregisters() throws Exception {
        LogonCore core = LogonCore.getInstance();
        IRegistrationOutcome outcome = register("logon", "secret", null);
        assertTrue(outcome.getMessage(), outcome.isSuccessful());
        LogonCoreContext context = core.getLogonContext();
        // No channel was set on the context, and registration settled on REST.
        assertEquals(LogonCore.Channel.REST, context.getChannel());

        core.createStore("Secret123", false);
        core.setSecureStorePasswordPolicy(null);
        core.persistRegistration();
        // For this registration the outcome's message carries the connection id.
        assertEquals(outcome.getMessage(), context.getConnId());
        // The endpoint is built from the host, the bound port and the application id logon.
        assertEquals("http://127.0.0.1:" + port + "/logon", context.getAppEndPointUrl());

        // going to the background locks the store
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.pause().stop().destroy();
        // Taking an activity through pause, stop and destroy locks the store; the unlock below
        // reopens it for the remaining steps.
        assertFalse(core.isStoreOpen());
        core.unlockStore("Secret123");

        // the settings parsed from the registration, updated on the server (PUT of service v1) and read back
        AppSettings settings = core.getAppSettings();
        // Settings come from the registration, and the user name matches the backend user set on
        // the context.
        assertEquals("user", settings.getUserName());
        BlockingQueue<Boolean> uploads = uploads(settings);
        settings.updateDeviceInfo(new DeviceInfo("Pixel", "Android", "phone", "555", "26201"));
        assertTrue(next(uploads));
        assertEquals("Pixel", settings.getDeviceInfo().getModel());

        // The server is switched to the new password first, so the change is checked against it;
        // success arrives on passwordChanges and the context then holds the new password.
        server.changePassword("secret2");
        core.changeBackendPassword("secret2");
        assertTrue(next(listener.passwordChanges));
        assertEquals("secret2", context.getBackendPassword());

        core.changeApplicationPassword("Secret123", "Secret456", false);
        core.lockStore();
        // After the passcode change the old one fails with code 4, the code the retry loop in the
        // policy test counts as a wrong passcode.
        assertEquals("4", errorCode(() -> core.unlockStore("Secret123")));
        core.unlockStore("Secret456");

        core.deregister();
        // Deregistration reports through deregistrationFinished; isRegistered is checked only once
        // true has arrived.
        assertTrue(next(listener.deregistrations));
        assertFalse(core.isRegistered());
        // Removes the store so nothing persisted for this application id remains.
        core.removeStore();
    }

    @Test
    public void wrongCredentialsEndInTheErrorCallback() throws Exception {
        IRegistrationOutcome outcome = register("logonwrong", "wrong", null);
        assertFalse(outcome.isSuccessful());
        // A rejected login comes back as a GenericErrorOutcome carrying AUTHENTICATION_ERROR, and
        // nothing is registered.
        assertEquals(LogonCoreListener.AUTHENTICATION_ERROR, ((GenericErrorOutcome) outcome).getErrorCode());
        assertFalse(LogonCore.getInstance().isRegistered());
    }

    @Test
    public void aContextWithoutHostEndsInTheErrorCallback() throws Exception {
        LogonCore core = LogonCore.getInstance();
        core.init(RuntimeEnvironment.getApplication(), "logonnohost");
        core.setLogonCoreListener(listener);
        LogonCoreContext context = core.getLogonContext();
        context.setHost(null);
        context.setPort(port);
        context.setHttps(false);
        // register blocks while it selects the channel: on its own thread, next() bounds the wait
        Thread registration = new Thread(() -> core.register(context));
        // A daemon thread cannot keep the JVM alive if register never returns; the test only waits
        // for the failed outcome.
        registration.setDaemon(true);
        registration.start();
        assertFalse(next(listener.registrations).isSuccessful());
        assertFalse(core.isRegistered());
    }

    @Test
    public void settingsAreReadAndWrittenAsJsonWhenTheContextAsksForIt() throws Exception {
        LogonCore core = LogonCore.getInstance();
        assertTrue(register("logonjson", "secret", AppSettings.SETTINGS_INPUT_FORMAT.JSON_FORMAT).isSuccessful());
        core.createStore(null, true);
        core.persistRegistration();
        AppSettings settings = core.getAppSettings();
        assertEquals(AppSettings.SETTINGS_INPUT_FORMAT.JSON_FORMAT, settings.settingsFormat);
        // Under JSON the feature vector setting is read back as the Boolean TRUE; a String value
        // would not equal it.
        assertEquals(Boolean.TRUE, settings.getSettingProperties().get(AppSettings.FEATUREVECTOR_POLICY_ALL_ENABLED).getValue());

        BlockingQueue<Boolean> uploads = uploads(settings);
        settings.updateDeviceInfo(new DeviceInfo("Pixel", "Android", "phone", "555", "26201"));
        assertTrue(next(uploads));
        // The last DeviceInfo argument comes back as the IMSI after the upload.
        assertEquals("26201", settings.getDeviceInfo().getImsi());
        // a setting never touched stays null, not the text "null"
        assertNull(settings.getSettingProperties().get("CustomCustom1").getValue());
        core.deregister();
        assertTrue(next(listener.deregistrations));
        core.removeStore();
    }

    @Test
    public void thePasscodePolicyOfTheServerGuardsTheStoreAndTooManyWrongPasscodesRemoveIt() throws Exception {
        // Connection defaults the server hands out at registration: a passcode policy with minimum
        // length 10 and retry limit 2.
        server.setConnectionDefault("PasswordPolicyEnabled", "true");
        server.setConnectionDefault("PasswordPolicyMinLength", "10");
        server.setConnectionDefault("PasswordPolicyRetryLimit", "2");
        LogonCore core = LogonCore.getInstance();
        RegistrationSuccessOutcome outcome = (RegistrationSuccessOutcome) register("logonpolicy", "secret", null);
        // The policy travels with the successful outcome, hence the cast to
        // RegistrationSuccessOutcome.
        assertEquals(10, outcome.getPolicy().getMinLength());
        core.createStore("Secret1234", false);
        core.setSecureStorePasswordPolicy(null);
        core.persistRegistration();
        // Secret12 has 8 characters, fewer than the minimum of 10, so the change fails with code
        // 51.
        assertEquals("51", errorCode(() -> core.changeApplicationPassword("Secret1234", "Secret12", false)));

        core.lockStore();
        // Counts unlock attempts while the code is 4, a wrong passcode. With retry limit 2,
        // attempts one and two give 4 and attempt three gives 3, after which the store is no
        // longer available.
        int attempts = 0;
        String code;
        do {
            attempts++;
            code = errorCode(() -> core.unlockStore("Wrong56789"));
        } while ("4".equals(code));
        assertEquals("3", code);
        assertEquals(3, attempts);
        // The store is gone after the third wrong passcode.
        assertFalse(core.isStoreAvailable());
        // losing the store, LogonCore tries to delete the registration too
        next(listener.deregistrations);
    }

    @Test
    public void aGatewayRegistrationHasNoApplicationSettingsToDownload() throws Exception {
        LogonCore core = LogonCore.getInstance();
        core.init(RuntimeEnvironment.getApplication(), "logongateway");
        core.setLogonCoreListener(listener);
        LogonCoreContext context = core.getLogonContext();
        context.setHost("127.0.0.1");
        context.setPort(port);
        context.setHttps(false);
        // A gateway channel with a ping path, instead of the REST channel chosen by default.
        context.setChannel(LogonCore.Channel.GATEWAY);
        context.setPingpath("bc/ping");
        core.register(context);
        assertTrue(next(listener.registrations).isSuccessful());
        core.createStore(null, true);
        core.persistRegistration();

        core.updateApplicationSettings();
        // After updateApplicationSettings, asking whether the passcode policy changed throws with
        // code AppSettings, since a gateway registration has no application settings.
        assertEquals("AppSettings", errorCode(() -> core.hasPasscodePolicyChanged(new LogonCore.PasscodePolicyChangedListener() {
            @Override
            public void passcodePolicyUpdated(LogonCore.PasscodePolicyState state, DataVault.DVPasswordPolicy policy) {
            }

            @Override
            public void passcodePolicyDownloadFailed() {
            }
        })));
        core.removeStore();
    }

    @Test
    public void withoutTheHubAppLogonCoreGoesOnAlone() throws Exception {
        LogonCore core = LogonCore.getInstance();
        core.init(RuntimeEnvironment.getApplication(), "logonhub");
        // No hub app is present under Robolectric; setSSOPasscode still returns without error and
        // the context reports mcimNotInstalled.
        assertFalse(ClientHub.getInstance().isAvailable());
        core.setSSOPasscode("1234");
        assertEquals(LogonCore.MCIMStatus.mcimNotInstalled, core.getLogonContext().getMCIMState());
        assertFalse(core.getLogonState().isMCIM());
    }
}
