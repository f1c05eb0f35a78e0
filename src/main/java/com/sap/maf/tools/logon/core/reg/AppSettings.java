/*
 * Keeps a map of application settings and keeps it in step with a server reached through an
 * SMPChannel. A read first fetches a metadata document and feeds it to a fresh AppSettingsParser.
 * It then either fetches the settings from the connection URL or parses a raw string the caller
 * supplied. An update sends the writable properties with PUT or PATCH, and on success runs the
 * same metadata-then-settings read again. Every request is an HttpConversationManager conversation
 * whose callbacks share state: settingsFormat, settingsRawStr, downloadTriggeredBy, appSettings
 * and the parser. They report results only through the registered listener and the optional
 * passcode-policy listener.
 */
package com.sap.maf.tools.logon.core.reg;

import com.sap.maf.tools.logon.core.LogonCoreException;
import com.sap.maf.tools.logon.core.MAFLogonCoreSupportabilitySettings;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.smp.client.httpc.HttpConversationManager;
import com.sap.smp.client.httpc.HttpMethod;
import com.sap.smp.client.httpc.IHttpConversation;
import com.sap.smp.client.httpc.events.ICancellationEvent;
import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.httpc.events.ISendEvent;
import com.sap.smp.client.httpc.events.ITransmitEvent;
import com.sap.smp.client.httpc.listeners.IRequestListener;
import com.sap.smp.client.httpc.listeners.IResponseListener;
import com.sap.smp.client.httpc.utils.EmptyFlowListener;
import com.sap.smp.client.supportability.ClientLogLevel;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds the settings map keyed by the name constants below. The getters expect ordinary entries to
 * be AppSettingsReadOnlyProperty objects, and the FEATURE_VECTOR_POLICY entry to be a map of
 * FeatureVectorPolicy objects.
 */
@Deprecated
public class AppSettings {

    /**
     * Tag used only when supportability logging is off and messages go to MAFLogger instead of the
     * channel's logger.
     */
    private static final String          LOG_TAG                                            = "AppSettings";

    /**
     * Property names used as keys into appSettings. Through the map keys they also become the JSON
     * property names in update bodies.
     */
    public static final String           ANDROID_GCM_PUSH_ENABLED                           = "AndroidGcmPushEnabled";
    public static final String           ANDROID_GCM_REGISTRATION_ID                        = "AndroidGcmRegistrationId";

    public static final String           ANDROID_GCM_SENDER_ID                              = "AndroidGcmSenderId";
    public static final String           APNS_DEVICE_TOKEN                                  = "ApnsDeviceToken";
    public static final String           APNS_PUSH_ENABLE                                   = "ApnsPushEnable";

    public static final String           APPLICATION_CONNECTION_ID                          = "ApplicationConnectionId";
    public static final String           APPLICATION_VERSION                                = "ApplicationVersion";
    public static final String           BLACKBERRY_BES_LISTENER_PORT                       = "BlackberryBESListenerPort";
    public static final String           BLACKBERRY_BES_PUSH_APP_ID                         = "BlackberryPushAppID";
    public static final String           BLACKBERRY_DEVICE_PIN                              = "BlackberryDevicePin";
    public static final String           BLACKBERRY_LISTENER_TYPE                           = "BlackberryListenerType";

    public static final String           BLACKBERRY_PUSH_BASE_URL                           = "BlackberryPushBaseURL";
    public static final String           BLACKBERRY_PUSH_ENABLED                            = "BlackberryPushEnabled";
    public static final String           BLACKBERRY_PUSH_LISTENER_PORT                      = "BlackberryPushListenerPort";

    public static final String           CAPABILITY                                         = "Capability";
    public static final String           CAPABILITY_NAME                                    = "CapabilityName";

    public static final String           CAPABILITY_VALUE                                   = "CapabilityValue";
    public static final String           CATEGORY                                           = "Category";

    public static final String           COLLECT_CLIENTUSAGE_REPORTS                        = "CollectClientUsageReports";
    public static final String           CONNECTION_LOG_LEVEL                               = "ConnectionLogLevel";
    public static final String           CREATED_AT                                         = "CreatedAt";

    public static final String           CUSTOMIZATION_BUNDLE_ID                            = "CustomizationBundleId";
    public static final String           CUSTOM_CUSTOM1                                     = "CustomCustom1";
    public static final String           CUSTOM_CUSTOM2                                     = "CustomCustom2";

    public static final String           CUSTOM_CUSTOM3                                     = "CustomCustom3";
    public static final String           CUSTOM_CUSTOM4                                     = "CustomCustom4";
    public static final String           DEVICE_IMSI                                        = "DeviceIMSI";
    public static final String           DEVICE_MODEL                                       = "DeviceModel";

    public static final String           DEVICE_PHONE_NUMBER                                = "DevicePhoneNumber";
    public static final String           DEVICE_SUBTYPE                                     = "DeviceSubType";
    public static final String           DEVICE_TYPE                                        = "DeviceType";
    public static final String           E2E_TRACE_LEVEL                                    = "E2ETraceLevel";

    public static final String           ENABLE_APPSPECIFIC_CLIENTUSAGE_KEYS                = "EnableAppSpecificClientUsageKeys";
    public static final String           E_MAIL                                             = "E-mail";
    public static final String           FEATUREVECTOR_POLICY_ALL_ENABLED                   = "FeatureVectorPolicyAllEnabled";
    public static final String           FEATURE_VECTOR_POLICY                              = "FeatureVectorPolicy";

    public static final String           FORM_FACTOR                                        = "FormFactor";
    public static final String           IN_APP_MESSAGING                                   = "InAppMessaging";
    public static final String           LAST_KNOWN_LOCATION                                = "LastKnownLocation";
    public static final String           LOG_ENTRY_EXPIRY                                   = "LogEntryExpiry";

