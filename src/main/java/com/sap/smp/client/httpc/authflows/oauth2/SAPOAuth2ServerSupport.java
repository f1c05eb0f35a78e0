package com.sap.smp.client.httpc.authflows.oauth2;

import android.net.Uri;

import com.sap.smp.client.httpc.events.IReceiveEvent;

import java.util.List;
import java.util.concurrent.Future;

public class SAPOAuth2ServerSupport implements OAuth2ServerSupport {

    /**
     * Custom SAP interface for mapping backend connection IDs to application IDs.
     */
    @SuppressWarnings("unused")
    public interface SAPOAuth2ServerSupportBackendConnectionMapper {

        /**
         * Maps the backend connection ID to application ID.
         *
         * @param backendConnectionId  ID of the backend connection
         * @return                     A string representing the application ID this backend connection ID is mapped to.
         *                             If null, the request URL is left unchanged.
         */
        String appIdOfBackendConnectionId(String backendConnectionId);
    }

    /**
     * Definition of the default singleton which does no ID transformation.
     */
    private enum SAPOAuth2ServerSupportDefaultMapper implements SAPOAuth2ServerSupportBackendConnectionMapper {
        inst;

        @Override
        public String appIdOfBackendConnectionId(String backendConnectionId) {
            return backendConnectionId;
        }
    }

    private final Uri serverUrl;

    private final String clientId;

    private final Future<OAuth2Config> config;

    private final SAPOAuth2ServerSupportBackendConnectionMapper mapper;

    /**
     * Creates a new instance of OAuth2ServerSupport for SAP Cloud Platform.
     *
     * @param serverURI     A URI that represents the server that this OAuth2ServerSupport implementation
     *                      should support the authorization process against.
     *                      The host name part of the server URI must be in the following format
     *                      <providerAccountID>-<tenantID>.host.name.
     *
     * @param clientId      The client ID.
     *
     * @param clientSecret  The client secret.
     *
     * @param scope         A space separated list of scopes used in the OAuth2 authentication process in the
     *                      case where the server request challenges.
     *
     * @param redirectURI   The redirect URI. If null, the URI of the OAuth2 server is used.
     */
    public SAPOAuth2ServerSupport(Uri serverURI, String clientId, String clientSecret, String scope,
                                  Uri redirectURI) {
        this(serverURI, clientId, clientSecret, scope, redirectURI, SAPOAuth2ServerSupportDefaultMapper.inst);
    }

    /**
     * Creates a new instance of OAuth2ServerSupport for SAP Cloud Platform.
     *
     * @param serverURI     A URI that represents the server that this OAuth2ServerSupport implementation
     *                      should support the authorization process against.
     *                      The host name part of the server URI must be in the following format
     *                      <providerAccountID>-<tenantID>.host.name.
     *
     * @param clientId      The client ID.
     *
     * @param clientSecret  The client secret.
     *
     * @param scope         A space separated list of scopes used in the OAuth2 authentication process in the
     *                      case where the server request challenges.
     *
     * @param redirectURI   The redirect URI. If null, the URI of the OAuth2 server is used.
     *
     * @param mapper        A helper interface to provide the transformation logic between the ID of a backend
     *                      connection and an application ID for a specific application. It can be provided to
     *                      transform requests from the backend connection ID based URLs to the application Id
     *                      based ones in certain situations.
     */
    public SAPOAuth2ServerSupport(Uri serverURI, String clientId, String clientSecret, String scope,
                                  Uri redirectURI, SAPOAuth2ServerSupportBackendConnectionMapper mapper) {

        // Keep only the scheme and authority of the server URI
        this.serverUrl = new Uri.Builder()
                .scheme(serverURI.getScheme())
                .authority(serverURI.getAuthority()).build();
        // serverUrl keeps only scheme and authority; the path of the given URI is dropped.
        this.clientId =  clientId;
        this.mapper = mapper;

        String host = serverURI.getHost();
        // The host must look like "<a>-<b>.rest" with a non-empty part between the first hyphen
        // and the first dot, otherwise the constructor throws.
        int hyphenIndex = host.indexOf('-');
        int firstDotIndex = host.indexOf('.');
        if (hyphenIndex != -1 && firstDotIndex != -1 && hyphenIndex + 1 < firstDotIndex) {
            // Example: "acct-tenant.example.com" becomes "oauthasservices-tenant.example.com";
            // only the text between the first hyphen and first dot is kept.
            host = String.format("oauthasservices-%s%s",
                    host.substring(hyphenIndex + 1, firstDotIndex), host.substring(firstDotIndex));
            // The port is carried over only when explicit, so a default-port URI keeps no ":port"
            // suffix.
            Uri serverURIWithHost = new Uri.Builder()
                    .scheme(serverURI.getScheme())
                    .encodedAuthority(host + (serverURI.getPort() == -1 ? "" : ":" + serverURI.getPort())).build();

            Uri authorizationUrl = serverURIWithHost.buildUpon().appendEncodedPath(
                    "oauth2/api/v1/authorize").build();
            Uri tokenUrl = serverURIWithHost.buildUpon().appendEncodedPath(
                    "oauth2/api/v1/token").build();

            // A null redirect URI falls back to the rewritten OAuth host, not to the original
            // server URI.
            redirectURI = redirectURI == null ? serverURIWithHost : redirectURI;

            // The config is fixed at construction, so every challenge gets the same already
            // completed future.
            this.config = new CompletedFuture<OAuth2Config>(new OAuth2AuthCodeGrantConfig(authorizationUrl,
                    tokenUrl, scope, clientId, clientSecret, redirectURI));

        } else {
            throw new IllegalArgumentException(String.format("The specified server URL '%s' does not contain the SAP Cloud Platform tenant identifier. The first part of the host name must be of the <provider account ID>-<tenant ID> format.", serverURI.toString()));
        }
    }

