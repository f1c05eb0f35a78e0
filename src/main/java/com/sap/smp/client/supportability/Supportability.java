package com.sap.smp.client.supportability;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.sap.smp.client.version.supportabilityfacade.ComponentVersion;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.EnumSet;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The supportability facade class offering access to tracing (end-to-end) and logging.
 * 
 * <h1>Plugable implementations</h1>
 * This facade gives access to logging and e2e tracing. The actual implementations are loaded by class name at
 * runtime.<br/>
 * <h2>Custom implementation</h2>
 * It is possible to add a <code>sap-supportability.properties</code> file in the <code>assets</code> folder to configure
 * custom implementations.<br/>
 * It has the entries <code>clientLogManager</code> and <code>e2eTraceManager</code> for logging and tracing
 * respectively. The value is a class name which needs to implement the corresponding interface.<br/>
 * <br/>
 * Make sure that the class is accessible at runtime. If it cannot be found or there is no matching implementation of
 * {@link ClientLogManager} or {@link E2ETraceManager}, an <code>IllegalStateException</code> will be thrown when the
 * corresponding manager is requested.<br/>
 * If no file or no corresponding entries are found in the configuration file, the default implementation is used.
 * 
 */
public final class Supportability {
    /**
     * The log tag.
     */
    private static final String TAG = "sap.Supportability";

    /** Property string for getting the configured {@link ClientLogManager} implementation. */
    private static final String PROP_CLM = "clientLogManager";
    /** Property string for getting the configured {@link E2ETraceManager} implementation. */
    private static final String PROP_ETM = "e2eTraceManager";
    /** Name of the configuration file for this facade. */
    private static final String SUPPORTABILITY_CFG = "sap-supportability.properties";
    /** Fully qualified name of the default {@link ClientLogManager} implementation. */
    private static final String DEFAULT_CLM = "com.sap.smp.client.supportability.log.ClientLogManagerImpl";
    /** Fully qualified name of the default {@link E2ETraceManager} implementation. */
    private static final String DEFAULT_ETM = "com.sap.smp.client.supportability.e2e.E2ETraceManagerImpl";

    /** Message used if no log manager was found. */
    private static final String NO_CLM_MSG = "No ClientLogManager is present. "
            + "Make sure you have specified an implementation in the "
            + SUPPORTABILITY_CFG + " file under assets or have included the default implementation libraries in "
            + "the APK! Check the Javadoc of the Supportability class for details!";
    /** Message used if no trace manager was found. */
    private static final String NO_ETM = "No E2ETraceManager is present. "
            + "Make sure you have specified an implementation in the " + SUPPORTABILITY_CFG + " file under assets or "
            + "have included the default implementation libraries in the APK! "
            + "Check the Javadoc of the Supportability class for details!";

    /**
     * The static instance of the supportability facade.
     */
    private static class SingletonHolder {
        /** The instance of the supportability facade. */
        private static final Supportability FACADE = new Supportability();
    }

    /**
     * Properties from the config file.
     */
    private Properties props;

    /**
     * Attempted to load config file.
     */
    private final AtomicBoolean isConfigLoadAttempted = new AtomicBoolean();

    /**
     * Attempted to load log manager.
     */
    private volatile boolean isLogManLoadAttempted;

    /**
     * Attempted to load trace manager.
     */
    private volatile boolean isTraceManLoadAttempted;

    /**
     * Attempted to initialize the {@link ClientLogManager}.
     */
    private final AtomicBoolean isLogManInitialized = new AtomicBoolean();

    /**
     * Attempted to initialize the {@link E2ETraceManager}.
     */
    private final AtomicBoolean isTraceManInitialized = new AtomicBoolean();

    /**
     * The instance of the ClientLogManager impl.
     */
    private volatile ClientLogManager logMan;

    /**
     * The instance of the E2ETraceManager impl.
     */
    private volatile E2ETraceManager traceMan;