    public static final String           MAX_CONNECTION_WAITTIME_FOR_CLIENTUSAGE            = "MaxConnectionWaitTimeForClientUsage";
    public static final String           MPNS_CHANNEL_URI                                   = "MpnsChannelURI";
    public static final String           MPNS_PUSH_ENABLE                                   = "MpnsPushEnable";
    public static final String           PASSWORD_POLICY_DEFAULT_PASSWORD_ALLOWED           = "PasswordPolicyDefaultPasswordAllowed";
    public static final String           PASSWORD_POLICY_DIGIT_REQUIRED                     = "PasswordPolicyDigitRequired";
    public static final String           PASSWORD_POLICY_ENABLED                            = "PasswordPolicyEnabled";
    public static final String           PASSWORD_POLICY_EXPIRES_IN_N_DAYS                  = "PasswordPolicyExpiresInNDays";
    public static final String           PASSWORD_POLICY_FINGERPRINT_ENABLED                ="PasswordPolicyFingerprintEnabled";
    public static final String           PASSWORD_POLICY_LOCK_TIMEOUT                       = "PasswordPolicyLockTimeout";
    public static final String           PASSWORD_POLICY_LOWER_REQUIRED                     = "PasswordPolicyLowerRequired";
    public static final String           PASSWORD_POLICY_MIN_LENGTH                         = "PasswordPolicyMinLength";
    public static final String           PASSWORD_POLICY_MIN_UNIQUE_CHARS                   = "PasswordPolicyMinUniqueChars";
    public static final String           PASSWORD_POLICY_RETRY_LIMIT                        = "PasswordPolicyRetryLimit";
    public static final String           PASSWORD_POLICY_SPECIAL_REQUIRED                   = "PasswordPolicySpecialRequired";
    public static final String           PASSWORD_POLICY_UPPER_REQUIRED                     = "PasswordPolicyUpperRequired";
    public static final String           PROXY_APPLICATION_ENDPOINT                         = "ProxyApplicationEndpoint";
    public static final String           PROXY_PUSH_ENDPOINT                                = "ProxyPushEndpoint";
    public static final String           PUBLISHED_TO_MOBILEPLACE                           = "PublishedToMobilePlace";
    public static final String           PUSH_GROUP                                         = "PushGroup";
    public static final String           TIMEZONE                                           = "TimeZone";
    public static final String           UPLOAD_LOGS                                        = "UploadLogs";
    public static final String           USERLOCALE                                         = "UserLocale";
    public static final String           USERNAME                                           = "UserName";
    public static final String           WNS_CHANNEL_URI                                    = "WnsChannelURI";
    public static final String           WNS_PUSH_ENABLE                                    = "WnsPushEnable";

    /**
     * Accept value sent on every metadata request, and on the settings GET when settingsFormat is
     * not JSON.
     */
    private static final String          REQUEST_HEADER_ACCEPT_XML                          = "application/xml,application/atom+xml";

    /**
     * Accept value sent on the settings GET, and on updates, when settingsFormat is JSON_FORMAT.
     */
    private static final String          REQUEST_HEADER_ACCEPT_JSON                         = "application/json";

    /**
     * When non-null at the moment metadata arrives, this string is parsed locally instead of
     * fetching settings from the server. download(String, ...) sets it; downloadAppSettings and a
     * successful update reset it to null.
     */
    private String settingsRawStr;
    /**
     * Null until configure supplies defaults or a parse succeeds. Each successful parse replaces
     * the whole map, and the public getters that guard against null throw LogonCoreException while
     * it is null.
     */
    private HashMap<String, Object>      appSettings;
    /**
     * Created lazily and replaced on every metadata response. The later parseRawSettings call
     * therefore runs against the schema from the most recent metadata document.
     */
    private AppSettingsParser            appSettingsParser;

    /**
     * Callbacks are chosen by instanceof checks at call time. A listener that implements only
     * IAppSettingsDownloadListener gets no update results, and a null listener gets nothing.
     */
    public  IAppSettingsListener         listener;
    /**
     * Null when the constructor received a channel that is not an SMPChannel, or no channel at
     * all. The metadata fetch then throws before any request is made.
     */
    private SMPChannel                   smpChannel;
    /**
     * Selects which listener family hears about a settings GET or a non-200 metadata reply.
     * download(String, ...) leaves it unchanged, so its initial value there is null.
     */
    private DOWNLOAD_SETTINGS_TRIGGERED  downloadTriggeredBy;
    
    /**
     * Controls the Accept header of the settings GET, the body encoding and Content-Type of
     * updates, and the format handed to parseRawSettings. configure treats anything that is not
     * XML_FORMAT as JSON.
     */
    public  SETTINGS_INPUT_FORMAT        settingsFormat;
    public  SETTINGS_VERSION             settingsVersion;
    
    private IPasscodePolicyDownloadListener passcodePolicyDownloadListener;

    /**
     * Only V1 makes doUpdateSMPAppSettings use PUT. Every other value, including null before
     * configure runs, leads to PATCH.
     */
    public  SERVICE_REGISTRATION_VERSION serviceVersionForRegistration;        // set in configure method

    /**
     * @param channel
     * @deprecated
     */
    @Deprecated
    public AppSettings(SMPChannel channel) {
        // Stores the channel as given, with no type check.
        this.smpChannel = channel;
    }

    /**
     * Accepts any LogonChannel but keeps it only when it is an SMPChannel. For other channel types
     * smpChannel stays null, so a later metadata fetch throws "This channel has no application
     * settings".
     */
    public AppSettings(LogonChannel channel) {
        if (channel instanceof SMPChannel) {
            this.smpChannel = (SMPChannel) channel;
        }
    }
    
    /**
     * Leaves smpChannel null. configure and the map getters still work, but any attempt to fetch
     * metadata throws LogonCoreException.
     */
    public AppSettings(){}
    
    
    /**
     * Parses caller-supplied settings text. It still fetches the metadata first, because the
     * parser needs that schema before it can read the raw string. The result arrives later through
     * appSettingsDownloadFinished or appSettingsDownloadFailed.
     */
    public void download(String rawAppSettings, SETTINGS_INPUT_FORMAT aSettingsFormat) throws LogonCoreException{
        // Whitespace-only input counts as empty: "  " trims to length 0 and is rejected before any
        // state changes.
        if(rawAppSettings == null || rawAppSettings.trim().length() == 0){
            writeLog(ClientLogLevel.ERROR, "rawAppSettings parameter cannot be null");
            throw new LogonCoreException("SMPAppSettings", "rawAppSettings parameter cannot be null");
        }
        
        settingsFormat = aSettingsFormat;
        settingsRawStr = rawAppSettings;
        
        // With settingsRawStr set, the metadata success callback parses this string instead of
        // issuing the settings GET.
        doDownloadSMPAppSettingsMetadata();
        
    }
    
