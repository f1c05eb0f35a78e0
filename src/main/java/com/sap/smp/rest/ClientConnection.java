/*
 * Wraps a RequestManager to set per-server route headers and to upload end-to-end business
 * transaction trace XML. The shared CoreServicesSupportabilitySettings singleton decides, at each
 * call, whether the supportability ClientLogger or the request manager's ILogger is used, and
 * whether the trace methods may run. The setConnectionProfile overloads store the base URL in
 * serverHost and put domain, application connection and security config headers on that route;
 * setApplicationConnectionID later edits the route for the stored serverHost, so it expects a
 * profile to be set first. uploadTrace sends a multipart POST and blocks in performRequest until
 * onSuccess or onError sets requestDone under lockObject. onError leaves an SMPException in a
 * field that uploadTrace reads, clears and rethrows.
 */
package com.sap.smp.rest;

import android.content.Context;
import android.util.Log;

import com.sap.mobile.lib.configuration.PreferencesException;
import com.sap.mobile.lib.request.BaseRequest;
import com.sap.mobile.lib.request.INetListener;
import com.sap.mobile.lib.request.IRequest;
import com.sap.mobile.lib.request.IRequestStateElement;
import com.sap.mobile.lib.request.IResponse;
import com.sap.mobile.lib.request.RequestManager;
import com.sap.mobile.lib.request.RouteManager;
import com.sap.mobile.lib.request.SUPRoute;
import com.sap.mobile.lib.supportability.ILogger;
import com.sap.mobile.lib.supportability.Logger;
import com.sap.mobile.lib.supportability.SDMLogger;
import com.sap.smd.e2e.trace.bustrans.BusTransXmlWriter;
import com.sap.smd.e2e.trace.bustrans.impl.TraceController;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;
import com.sap.smp.client.version.coreservices.ComponentVersion;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EntityUtils;

/**
 * Implements INetListener so that requests sent by performRequest report back to this same
 * object's onSuccess and onError.
 */
@Deprecated
public class ClientConnection implements INetListener {
    /**
     * Set by uploadTrace before its request; the callbacks log success or build an upload
     * exception only while it is true, and onSuccess resets it.
     */
    private boolean                             isBTXUpload;

    private SDMLogger                           logger;

    /**
     * Taken from the request manager in the constructor, and only when the settings do not select
     * the supportability library; otherwise it stays null unless setDefaultLogger is called.
     */
    private ILogger                             defaultLogger;

    /**
     * Assigned only in the constructor, and only when the settings select the supportability
     * library.
     */
    private ClientLogger                        smpLogger;
    private String                              m_applicationID       = "";
    private String                              m_domain              = "";
    private String                              m_SecurityConfig      = "";
    /**
     * Base URL stored by both setConnectionProfile overloads; it is the route key for
     * setApplicationConnectionID and the prefix of the upload URL in uploadTrace.
     */
    private String                              serverHost            = "";
    /**
     * Sent as the X-SUP-APPCID header and used as the trace device ID in startTrace.
     */
    private String                              m_AppconnID           = "";
    private static final String                 EMPTY                 = "";
    public static final String                  LOGGER_ID             = "com.sap.smp.coreservices";

    private RequestManager                      defaultRequestManager;

    /**
     * Monitor that performRequest waits on and that onSuccess and onError notify.
     */
    private final Object                        lockObject            = new Object();

    /**
     * Completion flag for the single request in flight; it is reset before each request and set
     * only inside the callbacks.
     */
    private volatile boolean                    requestDone           = false;

    /**
     * Passes an error from onError back to uploadTrace, which runs on the thread that waited for
     * the request.
     */
    private SMPException                        smpException          = null;
    private SMPException                        tempException         = null;