    /**
     * Names of the component version classes of the libraries whose versions are logged if present.
     */
    private static final String CLASSVERSIONS[] = {
            "com.sap.smp.client.version.maflogviewer.ComponentVersion",
            "com.sap.smp.client.version.mafuicomponents.ComponentVersion",
            "com.sap.smp.client.version.coreservices.ComponentVersion",
            "com.sap.smp.client.version.maflogonui.ComponentVersion",
            "com.sap.smp.client.version.maftreeview.ComponentVersion",
            "com.sap.smp.client.version.maflocaleawarecontrols.ComponentVersion",
            "com.sap.smp.client.version.maflogger.ComponentVersion",
            "com.sap.smp.client.version.elapsedtimemeter.ComponentVersion",
            "com.sap.smp.client.version.sdmdatasource.ComponentVersion",
            "com.sap.smp.client.version.cache.ComponentVersion",
            "com.sap.smp.client.version.cdsprovider.ComponentVersion",
            "com.sap.smp.client.version.connectivity.ComponentVersion",
            "com.sap.smp.client.version.smpclient.ComponentVersion",
            "com.sap.smp.client.version.commoncertificateprovider.ComponentVersion",
            "com.sap.smp.client.version.mafsettingscreen.ComponentVersion",
            "com.sap.smp.client.version.maflogonimo.ComponentVersion",
            "com.sap.smp.client.version.afariaprovider.ComponentVersion",
            "com.sap.smp.client.version.mobileplace.ComponentVersion",
            "com.sap.smp.client.version.supportabilityfacade.ComponentVersion",
            "com.sap.smp.client.version.mafextensibility.ComponentVersion",
            "com.sap.smp.client.version.usage.ComponentVersion",
            "com.sap.smp.client.version.httpconvauthflows.ComponentVersion",
            "com.sap.smp.client.version.parser.ComponentVersion",
            "com.sap.smp.client.version.mafcalendar.ComponentVersion",
            "com.sap.smp.client.version.clientlog.ComponentVersion",
            "com.sap.smp.client.version.mafsdmdatasourceadapter.ComponentVersion",
            "com.sap.smp.client.version.common.ComponentVersion",
            "com.sap.smp.client.version.federationprovider.ComponentVersion",
            "com.sap.smp.client.version.datavaultlib.ComponentVersion",
            "com.sap.smp.client.version.e2etrace.ComponentVersion",
            "com.sap.smp.client.version.odataonlinecore.ComponentVersion",
            "com.sap.smp.client.version.federation.ComponentVersion",
            "com.sap.smp.client.version.persistence.ComponentVersion",
            "com.sap.smp.client.version.odataonline.ComponentVersion",
            "com.sap.smp.client.version.clienthubsll.ComponentVersion",
            "com.sap.smp.client.version.xscriptparser.ComponentVersion",
            "com.sap.smp.client.version.request.ComponentVersion",
            "com.sap.smp.client.version.clienthubappsll.ComponentVersion",
            "com.sap.smp.client.version.odatav4onlinecore.ComponentVersion",
            "com.sap.smp.client.version.odataapi.ComponentVersion",
            "com.sap.smp.client.version.httpconversation.ComponentVersion",
            "com.sap.smp.client.version.maflogoncore.ComponentVersion",
            "com.sap.smp.client.version.mafformatters.ComponentVersion", };
    /**
     * Private ClientLogger Id.
     */
    private static final String LOGGER_ID = "com.sap.smp.supportability";
    /**
     * Private ClientLogger Id.
     */
    private static final String LOGGER_ID_FOR_ALL_LIBRARY = "com.sap.smp.supportability.all_libraryversions";

    /*
     * Logs the version info for the supportability facade only.
     */
    static {
        // Runs once when the class is first initialized, before any logger manager exists, so it
        // writes straight to the platform log.
        Log.i(TAG, ComponentVersion.getAllInfo());
    }

    /**
     * Returns the supportability facade to get access to logging and tracing.
     * 
     * @return The supportability facade.
     */
    public static Supportability getInstance() {
        // The holder class defers creating the instance until first access, and class
        // initialization makes that thread-safe.
        return SingletonHolder.FACADE;
    }

    /**
     * Returns a client logger for the given id.
     * 
     * @param parent
     *            A context, e.g. an activity object.
     * @param loggerID
     *            A unique ID to identify the logger for control and maintenance.
     * @return A valid client logger instance to create logs.
     */
    @SuppressWarnings("WeakerAccess")
    public ClientLogger getClientLogger(Context parent, String loggerID) {
        // The application context is used so an activity is not held by the singleton; the call
        // throws if no log manager could be loaded.
        initClientLogger(parent.getApplicationContext());
        return logMan.getLogger(loggerID);
    }

    /**
     * Provides access to the {@link ClientLogManager} which is being used.
     * 
     * @param parent
     *            A context, e.g. an activity object.
     * @return The {@link ClientLogManager} instance used for creating all loggers.
     */
    @SuppressWarnings("WeakerAccess")
    public ClientLogManager getClientLogManager(Context parent) {
        initClientLogger(parent.getApplicationContext());
        return logMan;
    }