    /**
     * Both source and resourcePath must be non-null, because methods are called on them directly.
     * The format is assigned before the version is checked, so a rejected resourcePath still
     * leaves the new settingsFormat in place but does not replace appSettings.
     */
    public void configure(String source,HashMap<String, Object> defaultAppSettings, String resourcePath) throws LogonCoreException{   
        // Case-insensitive match on the enum name: "xml_format" selects XML, while "xml" or any
        // other text selects JSON.
        if(source.equalsIgnoreCase(SETTINGS_INPUT_FORMAT.XML_FORMAT.name())){
            settingsFormat  = SETTINGS_INPUT_FORMAT.XML_FORMAT;
        }
        else{
            settingsFormat = SETTINGS_INPUT_FORMAT.JSON_FORMAT;
        }
        // resourcePath may name either enum, so "v2" and "version_v2" both give V2. DEFAULT and
        // VERSION_DEFAULT match no branch and reach the exception.
        if(resourcePath.equalsIgnoreCase(SERVICE_REGISTRATION_VERSION.V1.name()) || 
           resourcePath.equalsIgnoreCase(SETTINGS_VERSION.VERSION_V1.name())){
            serviceVersionForRegistration = SERVICE_REGISTRATION_VERSION.V1;
        }
        else if(resourcePath.equalsIgnoreCase(SERVICE_REGISTRATION_VERSION.LATEST.name()) ||
                resourcePath.equalsIgnoreCase(SETTINGS_VERSION.VERSION_LATEST.name())){
            serviceVersionForRegistration = SERVICE_REGISTRATION_VERSION.LATEST;
        }
        else if(resourcePath.equalsIgnoreCase(SERVICE_REGISTRATION_VERSION.V2.name()) ||
                resourcePath.equalsIgnoreCase(SETTINGS_VERSION.VERSION_V2.name())){
            serviceVersionForRegistration = SERVICE_REGISTRATION_VERSION.V2;
        }
        else if(resourcePath.equalsIgnoreCase(SERVICE_REGISTRATION_VERSION.V3.name()) ||
                resourcePath.equalsIgnoreCase(SETTINGS_VERSION.VERSION_V3.name())){
            serviceVersionForRegistration = SERVICE_REGISTRATION_VERSION.V3;
        }
        else if(resourcePath.equalsIgnoreCase(SERVICE_REGISTRATION_VERSION.V4.name()) ||
                resourcePath.equalsIgnoreCase(SETTINGS_VERSION.VERSION_V4.name())){
            serviceVersionForRegistration = SERVICE_REGISTRATION_VERSION.V4;
        }
        else{
            throw new LogonCoreException("AppSettings", "Invalid application settings version");
        }
        // The caller's map object itself becomes appSettings. The getters read it until a later
        // successful parse replaces the reference.
        appSettings = defaultAppSettings;
    }
    
    /**
     * Starts an asynchronous download of the application settings; the result is reported to the listener.
     */
    public void downloadAppSettings() throws LogonCoreException {
        // DOWNLOAD makes a successful settings GET notify the passcode-policy listener before the
        // download listener.
        downloadTriggeredBy = DOWNLOAD_SETTINGS_TRIGGERED.DOWNLOAD;
        // Clearing the raw string forces the server GET after the metadata arrives, even if
        // download(String, ...) was called earlier.
        settingsRawStr = null;
        doDownloadSMPAppSettingsMetadata();
    }

    public void updateAppSettings(HashMap<String, AppSettingsProperty> map) throws LogonCoreException {
        // The UPDATE marker makes the follow-up settings GET after a successful update report
        // through updateAppSettingsFinished or updateAppSettingsFailed.
        downloadTriggeredBy = DOWNLOAD_SETTINGS_TRIGGERED.UPDATE;
        doUpdateSMPAppSettings(map);
    }

    /**
     * Returns null when the key is absent. A present entry is cast to AppSettingsReadOnlyProperty
     * and its value converted with toString.
     */
    public String getApplicationConnectionId() throws LogonCoreException {
        if(appSettings == null){
            throw new LogonCoreException("AppSettings", "application settings is null");
        }

        return appSettings.get(APPLICATION_CONNECTION_ID) != null ?
                                                                  ((AppSettingsReadOnlyProperty) appSettings .get(APPLICATION_CONNECTION_ID)).getValue().toString()
                                                                                                                                                                   : null;
    }

    /**
     * Null-safe at both levels: a missing property or a property with a null value both give null
     * rather than an exception.
     */
    public String getUserName() throws LogonCoreException {
        if(appSettings == null){
            throw new LogonCoreException("AppSettings", "application settings is null");
        }
        AppSettingsReadOnlyProperty property = (AppSettingsReadOnlyProperty) appSettings.get(USERNAME);
        if(property != null){
            Object value = property.getValue();
            if(value != null){
                return value.toString();
            }
        }

        return null;
    }

    /**
     * Builds a URL from the string form of the proxy endpoint property. A badly formed value is
     * rethrown as LogonCoreException carrying the MalformedURLException's localized message.
     */
    public URL getApplicationEndPointURL() throws LogonCoreException {
        if(appSettings == null){
            throw new LogonCoreException("AppSettings", "application settings is null");
        }
        URL url;
        try {
            url = new URL(String.valueOf(((AppSettingsReadOnlyProperty) appSettings.get(PROXY_APPLICATION_ENDPOINT)).getValue()
                                                                                                                              .
                    toString()));
        } catch (MalformedURLException e) {
            throw new LogonCoreException("AppSettings", e.getLocalizedMessage());
        }
        return url;
    }