    /**
     * Logs component version info first and validates requestManager only afterwards, so the
     * version line is written even when construction fails. Any exception raised while storing the
     * fields or writing the preference is logged and swallowed, so the object is still returned.
     */
    public ClientConnection(Context context,String applicationID, String domain, String SecurityConfig,
            RequestManager requestManager) {

        // Records whether the version info reached one of the two loggers; the finally block falls
        // back to the Android log if it did not, including when getClientLogger throws.
        boolean initialLogPrinted = false;
        try {

            if (CoreServicesSupportabilitySettings.getInstance().isUsingSupportability()) {
                smpLogger = Supportability.getInstance().getClientLogger(context, LOGGER_ID);
                if(ClientLogLevel.INFO.isEnabled(smpLogger.getLogLevel())){
                    smpLogger.logInfo(ComponentVersion.getAllInfo()); 
                    initialLogPrinted = true;
                }
            } else if (requestManager != null) {
                defaultLogger = requestManager.getLogger();
                if (defaultLogger.canLog() && defaultLogger.getLogLevel() <= 4) {
                    defaultLogger.i("SMP_REST", ComponentVersion.getAllInfo());
                    initialLogPrinted = true;
                }
            }
        } finally {
            // Fall back to the Android log if the version info could not be logged otherwise
            if (!initialLogPrinted) {
                Log.i(LOGGER_ID, ComponentVersion.getAllInfo());
            }
        }

        if (requestManager == null) {
            if (!CoreServicesSupportabilitySettings.getInstance().isUsingSupportability()) {
                if (defaultLogger != null) {
                    defaultLogger.e("SMP_REST", "Failed to initialize the ClientConnection, requestManager is null.");
                }
            } else {
                smpLogger.logError("Failed to initialize the ClientConnection, requestManager is null.");
            }

            // Thrown only after the version info has already been logged above.
            throw new IllegalArgumentException("The parameter 'requestManager' must not be null.");
        }

        try {

            m_applicationID = applicationID;
            m_domain = domain;
            m_SecurityConfig = SecurityConfig;
            defaultRequestManager = requestManager;
            // Forces the socket connection handler for this manager; performRequest writes the
            // same preference again before each request.
            defaultRequestManager.getPreferences().setStringPreference("CONNECTIVITY_HANDLER_CLASS_NAME", "com.sap.mobile.lib.request.SocketConnectionHandler");

            if (!CoreServicesSupportabilitySettings.getInstance().isUsingSupportability()) {
                defaultLogger.v("SMP_REST", "ClientConnection initialized.");
            } else {
                smpLogger.logDebug("ClientConnection initialized.");
            }

        } catch (Exception e) {
            if (!CoreServicesSupportabilitySettings.getInstance().isUsingSupportability()) {
                defaultLogger.e("SMP_REST", "Failed to initialize the ClientConnection", e);
            } else {
                smpLogger.logError("Failed to initialize the ClientConnection", e);
            }
        }
    }

    /**
     * Stores the ID and then updates the route for the current serverHost: a null ID removes the
     * X-SUP-APPCID header, and any other value, empty included, sets it. Each call also removes
     * the route's Cookie header. If the route lookup fails, the error is logged as a warning and
     * the new ID stays stored.
     */
    public void setApplicationConnectionID(String appcid) {
        m_AppconnID = appcid;
        SUPRoute routemanager;
        if (!CoreServicesSupportabilitySettings.getInstance().isUsingSupportability()) {
            defaultLogger.v("SMP_REST", "inside setApplicationConnectionID");
        } else {
            smpLogger.logDebug("inside setApplicationConnectionID");
        }

        try {
            routemanager = RouteManager.getRoute(serverHost);
            if (m_AppconnID != null) {
                routemanager.setheaders("X-SUP-APPCID", m_AppconnID);
            } else {
                routemanager.removeHeader("X-SUP-APPCID");
            }
            routemanager.removeHeader("Cookie");
        } catch (Exception e) {
            if (!CoreServicesSupportabilitySettings.getInstance().isUsingSupportability()) {
                defaultLogger.w("SMP_REST", "Error getting the route instance", e);
            } else {
                smpLogger.logWarning("Error getting the route instance", e);
            }
        }
    }