    /**
     * Provides access to the {@link E2ETraceManager} which is being used.
     * 
     * @param parent
     *            A context, e.g. an activity object.
     * @return The {@link E2ETraceManager} instance used for controlling tracing.
     */
    public E2ETraceManager getE2ETraceManager(Context parent) {
        initE2ETrace(parent.getApplicationContext());
        return traceMan;
    }

    /**
     * Convenience for getting the currently active E2E Trace.
     * 
     * @return The trace or null if none active.
     */
    @SuppressWarnings("unused")
    public E2ETrace getE2ETrace() {
        // Unlike the getters above, this does not initialize anything and returns null if the
        // trace manager was never set up.
        return traceMan != null ? traceMan.getActiveTrace() : null;
    }

    /**
     * Loads the configuration file and stores it in the {@link #props} field.
     * 
     * @param parent
     *            A context to access the assets directory.
     */
    private void loadConfig(Context parent) {
        /*
         * Don't attempt multiple times to load if it's not present.
         */
        if (props == null && isConfigLoadAttempted.compareAndSet(false, true)) {
            AssetManager assets = parent.getAssets();
            InputStream resourcesStream = null;

            try {
                // A missing file is not an error; it leaves props null and the defaults are used.
                resourcesStream = assets.open(SUPPORTABILITY_CFG);
            } catch (IOException e) {
                // Supportability config file not found in assets.
            }

            if (resourcesStream != null) {
                props = new Properties();

                try {
                    // A present but unreadable file throws; props is then already assigned,
                    // partially filled, and no later reload happens.
                    props.load(resourcesStream);
                } catch (IOException e) {
                    Log.e(TAG, "Error occured reading " + SUPPORTABILITY_CFG, e);
                    throw new IllegalStateException(e);
                } finally {
                    closeStream(resourcesStream);
                }
            }
        }
    }

    /**
     * Closes the given stream.
     * 
     * @param stream
     *            The stream to be closed.
     */
    private void closeStream(InputStream stream) {
        try {
            stream.close();
        } catch (IOException e) {
            Log.e(TAG, "Error occured closing stream of " + SUPPORTABILITY_CFG, e);
            throw new IllegalStateException(e);
        }
    }