    /**
     * Reads the five device properties and passes them to DeviceInfo in the order model, type,
     * subtype, phone number, IMSI. That order must match the constructor's parameter order.
     */
    public DeviceInfo getDeviceInfo() throws LogonCoreException {
        if (appSettings == null) {
            throw new LogonCoreException("AppSetting", "appSettings cannot be null");
        }

        String model = ((AppSettingsReadOnlyProperty) appSettings.get(DEVICE_MODEL)).getValue().toString();
        String type = ((AppSettingsReadOnlyProperty) appSettings.get(DEVICE_TYPE)).getValue().toString();
        String subType = ((AppSettingsReadOnlyProperty) appSettings.get(DEVICE_SUBTYPE)).getValue().toString();
        String phoneNumber = ((AppSettingsReadOnlyProperty) appSettings.get(DEVICE_PHONE_NUMBER)).getValue().toString();
        String imsi = ((AppSettingsReadOnlyProperty) appSettings.get(DEVICE_IMSI)).getValue().toString();
        DeviceInfo info = new DeviceInfo(model, type, subType, phoneNumber, imsi);
        return info;
    }

    /**
     * Both checks run before anything is sent. The device fields are then written onto the
     * writable property objects, and the whole writable map goes out as one update.
     */
    public void updateDeviceInfo(DeviceInfo deviceInfo) throws LogonCoreException {
        if (deviceInfo == null) {
            throw new LogonCoreException("AppSetting", "deviceInfo cannot be null");
        }
        if (appSettings == null) {
            throw new LogonCoreException("AppSetting", "appSettings cannot be null");
        }

        // The returned map holds the same property objects that appSettings holds. The setValue
        // calls below therefore change the cached settings directly, before the server has
        // answered.
        HashMap<String, AppSettingsProperty> map = getWritableSettings();
        map.get(DEVICE_MODEL).setValue(deviceInfo.getModel());
        map.get(DEVICE_TYPE).setValue(deviceInfo.getType());
        map.get(DEVICE_SUBTYPE).setValue(deviceInfo.getSubType());
        map.get(DEVICE_PHONE_NUMBER).setValue(deviceInfo.getPhoneNumber());
        map.get(DEVICE_IMSI).setValue(deviceInfo.getImsi());
        
        // Set just before sending, so the settings GET that follows a successful update reports to
        // the upload listener.
        downloadTriggeredBy = DOWNLOAD_SETTINGS_TRIGGERED.UPDATE;
       
        doUpdateSMPAppSettings(map);
    }

    /**
     * Download Application Settings from the connection URL and parse them
     * with the parser prepared by the metadata download.
     * 
     * @throws LogonCoreException
     */
    private void doDownloadSMPAppSettings() throws LogonCoreException {
        // Called only from the metadata success callback, after that callback has reset the parser
        // with the new schema. The connection URL is the same one that updates are sent to.
        String url = smpChannel.generateSMPConnectionURL(true);
        HttpConversationManager httpConversationManager = smpChannel.prepareConversationManager();


        // When a validator is present and rejects the URL, no request is sent and no listener is
        // notified.
        if(smpChannel.urlValidationListener==null || smpChannel.urlValidationListener.isValidURL(url)){
            try {
                // A MalformedURLException from URL construction lands in the catch below and is
                // reported as a download failure.
                IHttpConversation httpConversation = httpConversationManager.create(new URL(url));
                httpConversation.setMethod(HttpMethod.GET);

                // add listener and other properties ...
                httpConversation.setRequestListener(new IRequestListener() {
                    @Override
                    public Object onRequestBodySending(ITransmitEvent event) throws IOException {
                       return null;
                    }
                    @Override
                    public Object onRequestHeaderSending(ISendEvent event) {
                        // Accept follows settingsFormat. X-SUP-SC is added only when the logon
                        // context holds a security configuration.
                        Map<String,String> map = event.getRequestHeaders();
                        if(settingsFormat == SETTINGS_INPUT_FORMAT.JSON_FORMAT){
                           map.put("Accept",REQUEST_HEADER_ACCEPT_JSON);
                        }
                        else{
                            map.put("Accept",REQUEST_HEADER_ACCEPT_XML);
                        }
                        if(smpChannel.lgcCtx.getSecurtityConfig() != null)
                        map.put("X-SUP-SC", smpChannel.lgcCtx.getSecurtityConfig());
                        return null;
                    }
                });
                httpConversation.setResponseListener(new IResponseListener() {
                    @Override
                    public void onResponseReceived(IReceiveEvent response) throws IOException {
                        // A response with no reader is treated as an empty body, so later parsing
                        // and logging get "" rather than null.
                        final int responseStatus = response.getResponseStatusCode();
                        String responseContent;
                        if(response.getReader() == null){
                            responseContent = "";
                        }
                        else{
                            responseContent = IReceiveEvent.Util.getResponseBody(response.getReader());
                        }
                        if (responseStatus == 200) {

                            try {
                                // Passing false reuses the parser built from the metadata
                                // response. Any exception from parsing, or from the listener calls
                                // below, is caught and turned into the matching failure callback.
                                HashMap<String, Object> settings = getAppSettingsParser(false).parseRawSettings(responseContent,settingsFormat);
                                appSettings = settings;
                                
                                // Publishes a string-valued copy of the new settings to the logon
                                // context after each successful server GET.
                                smpChannel.lgcCtx.setConfPropMap(generateSimpleSettings());

                                // A DOWNLOAD trigger notifies the passcode-policy listener, then
                                // the download listener. Any other trigger, which here means an
                                // update's follow-up read, ends with updateAppSettingsFinished.
                                if(downloadTriggeredBy == DOWNLOAD_SETTINGS_TRIGGERED.DOWNLOAD){
                                    if(passcodePolicyDownloadListener != null){
                                        passcodePolicyDownloadListener.passcodePolicySettingsDownloadFinished();
                                    }
                                    if (listener instanceof IAppSettingsDownloadListener) {
                                        ((IAppSettingsDownloadListener)listener).appSettingsDownloadFinished();
                                    }
                                }
                                else{
                                    if (listener instanceof IAppSettingsUploadListener) {
                                        ((IAppSettingsUploadListener)listener).updateAppSettingsFinished();
                                    }
                                }
                                
                                
                            } catch (Exception e) {
                                // Failure mirrors the success branch. An exception thrown by a
                                // finished callback above also ends up here and produces the
                                // failed callback.
                                if(downloadTriggeredBy == DOWNLOAD_SETTINGS_TRIGGERED.DOWNLOAD){
                                    if(passcodePolicyDownloadListener != null){
                                        passcodePolicyDownloadListener.passcodePolicyDownloadFailed();
                                    }
                                    if (listener instanceof IAppSettingsDownloadListener) {
                                        ((IAppSettingsDownloadListener)listener).appSettingsDownloadFailed();
                                    }
                                }
                                else{
                                    if (listener instanceof IAppSettingsUploadListener) {
                                        ((IAppSettingsUploadListener)listener).updateAppSettingsFailed();
                                    }
                                }

                            }
                            
                        }
                        else{
                            // A non-200 reply notifies the upload listener when the request was
                            // part of an update, otherwise the download listener.
                            writeLog(ClientLogLevel.ERROR, "Error with request" + responseStatus);
                            writeLog(ClientLogLevel.ERROR, "Response content: " + responseContent);
                            if (downloadTriggeredBy == DOWNLOAD_SETTINGS_TRIGGERED.UPDATE) {
                                if (listener instanceof IAppSettingsUploadListener) {
                                    ((IAppSettingsUploadListener)listener).updateAppSettingsFailed();
                                }
                            }
                            else if (listener instanceof IAppSettingsDownloadListener) {
                                ((IAppSettingsDownloadListener)listener).appSettingsDownloadFailed();
                            }
                            
                        }
                    }
                });

                // Restart-limit and communication errors go only to the download listener,
                // whatever value downloadTriggeredBy holds.
                httpConversation.setFlowListener(new EmptyFlowListener() {
                    @Override
                    public void onMaximumRestartsReached(ICancellationEvent cEvent) {

                        if (listener instanceof IAppSettingsDownloadListener) {
                            ((IAppSettingsDownloadListener)listener).appSettingsDownloadFailed();
                        }
                    }

                    @Override
                    public void onCommunicationError(IOException exc) {
                        if (listener instanceof IAppSettingsDownloadListener) {
                            ((IAppSettingsDownloadListener)listener).appSettingsDownloadFailed();
                        }
                    }
                });
                // Starts the exchange. Its outcome is delivered through the listeners attached
                // above, not returned to the caller.
                httpConversation.start();
            } catch (MalformedURLException e) {
                // A malformed URL is reported to the download listener with no exception thrown to
                // the caller.
                writeLog(ClientLogLevel.ERROR, "Can not download application settings. URL is not permitted!");
                if (listener instanceof IAppSettingsDownloadListener) {
                    ((IAppSettingsDownloadListener)listener).appSettingsDownloadFailed();
                }
            }
       
        }
    }