    /**
     * Uses the address as given as the route key. Each header is set only when its value is
     * non-null, and X-SUP-APPCID is also skipped when empty; null values never remove a header set
     * earlier. serverHost is updated only after the headers.
     */
    public void setConnectionProfile(String serverAddr) {
        SUPRoute routeManager = RouteManager.getRoute(serverAddr);

        if (m_domain != null) {
            routeManager.setheaders("X-SUP-Domain", m_domain);
        }
        if (m_AppconnID != null && !EMPTY.equals(m_AppconnID)) {
            routeManager.setheaders("X-SUP-APPCID", m_AppconnID);
        }
        if (m_SecurityConfig != null) {
            routeManager.setheaders("X-SUP-SC", m_SecurityConfig);
        }

        serverHost = serverAddr;
    }

    public void setConnectionProfile(boolean useHttp, String serverName, String port, String m_context,
            String m_roundhouse) {
        StringBuilder host = new StringBuilder();
        SUPRoute route;
        // Constructing the URL
        if (useHttp) {
            host.append("http://").append(serverName);
        } else {
            host.append("https://").append(serverName);
        }
        // A null, empty or "0" port is left out, so the scheme's default port applies.
        if (port != null && !EMPTY.equals(port) && !("0").equals(port)) {
            host.append(":").append(port);
        }
        if (m_context != null && !EMPTY.equals(m_context)) {
            host.append("/").append(m_context);
        }
        // A null, empty or "0" roundhouse segment is omitted, and any other value is appended
        // after the context.
        if (m_roundhouse != null && !EMPTY.equals(m_roundhouse) && !m_roundhouse.equalsIgnoreCase("0")) {
            host.append("/").append(m_roundhouse);
        }

        // serverHost is stored before the headers are set.
        serverHost = host.toString();
        route = RouteManager.getRoute(host.toString());

        // Setting the request headers
        if (m_domain != null) {
            route.setheaders("X-SUP-Domain", m_domain);
        }
        if (m_AppconnID != null) {
            route.setheaders("X-SUP-APPCID", m_AppconnID);
        }
        if (m_SecurityConfig != null) {
            route.setheaders("X-SUP-SC", m_SecurityConfig);
        }
    }

    public void uploadTrace() throws SMPException {
        if (CoreServicesSupportabilitySettings.getInstance().isUsingSupportability()) {
            smpLogger.logError("The 'old' trace library is inactive!");
            throw new IllegalStateException("The 'old' trace library is inactive!");
        }
        // Must be set before the request so that the callbacks treat this response as a trace
        // upload.
        isBTXUpload = true;
        BaseRequest request = new BaseRequest();
        request.setRequestUrl(this.getServerHost() + "/btx/" + this.getApplicationID() + "/");
        // The same boundary must appear both in the body delimiters and in the Content-Type header
        // below.
        String boundary = "----MyCustomBTXBoundary";

        byte[] body;
        try {
            body = getMultipartBTXBody(boundary);
        } catch (Exception e) {
            e.printStackTrace();
            throw new SMPException(SMPException.BTX_UPLOAD_ERROR, "Error uploading E2E trace");
        }

        request.setData(body);
        request.setRequestMethod(2);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "multipart/form-data; boundary=" + boundary);
        request.setHeaders(headers);
        performRequest(request);