    /// OAuth2ServerSupport implementation

    @Override
    public Future<Boolean> isSupportedEndpoint(Uri uri) {
        int serverPort = serverUrl.getPort() != -1 ? serverUrl.getPort() :
                serverUrl.getScheme().equals("http") ? 80 : 443;
        long requestPort = uri.getPort() != -1 ? uri.getPort() :
                uri.getScheme().equals("http") ? 80 : 443;

        // Matching is on the original server host, not the rewritten OAuth host.
        boolean result = serverPort == requestPort &&
                serverUrl.getScheme().equals(uri.getScheme()) &&
                serverUrl.getHost().equals(uri.getHost());
        return new CompletedFuture<Boolean>(result);
    }

    @Override
    public boolean canRecognizeChallengeInResponse(IReceiveEvent receivedEvent) {
        int httpStatusCode = receivedEvent.getResponseStatusCode();
        // Only the first value of the header counts; a missing or empty header is treated as an
        // empty status.
        List<String> statusList = receivedEvent.getResponseHeaders().get("X-SMP-AUTHENTICATION-STATUS");
        String status = statusList != null && ! statusList.isEmpty() ? statusList.get(0) : "";
        // A 400 counts as a challenge only with status "1000"; any 401 always counts.
        return httpStatusCode == 401 || (httpStatusCode == 400 && "1000".equals(status));
    }

    @Override
    public Future<OAuth2Config> configForChallenge(IReceiveEvent receivedEvent) {
        return config;
    }

    @Override
    public Uri transformRequestUrlToStorageUrl(Uri requestUrl) {
        String path = requestUrl.getPath();
        String applicationId = null;

        // If URL contains an appID, we use it
        if (path.startsWith("/odata/applications/")) {
            // Index 20 is the length of "/odata/applications/", so this finds the slash after the
            // segment that follows it.
            int appStartIndex = path.indexOf("/", 20);
            // A slash at the very end leaves no application ID, and the mapper fallback below is
            // tried instead.
            if (appStartIndex != -1 && appStartIndex < path.length() - 1) {
                String afterAppId =  path.substring(appStartIndex + 1);
                int appEndIndex = afterAppId.indexOf("/");
                applicationId = appEndIndex == -1 ? afterAppId : afterAppId.substring(0, appEndIndex);
            }
        }
        // If URL contains a backendConnectionID, we map it to appID
        if (applicationId == null && path.startsWith("/") && path.length() > 3) {
            // The default mapper returns its input, so any longer path is rewritten unless a
            // custom mapper returns null.
            String connectionPath = path.substring(1);
            int connectionEndIndex = connectionPath.indexOf("/");
            applicationId = this.mapper.appIdOfBackendConnectionId(connectionEndIndex == -1 ?
                    connectionPath : connectionPath.substring(0, connectionEndIndex));
        }
        // In case we have created a new URL based on the appID, we return that one, otherwise we return the
        // same URL we were given to transform
        return applicationId != null ?
                new Uri.Builder().scheme(serverUrl.getScheme()).authority(serverUrl.getAuthority())
                .appendPath(applicationId).appendQueryParameter("client_id", clientId).build() :
                requestUrl;
    }


}