    /**
     * Download metadata of Application Settings.<br>
     * On success the settings are either downloaded or, if raw settings were given, parsed directly.
     * 
     * @throws LogonCoreException
     */
    private void doDownloadSMPAppSettingsMetadata() throws LogonCoreException {
        // Only the REST channel serves application settings; the Gateway channel has none.
        if (smpChannel == null) {
            // This is the only failure in the read path that reaches the caller as an exception.
            // Every other failure is reported through listener callbacks.
            throw new LogonCoreException("AppSettings", "This channel has no application settings");
        }
        // The metadata document is requested from the application URL with "/$metadata" appended.
        String url = smpChannel.generateSMPAppURL() + "/$metadata";
        HttpConversationManager httpConversationManager = smpChannel.prepareConversationManager();

        if(smpChannel.urlValidationListener==null || smpChannel.urlValidationListener.isValidURL(url)){
            try {
                IHttpConversation httpConversation = httpConversationManager.create(new URL(url));
                httpConversation.setMethod(HttpMethod.GET);

                // add listener and other properties ...
                httpConversation.setRequestListener(new IRequestListener() {
                    @Override
                    public Object onRequestBodySending(ITransmitEvent event) throws IOException {
                        return null;
                    }
                    @Override
                    public Object onRequestHeaderSending(ISendEvent event) {
                        Map<String, String> map = event.getRequestHeaders();
                        // The metadata request always asks for the XML types, regardless of
                        // settingsFormat.
                        map.put("Accept", REQUEST_HEADER_ACCEPT_XML);
                        if(smpChannel.lgcCtx.getSecurtityConfig() != null)
                        map.put("X-SUP-SC", smpChannel.lgcCtx.getSecurtityConfig());
                        return null;
                    }
                });
                httpConversation.setResponseListener(new IResponseListener() {
                    @Override
                    public void onResponseReceived(IReceiveEvent response) throws IOException {
                        final int responseStatus = response.getResponseStatusCode();
                        String appSettingsCSDLResponse;
                        if(response.getReader() == null){
                            appSettingsCSDLResponse = "";
                        }
                        else{
                            appSettingsCSDLResponse = IReceiveEvent.Util.getResponseBody(response.getReader());
                        }
                        
                        if (responseStatus == 200) {
                            writeLog(ClientLogLevel.INFO, "on Success, statuscode: " + responseStatus);

                            try {
                                // Passing true replaces the parser, so the schema from this
                                // response is the one used by the parse that follows.
                                getAppSettingsParser(true).parseCsdlDocument(appSettingsCSDLResponse);

                                // A null raw string chains into the server settings GET. A
                                // non-null one is parsed right here using the same settingsFormat.
                                if(settingsRawStr == null){
                                    doDownloadSMPAppSettings();
                                }
                                else{
                                    // On this local path only the download listener is told of
                                    // success. Neither the passcode-policy listener nor the logon
                                    // context's property map is touched.
                                    HashMap<String, Object> settings = getAppSettingsParser(false).parseRawSettings(settingsRawStr,settingsFormat);
                                    appSettings = settings;
                                    if (listener instanceof IAppSettingsDownloadListener) {
                                        ((IAppSettingsDownloadListener)listener).appSettingsDownloadFinished();
                                    }
                                }
                            } catch (Exception e) {
                                // This also catches a LogonCoreException thrown by
                                // doDownloadSMPAppSettings and a parse failure of the raw string.
                                // Both are reported as download failures, even when the trigger
                                // was UPDATE.
                                writeLog(ClientLogLevel.ERROR, "Could not download appSettings metadata " + e.getMessage());
                                if (listener instanceof IAppSettingsDownloadListener) {
                                    ((IAppSettingsDownloadListener)listener).appSettingsDownloadFailed();
                                }
                            }
                        } else {
                            writeLog(ClientLogLevel.ERROR, "fail, statuscode:" + responseStatus);
                            writeLog(ClientLogLevel.ERROR, "response content: " + appSettingsCSDLResponse);
                            // A non-200 metadata reply goes to the upload listener when the read
                            // follows an update, otherwise to the download listener.
                            if (downloadTriggeredBy == DOWNLOAD_SETTINGS_TRIGGERED.UPDATE) {
                                if (listener instanceof IAppSettingsUploadListener) {
                                    ((IAppSettingsUploadListener)listener).updateAppSettingsFailed();
                                }
                            }
                            else if (listener instanceof IAppSettingsDownloadListener) {
                                ((IAppSettingsDownloadListener)listener).appSettingsDownloadFailed();
                            }
                        }
                    }
                });

                // Flow failures on the metadata request are reported only to the download
                // listener.
                httpConversation.setFlowListener(new EmptyFlowListener() {
                    @Override
                    public void onMaximumRestartsReached(ICancellationEvent cEvent) { if(listener instanceof IAppSettingsDownloadListener){
                            ((IAppSettingsDownloadListener)listener).appSettingsDownloadFailed(); } 
                    }

                    @Override
                    public void onCommunicationError(IOException exc) {
                        if (listener instanceof IAppSettingsDownloadListener) {
                            ((IAppSettingsDownloadListener)listener).appSettingsDownloadFailed();
                        }
                    }
                });
                httpConversation.start();
            } catch (MalformedURLException e) {
                // Logged and reported to the download listener. The caller of the public method
                // still returns normally.
                writeLog(ClientLogLevel.ERROR, "Can not download application settings metadata. URL is not permitted!");
                if (listener instanceof IAppSettingsDownloadListener) {
                    ((IAppSettingsDownloadListener)listener).appSettingsDownloadFailed();
                }
            }
        }
    }