        // Only onError can leave a value here; the field is cleared before the throw, so a later
        // upload starts clean.
        if (getSmpException() != null) {

            tempException = getSmpException();
            setSmpException(null);
            throw new SMPException(tempException.getErrorCode(), tempException.getMessage());

        }
    }

    /**
     * Builds a single form-data part named "file" with the filename btx.xml, laid out as "--B
     * CRLF, part headers, blank line, XML, CRLF, --B-- CRLF". The transaction XML bytes are
     * decoded as UTF-8 and encoded again as UTF-8.
     */
    private static byte[] getMultipartBTXBody(String boundary) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("--");
        buffer.append(boundary);
        buffer.append("\r\n");
        buffer.append("Content-Disposition: form-data; name=").append("\"file\"; filename=\"btx.xml\"");
        buffer.append("\r\n");
        buffer.append("Content-Type: text/plain");
        buffer.append("\r\n");
        buffer.append("\r\n");
        buffer.append(new String(BusTransXmlWriter.getInstance().getTransactionXML(), Charset.forName("UTF-8")));
        buffer.append("\r\n");
        buffer.append("--");
        buffer.append(boundary);
        buffer.append("--");
        buffer.append("\r\n");

        return String.valueOf(buffer).getBytes(Charset.forName("UTF-8"));
    }

    /**
     * Allowed only when the settings do not select the supportability library. It starts a
     * transaction named after the application ID and uses the application connection ID as the
     * device ID. The static e2eStep is set on Logger when defaultLogger exists and on SDMLogger
     * otherwise. Any exception is printed and swallowed, so the caller gets no sign of failure.
     */
    public void startTrace() {
        if (CoreServicesSupportabilitySettings.getInstance().isUsingSupportability()) {
            smpLogger.logError("Tracing can be done just with the 'new'Supportability library!");
            throw new IllegalStateException("Tracing can be done just with the 'new'Supportability library!");
        }
        try {

            TraceController.getInstance().setDeviceId(this.m_AppconnID);
            TraceController.getInstance().startTransactionResult(this.m_applicationID);

            if (defaultLogger != null) {
                Logger.e2eStep = 1;
            } else {
                SDMLogger.e2eStep = 1;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors startTrace: it resets the same static e2eStep to 0, and any exception while stopping
     * is reported as E2E_NOT_STARTED.
     */
    public void stopTrace() throws SMPException {
        if (CoreServicesSupportabilitySettings.getInstance().isUsingSupportability()) {
            smpLogger.logError("'startTrace' didn't start any tracing, the old tracing library isn't active!");
            throw new IllegalStateException("'startTrace' didn't start any tracing, the old tracing library isn't active!");
        }

        try {
            TraceController.getInstance().stopTransactionResult();

            if (defaultLogger != null) {
                Logger.e2eStep = 0;
            } else {
                SDMLogger.e2eStep = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new SMPException(SMPException.E2E_NOT_STARTED, "E2E tracing not started yet.");
        }

    }

    /**
     * Only the four listed values, including 0 and Integer.MIN_VALUE, reach setTraceFlag
     * unchanged; for example, 5 is replaced.
     */
    public void setTraceLevel(int traceLevel) {

        // Unknown trace levels fall back to level 2697
        if (traceLevel == 3487 || traceLevel == 0
                || traceLevel == 2697 || traceLevel == Integer.MIN_VALUE) {
            TraceController.getInstance().setTraceFlag(traceLevel);
        } else {
            TraceController.getInstance().setTraceFlag(2697);
        }
    }

    /**
     * Registers this object as the listener, marks any request whose method is not 1 as a core
     * service request, and rewrites the connection handler preference. A PreferencesException is
     * only printed, and the request is still sent. The calling thread then blocks until a callback
     * sets requestDone.
     */
    private void performRequest(IRequest request) {
        request.setListener(this);

        try {
            if (request.getRequestMethod() != 1) {
                request.setCoreServiceRequest(true);
            }
            defaultRequestManager.getPreferences().setStringPreference("CONNECTIVITY_HANDLER_CLASS_NAME",
                    "com.sap.mobile.lib.request.SocketConnectionHandler");

        } catch (PreferencesException e1) {
            e1.printStackTrace();
        }
        // Reset before makeRequest, because resetting after it could overwrite a callback that had
        // already completed and leave the loop waiting forever.
        requestDone = false;
        defaultRequestManager.makeRequest(request);
        synchronized (lockObject) {
            try {
                // The flag is rechecked, so a notify that came before wait started, or a spurious
                // wakeup, is handled correctly.
                while (!requestDone) {
                    lockObject.wait();
                }
            } catch (InterruptedException e) {
            }
        }
    }

    protected SDMLogger getLogger() {
        return logger;
    }

    protected ILogger getDefaultLogger() {
        return defaultLogger;
    }

    protected void setLogger(SDMLogger logger) {
        this.logger = logger;
    }

    protected void setDefaultLogger(Logger logger) {
        this.defaultLogger = logger;
    }

    public String getApplicationID() {
        return m_applicationID;
    }

    protected void setApplicationID(String applicationID) {
        this.m_applicationID = applicationID;
    }

    public String getServerHost() {
        return serverHost;
    }

    protected void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }

    protected String getAppConnID() {
        return m_AppconnID;
    }

    protected void setAppConnID(String appID) {
        this.m_AppconnID = appID;
    }

    public String getDomain() {
        return m_domain;
    }

    public String getSecurityConfig() {
        return m_SecurityConfig;
    }

    protected void setSecurityConfig(String sc) {
        m_SecurityConfig = sc;
    }

    protected void setDomain(String domain) {
        m_domain = domain;
    }

    protected SMPException getSmpException() {
        return smpException;
    }

    protected void setSmpException(SMPException e) {
        smpException = e;
    }

    // INetListener methods

    public void onSuccess(IRequest request, IResponse response) {

        // Only trace uploads log success; other requests just release the waiting thread.
        if (isBTXUpload) {

            if (!CoreServicesSupportabilitySettings.getInstance().isUsingSupportability()) {
                defaultLogger.i("SMP", "BTX upload successful");
            } else {
                smpLogger.logInfo("BTX upload successful");
            }
            isBTXUpload = false;

        }

        // Clears any stale error so that uploadTrace sees none after a successful request.
        setSmpException(null);
        synchronized (lockObject) {
            requestDone = true;
            lockObject.notify();
        }
    }

    /**
     * For trace uploads, an error response with a body becomes an SMPException with the HTTP
     * status code and the message "reason: body", for example 500 with "Internal Server Error:
     * ..."; with no response or no entity, it becomes BTX_UPLOAD_ERROR. For other requests,
     * nothing is recorded unless reading the entity throws, and then a message-only exception with
     * code 0 is stored.
     */
    public void onError(IRequest request, IResponse httpResponse, IRequestStateElement error) {

        try {
            if (httpResponse != null && httpResponse.getEntity() != null) {
                String entity = EntityUtils.toString(httpResponse.getEntity());

                if (isBTXUpload) {
                    setSmpException(new SMPException(httpResponse.getStatusLine().getStatusCode(), httpResponse.getStatusLine().getReasonPhrase() + ": " + entity));
                }
            } else if (isBTXUpload) {
                setSmpException(new SMPException(SMPException.BTX_UPLOAD_ERROR, "Error uploading E2E trace"));
            }
        } catch (Exception e) {
            setSmpException(new SMPException(e.getMessage()));
        }
        // Runs after the try/catch, so the waiting thread is released even when handling the error
        // fails.
        synchronized (lockObject) {
            requestDone = true;
            lockObject.notify();
        }
    }

    public RequestManager getDefaultRequestManager() {
        return defaultRequestManager;
    }

    /**
     * A manager set here does not get the connectivity handler preference from the constructor
     * until performRequest writes it before the next request.
     */
    public void setDefaultRequestManager(RequestManager defaultRequestManager) {
        this.defaultRequestManager = defaultRequestManager;
    }

    /**
     * Null unless the settings selected the supportability library when this connection was
     * constructed.
     */
    public ClientLogger getSMPLogger() {
        return smpLogger;
    }
}