    /**
     * Loads the config file and creates a logger instance.
     * 
     * @param parent
     *            Context parent used to load the config file.
     */
    private void initClientLogger(Context parent) {
        // Double-checked locking; logMan is volatile so a fully constructed instance is visible
        // outside the lock.
        if (logMan == null) {
            synchronized (this) {
                if (logMan == null && !isLogManLoadAttempted) {
                    // Set before loading so a failed load is not repeated; every later call then
                    // throws the missing manager message.
                    isLogManLoadAttempted = true;
                    loadConfig(parent);

                    // Check if there is a property.
                    String clmClassName = null;

                    if (props != null) {
                        clmClassName = props.getProperty(PROP_CLM);
                    }

                    // If there is no property, use the default.
                    if (clmClassName == null) {
                        Log.d(TAG, "Falling back to default ClientLogManager implementation.");
                        clmClassName = DEFAULT_CLM;
                    }

                    // Try to instantiate the implementation.
                    try {
                        Class<ClientLogManager> clmInterface = ClientLogManager.class;
                        // The unchecked cast is only trusted after the assignability check below.
                        @SuppressWarnings("unchecked") Class<? extends ClientLogManager> clmImpl = (Class<? extends ClientLogManager>) Class
                                .forName(clmClassName);

                        if (clmInterface.isAssignableFrom(clmImpl)) {
                            // Requires a public no-argument constructor; other constructor
                            // exceptions are not caught here.
                            logMan = clmImpl.newInstance();
                        } else {
                            Log.w(TAG, "ClientLogManager implementation does not implement required interfaces: "
                                    + clmClassName);
                        }
                    } catch (ClassNotFoundException e) {
                        Log.w(TAG, "Unable to load ClientLogManager implementation: " + clmClassName, e);
                    } catch (InstantiationException e) {
                        Log.w(TAG, "Unable to instantiate ClientLogManager implementation: " + clmClassName, e);
                    } catch (IllegalAccessException e) {
                        Log.w(TAG, "Unable to access ClientLogManager implementation for instantiation: " + clmClassName, e);
                    }

                    // Log how clm was loaded

                    if (logMan != null) {
                        Log.d(TAG, "Successfully loaded ClientLogManager implementation: " + logMan.getClass());
                    }
                }
            }
        }

        // Thrown on every call once loading has failed, not only the first.
        if (logMan == null) {
            throw new IllegalStateException(NO_CLM_MSG);
        }

        // initialize instance of supportability logger
        if (isLogManInitialized.compareAndSet(false, true)) {
            logMan.init(parent);

            // Log the version of library, temporarily raising the level to INFO.
            ClientLogger logger = logMan.getLogger(LOGGER_ID);
            // The old level is saved so the version info is logged at INFO without changing the
            // caller-visible level afterwards.
            ClientLogLevel loggerloglevel = logger.getLogLevel();
            logMan.setLogLevel(ClientLogLevel.INFO, LOGGER_ID);
            logger.logInfo(ComponentVersion.getAllInfo());
            logMan.setLogLevel(loggerloglevel, LOGGER_ID);

            // initialise client logger dedicated to the library versions
            ClientLogger loggerLib = logMan.getLogger(LOGGER_ID_FOR_ALL_LIBRARY);
            // This logger is left at INFO and console plus filesystem output permanently.
            logMan.setLogLevel(ClientLogLevel.INFO, LOGGER_ID_FOR_ALL_LIBRARY);
            logMan.setLogDestination(EnumSet.of(ClientLogDestination.CONSOLE, ClientLogDestination.FILESYSTEM),
                    LOGGER_ID_FOR_ALL_LIBRARY);

            loggerLib.logInfo("Available SMPSDK Library Versions in this project:");

            for (int index = 0; index < CLASSVERSIONS.length; index++) {
                try {
                    // Missing component classes are expected and skipped, so only libraries
                    // packaged with the app are listed.
                    Class<?> classV = Class.forName(CLASSVERSIONS[index]);
                    try {
                        Method method = classV.getMethod("getAllInfo", new Class[0]);
                        try {
                            // getAllInfo is invoked as a static method, hence the null receiver.
                            loggerLib.logInfo(method.invoke(null).toString());
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                } catch (ClassNotFoundException e) {
                    // component is not available in the current project version
                }
            }
        }
    }

    /**
     * Loads the config file and creates a trace manager instance.
     * 
     * @param parent
     *            Context parent used to load the config file.
     */
    private void initE2ETrace(Context parent) {
        if (traceMan == null) {
            synchronized (this) {
                // Same double-checked pattern as the log manager; a failed attempt is never
                // retried and every later call throws.
                if (traceMan == null && !isTraceManLoadAttempted) {
                    isTraceManLoadAttempted = true;
                    loadConfig(parent);

                    // Check if there is a property.
                    String etmClassName = null;

                    if (props != null) {
                        etmClassName = props.getProperty(PROP_ETM);
                    }

                    // If there is no property, use the default.
                    if (etmClassName == null) {
                        Log.d(TAG, "Falling back to default E2ETraceManager implementation.");
                        etmClassName = DEFAULT_ETM;
                    }

                    // Try to instantiate the implementation.
                    try {
                        Class<E2ETraceManager> etmInterface = E2ETraceManager.class;
                        @SuppressWarnings("unchecked") Class<? extends E2ETraceManager> etmImpl = (Class<? extends E2ETraceManager>) Class
                                .forName(etmClassName);

                        if (etmInterface.isAssignableFrom(etmImpl)) {
                            traceMan = etmImpl.newInstance();
                        } else {
                            Log.w(TAG, "E2ETraceManager implementation does not implement required interfaces: "
                                    + etmClassName);
                        }
                    } catch (ClassNotFoundException e) {
                        Log.w(TAG, "Unable to load E2ETraceManager implementation: " + etmClassName, e);
                    } catch (InstantiationException e) {
                        Log.w(TAG, "Unable to instantiate E2ETraceManager implementation: " + etmClassName, e);
                    } catch (IllegalAccessException e) {
                        Log.w(TAG, "Unable to access E2ETraceManager implementation for instantiation: " + etmClassName, e);
                    }

                    // Log how etm was loaded

                    if (traceMan != null) {
                        Log.d(TAG, "Successfully loaded E2ETraceManager implementation: " + traceMan.getClass());
                    }
                }
            }
        }

        if (traceMan == null) {
            throw new IllegalStateException(NO_ETM);
        }

        // initialize instance of tracelog
        if (isTraceManInitialized.compareAndSet(false, true)) {
            // Initialization runs once; concurrent callers may use the manager before init
            // finishes.
            traceMan.init(parent);
        }
    }

}