    /**
     * Builds an Atom entry whose properties element holds the toXML output of dirty properties
     * only. The entries follow HashMap iteration order, so their order in the body is not fixed.
     */
    private String generateXMLContent(HashMap<String,AppSettingsProperty> updateMap){
          StringBuffer contentBuffer = new StringBuffer();
          contentBuffer.append("<?xml version='1.0' encoding='utf-8'?>\n");
          contentBuffer.append("<entry xmlns=\"http://www.w3.org/2005/Atom\"\n");
          contentBuffer.append("xmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\"\n");
          contentBuffer.append("xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\">\n");
          contentBuffer.append("<title type=\"text\"/>\n");
          // The updated element holds a raw millisecond count from System.currentTimeMillis rather
          // than a formatted timestamp.
          contentBuffer.append("<updated>"+System.currentTimeMillis()+"</updated>\n");
          contentBuffer.append("<author><name/></author>\n");
          contentBuffer.append("<category term=\"applications.Connection\" scheme=\"http://schemas.microsoft.com/ado/2007/08/dataservices/scheme\"/>\n");
          contentBuffer.append("<content type=\"application/xml\">\n");
          contentBuffer.append("<m:properties>\n");
          for(String key : updateMap.keySet()){
              AppSettingsProperty prop = updateMap.get(key);
              // Clean properties are skipped. If nothing is dirty, the body carries an empty
              // properties element.
              if(prop.isDirty()){
                String xmlContent = prop.toXML();
                contentBuffer.append(xmlContent);
              }
          }

          contentBuffer.append("</m:properties>\n");
          contentBuffer.append("</content>\n");
          contentBuffer.append("</entry>\n");

          return contentBuffer.toString();
        
    }

    /**
     * Writes every entry of the map, dirty or not, by string concatenation in HashMap iteration
     * order. An empty map leaves "{" with no trailing comma, so the result is "{}".
     */
    private String generateJSONContent(HashMap<String,AppSettingsProperty> updateMap){
        String json = "{";

        for(String key : updateMap.keySet()){
            AppSettingsProperty prop = updateMap.get(key);
            // String-typed values are quoted while all other types and null are written raw, e.g. a
            // String "abc" and an Integer 5 give {"A" : "abc","B" : 5}; values are concatenated
            // with quotes, backslashes and control characters escaped in strings, and dirty flags
            // are not consulted in the JSON path.
            if(prop.getType() == AppSettingsMetaProperty.PropertyType.String && prop.getValue() != null){
                json += "\""+ key+"\" : \"" + escapeJsonString(String.valueOf(prop.getValue())) +"\",";
            }
            else{
                json += "\""+ key+"\" : " + prop.getValue() +",";
            }

        }
        // drop the trailing comma
        if(json.endsWith(","))
            json = json.substring(0, json.length()-1);
        
        
        json += "}";        
        return json;    
    }
    
    /**
     * Converts the settings map to strings for the logon context. Entries that are not
     * AppSettingsReadOnlyProperty, such as a map stored under FEATURE_VECTOR_POLICY, are left out,
     * and null values are kept as null entries.
     */
    HashMap<String,String> generateSimpleSettings(){
        HashMap<String,String> simpleSettings = new HashMap<>();
        for(String key : appSettings.keySet()){
            Object obj = appSettings.get(key);
            if(obj instanceof AppSettingsReadOnlyProperty){
                Object value = ((AppSettingsReadOnlyProperty)obj).getValue();
                if(value == null){
                    simpleSettings.put(key, null);
                }
                else{
                    simpleSettings.put(key, value.toString());
                }
            }            
        }
        return simpleSettings;
    }

    /**
     * Only JSON_FORMAT selects JSON. Any other value, including null, produces the Atom XML body.
     */
    private String generateContent(HashMap<String,AppSettingsProperty> updateMap){
        if(settingsFormat == SETTINGS_INPUT_FORMAT.JSON_FORMAT)
            return generateJSONContent(updateMap);
        else{
            return generateXMLContent(updateMap);
        }
    }
    
    /**
     * whole process is:<br>
     * 1. send the update request to the connection URL<br>
     * 2. clear the raw settings data<br>
     * 3. call doDownloadSMPAppSettingsMetadata, after download finish, the result will be put in appSettings map.
     * 
     * @param updateMap - the update apply data
     * @throws LogonCoreException
     */
    private void doUpdateSMPAppSettings(final HashMap<String,AppSettingsProperty> updateMap) throws LogonCoreException{
        // The body is built once, before the request, and reused by both request callbacks. That
        // way the Content-Length header and the written bytes come from the same string.
        final String content = generateContent(updateMap);
        final String url = smpChannel.generateSMPConnectionURL(true);
        HttpConversationManager httpConversationManager = smpChannel.prepareConversationManager();
        if(smpChannel.urlValidationListener==null || smpChannel.urlValidationListener.isValidURL(url)){
            try {
                IHttpConversation httpConversation = httpConversationManager.create(new URL(url));
                // V1 replaces the entity with PUT; every other version value sends PATCH.
                if(this.serviceVersionForRegistration == SERVICE_REGISTRATION_VERSION.V1)
                httpConversation.setMethod(HttpMethod.PUT);
                else
                httpConversation.setMethod(HttpMethod.PATCH);

                // add listener and other properties ...
                httpConversation.setRequestListener(new IRequestListener() {
                    @Override
                    public Object onRequestBodySending(ITransmitEvent event) throws IOException {
                        // The body is written as UTF-8 bytes.
                        if(content != null){
                        event.getStream().write(content.getBytes(Charset.forName("UTF-8")));
                        }
                      return null;
                    }

                    @Override
                    public Object onRequestHeaderSending(ISendEvent event) {
                        Map<String, String> map = event.getRequestHeaders();
                        // JSON updates declare a UTF-8 JSON body and ask for JSON back. XML
                        // updates set only an Atom Content-Type and no Accept header.
                        if(settingsFormat == SETTINGS_INPUT_FORMAT.JSON_FORMAT){
                            map.put("Content-Type", "application/json;charset=utf-8");
                            map.put("Accept", "application/json");
                        }
                        else
                        map.put("Content-Type", "application/atom+xml");
                        if(smpChannel.lgcCtx.getSecurtityConfig() != null)
                        map.put("X-SUP-SC", smpChannel.lgcCtx.getSecurtityConfig());
                        // The length is counted in UTF-8 bytes rather than characters, to match
                        // what onRequestBodySending writes. For example, "é" is one character but
                        // two bytes.
                        map.put("Content-Length", String.valueOf(content.getBytes(Charset.forName("UTF-8")).length));
                        return null;
                    }
                });
                httpConversation.setResponseListener(new IResponseListener() {
                    @Override
                    public void onResponseReceived(IReceiveEvent response) throws IOException {
                        final int responseStatus = response.getResponseStatusCode();
                        String responseContent = null;
                        if(response.getReader() == null){
                            responseContent = "";
                        }
                        else{
                            responseContent = IReceiveEvent.Util.getResponseBody(response.getReader());
                        }
                        if (responseStatus == 200) {
                            writeLog(ClientLogLevel.INFO, "onSuccess, statuscode: " + responseStatus);
                            
                            // Clearing the raw string makes the re-read fetch from the server. The
                            // chain becomes: metadata, then settings GET, then
                            // updateAppSettingsFinished, because the trigger is still UPDATE.
                            settingsRawStr = null;
                            

                            try {
                                // The only LogonCoreException possible here is the null-channel
                                // check. Later failures of the re-read come back through that
                                // read's own callbacks.
                                doDownloadSMPAppSettingsMetadata();
                            } catch (LogonCoreException e) {
                                writeLog(ClientLogLevel.ERROR, "Could not download appsettings after update " + e.getLocalizedMessage());
                                if (listener instanceof IAppSettingsUploadListener) {
                                    ((IAppSettingsUploadListener)listener).updateAppSettingsFailed();
                                }
                            }
                        } else {
                            writeLog(ClientLogLevel.ERROR, "fail, statuscode: " + responseStatus);
                            writeLog(ClientLogLevel.ERROR, "Response content: " + responseContent);
                            // A rejected update is reported only to the upload listener.
                            // appSettings keeps whatever values were set on its property objects
                            // before sending.
                            if (listener instanceof IAppSettingsUploadListener) {
                                ((IAppSettingsUploadListener)listener).updateAppSettingsFailed();
                            }
                        }
                    }
                });

                // Flow failures during the update request are reported only to the upload
                // listener.
                httpConversation.setFlowListener(new EmptyFlowListener() {
                    @Override
                    public void onMaximumRestartsReached(ICancellationEvent cEvent) { if (listener instanceof IAppSettingsUploadListener) {
                            ((IAppSettingsUploadListener)listener).updateAppSettingsFailed();
                        } }

                    @Override
                    public void onCommunicationError(IOException exc) {
                        if (listener instanceof IAppSettingsUploadListener) {
                            ((IAppSettingsUploadListener)listener).updateAppSettingsFailed();
                        }
                    }
                });
                httpConversation.start();
            } catch (MalformedURLException e) {
                writeLog(ClientLogLevel.ERROR, "Can not update application settings. URL is not permitted!");
                if (listener instanceof IAppSettingsUploadListener) {
                    ((IAppSettingsUploadListener)listener).updateAppSettingsFailed();
                }
            }
        }
    }

    /**
     * The callbacks read this field when they fire, so replacing the listener during a request
     * redirects the result of that request.
     */
    public void setListener(IAppSettingsListener listener) {
        this.listener = listener;
    }

    /**
     * Return all settings properties.
     * 
     * @return the settings properties by name
     */
    public HashMap<String, AppSettingsReadOnlyProperty> getSettingProperties() {
        // Returns a new map that is empty when no settings are loaded. The property objects inside
        // are the same ones held in appSettings.
        HashMap<String, AppSettingsReadOnlyProperty> properties = new HashMap<String, AppSettingsReadOnlyProperty>();
        if(appSettings != null){
            Iterator<String> keyIt = appSettings.keySet().iterator();
            while (keyIt.hasNext()) {
                String propName = keyIt.next();
                Object obj = appSettings.get(propName);
                if(obj instanceof AppSettingsReadOnlyProperty){
                    properties.put(propName, (AppSettingsReadOnlyProperty) obj);
                }
            }
        }
        return properties;
    }

    /**
     * Keeps only entries whose isReadOnly() is false and casts them to AppSettingsProperty, so
     * every writable entry must be of that type. The objects are shared with appSettings, not
     * copies.
     */
    public HashMap<String, AppSettingsProperty> getWritableSettings() {
        HashMap<String, AppSettingsProperty> properties = new HashMap<String, AppSettingsProperty>();
        Iterator<String> keyIt = appSettings.keySet().iterator();
        while (keyIt.hasNext()) {
            String propName = keyIt.next();
            Object obj = appSettings.get(propName);
            if(obj instanceof AppSettingsReadOnlyProperty){
                AppSettingsReadOnlyProperty property = (AppSettingsReadOnlyProperty) obj;
                if (!property.isReadOnly()) {
                    properties.put(propName, (AppSettingsProperty) property);
                }
            }
        }
        return properties;
    }
    
    
    /**
     * Unchecked cast of the stored entry. The result is null when the key is absent.
     */
    @SuppressWarnings("unchecked")
    public HashMap<String,FeatureVectorPolicy> getFeatureVectorPolicies () {
        return (HashMap<String,FeatureVectorPolicy>)appSettings.get(FEATURE_VECTOR_POLICY);
    }


    // ------------- Helpers ----------------

    private static String escapeJsonString(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * true forces a new parser bound to the current channel, and false reuses the existing one. A
     * new parser is also created when none exists yet.
     */
    private AppSettingsParser getAppSettingsParser(boolean resetParser) {
        if (appSettingsParser == null || resetParser) {
            appSettingsParser = new AppSettingsParser(smpChannel);
        }

        return appSettingsParser;
    }
    
    private void writeLog(ClientLogLevel logLevel, String message){
        // Without supportability, every message goes to MAFLogger's error method whatever logLevel
        // was requested. With supportability, the channel's logger receives the requested level.
        if(!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()){
            MAFLogger.e(LOG_TAG, message);
        }
        else{
            smpChannel.smpLogger.log(logLevel, message);
        }
    }

    /**
     * Returns the live map reference, or null before any settings exist. Changes made by the
     * caller affect this object's state.
     */
    public HashMap<String, Object> getSettingsForPersist() {
        return this.appSettings;
    }
    
    /**
     * Get Usage settings that are used for configuring client usage tracking.
     */
    public AppSettingsUsageSettings getUsageSettings () throws LogonCoreException 
    {
        // Returns null when any of the three usage keys is missing, or when a value has an
        // unexpected type. For example, Boolean true, Boolean false and Integer 30 give usage
        // settings (true, false, 30), while a String in place of the Integer gives null.
        if (appSettings == null) 
        {
            throw new LogonCoreException("AppSetting", "appSettings cannot be null");
        }
        if (appSettings.get(ENABLE_APPSPECIFIC_CLIENTUSAGE_KEYS) == null 
            || appSettings.get(COLLECT_CLIENTUSAGE_REPORTS) == null 
            || appSettings.get(MAX_CONNECTION_WAITTIME_FOR_CLIENTUSAGE) == null) 
        {
            return null;
        }
        boolean enableAppSpecificKeys;
        boolean collectClientUsageReports;
        int maxWaitTime;
        try
        {
            enableAppSpecificKeys = ((Boolean)((AppSettingsReadOnlyProperty) appSettings .get(ENABLE_APPSPECIFIC_CLIENTUSAGE_KEYS)).getValue())
                    .booleanValue();
            collectClientUsageReports = ((Boolean)((AppSettingsReadOnlyProperty) appSettings .get(
                                      COLLECT_CLIENTUSAGE_REPORTS)).getValue()).booleanValue();
            maxWaitTime = ((Integer) ((AppSettingsReadOnlyProperty) appSettings .get(
                    MAX_CONNECTION_WAITTIME_FOR_CLIENTUSAGE)).getValue()).intValue();
        }
        catch(ClassCastException e)
        {
            MAFLogger.e(LOG_TAG, e.getMessage());
            return null;
        }
        
        AppSettingsUsageSettings cus = new AppSettingsUsageSettings(enableAppSpecificKeys, 
                                                                    collectClientUsageReports, 
                                                                    maxWaitTime);
        return cus;
    }
    
    /**
     * configure accepts V1 to V4 and LATEST; DEFAULT is not matched there and causes an exception.
     */
    public enum SERVICE_REGISTRATION_VERSION {
        V1, V2, V3, V4, LATEST, DEFAULT;
    }
    
    /**
     * configure accepts these names as aliases, so VERSION_V3 sets serviceVersionForRegistration
     * to V3.
     */
    @Deprecated
    public enum SETTINGS_VERSION {
        VERSION_V1, VERSION_V2, VERSION_V3, VERSION_V4, VERSION_LATEST, VERSION_DEFAULT;
    }
    
    /**
     * Selects both the wire format of settings requests and update bodies and the format the
     * parser is told to read.
     */
    public enum SETTINGS_INPUT_FORMAT{
        JSON_FORMAT, 
        XML_FORMAT;    
    }
    
    /**
     * Called only for results of a server settings GET started with the DOWNLOAD trigger. Parsing
     * a raw string and failures of the metadata request do not reach it.
     */
    public interface IPasscodePolicyDownloadListener{
        public void passcodePolicyDownloadFailed();
        public void passcodePolicySettingsDownloadFinished();
    }
    
    /**
     * Kept separately from listener, so both can be notified by the same download.
     */
    public void setPasscodePolicyDownloadListener(IPasscodePolicyDownloadListener listener){
        this.passcodePolicyDownloadListener = listener;
    }
    
    /**
     * Records what started the current request chain, so that shared callbacks can route results
     * to the download or the upload listener.
     */
    private enum DOWNLOAD_SETTINGS_TRIGGERED{
        DOWNLOAD,
        UPDATE;
    }
}
