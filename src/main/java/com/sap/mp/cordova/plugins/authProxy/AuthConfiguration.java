package com.sap.mp.cordova.plugins.authProxy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Authentication configuration used when making an AuthProxy connection.
 */
public class AuthConfiguration {

    private JSONObject _jsonConfiguration;

    public AuthConfiguration(JSONObject configuration) {
        super();
        _jsonConfiguration = configuration;
    }

    /**
     * Retrieves the SAML Identifying Header for this AuthConfiguration.
     * @return Identifying Header used to determine whether a response contains a SAML challenge.
     */
    public String getSAMLAuthChallengeHeader() {
        String header = null;

        if (_jsonConfiguration != null) {
            // Only the first entry of the "saml" array is read; any further SAML configurations
            // are ignored.
            JSONArray samlConfigs = _jsonConfiguration.optJSONArray("saml");

            if (samlConfigs != null) {
                JSONObject samlConfig = samlConfigs.optJSONObject(0);

                if (samlConfig != null) {
                    JSONObject samlData = samlConfig.optJSONObject("data");

                    if (samlData != null) {
                        // optString returns an empty string rather than null when the key is
                        // missing, so callers should treat "" as not configured; the null check
                        // below only covers a missing configuration path.
                        header = samlData.optString("saml2.web.redirect.identifyingHeader.name");
                    }
                }
            }
        }

        if (header == null) {
            AuthProxy.clientLogger.logDebug("SAML identifying header does not exist in this AuthConfiguration.");
        }

        return header;
    }

    /**
     * Retrieves the SAML Redirect Parameter for this AuthConfiguration.
     * @return The name of the request parameter used to specify the target URL of a redirect response.
     */
    public String getRedirectParam() {
        String redirectParam = null;

        if (_jsonConfiguration != null) {
            JSONArray samlConfigs = _jsonConfiguration.optJSONArray("saml");

            if (samlConfigs != null) {
                JSONObject samlConfig = samlConfigs.optJSONObject(0);

                if (samlConfig != null) {
                    JSONObject samlData = samlConfig.optJSONObject("data");

                    if (samlData != null) {
                        // As with the header, a missing key yields "" rather than null.
                        redirectParam = samlData.optString("saml2.web.redirect.finish.endpoint.param");
                    }
                }
            }
        }

        if (redirectParam == null) {
            AuthProxy.clientLogger.logDebug("SAML endpoint parameter does not exist in this AuthConfiguration.");
        }

        return redirectParam;
    }

    /**
     * Retrieves the configured SAML endpoint for this AuthConfiguration.
     * @return The SAML finish endpoint from the configuration.
     */
    public String getEndpoint() {
        String endpoint = null;

        if (_jsonConfiguration != null) {
            JSONArray samlConfigs = _jsonConfiguration.optJSONArray("saml");

            if (samlConfigs != null) {
                JSONObject samlConfig = samlConfigs.optJSONObject(0);

                if (samlConfig != null) {
                    JSONObject samlData = samlConfig.optJSONObject("data");

                    if (samlData != null) {
                        // As with the header, a missing key yields "" rather than null.
                        endpoint = samlData.optString("saml2.web.redirect.finish.endpoint");
                    }
                }
            }
        }

        if (endpoint == null) {
            AuthProxy.clientLogger.logDebug("SAML endpoint does not exist in this AuthConfiguration.");
        }

        return endpoint;
    }

    /**
     * Retrieves the CertSource represented by the clientCert JSON object received from AuthProxy for this
     * AuthConfiguration. If there is no clientCert node at all, or if it exists but the CertSource is not supported
     * by Auth Framework, this will simply return null.
     */
    public CertSource getCertSource() {
        CertSource _result = null;

        if (_jsonConfiguration != null) {
            JSONArray clientCerts = _jsonConfiguration.optJSONArray("clientCert");

            if (clientCerts != null) {
                JSONObject clientCert;
                // Only the first clientCert entry is used.
                clientCert = clientCerts.optJSONObject(0);

                if (clientCert != null) {
                    // optString never returns null, so a missing type gives "" and falls through
                    // every branch, leaving the result null.
                    String certType = clientCert.optString("type");

                    if (certType != null) {
                        try {
                            JSONObject sourceInfo = new JSONObject();

                            if (certType.equalsIgnoreCase("logon")) {
                                sourceInfo.put("Source", "LOGON");

                                _result = CertSource.create(sourceInfo);
                            }
                            else if (certType.equalsIgnoreCase("file")) {
                                sourceInfo.put("Source", "FILE");

                                // getJSONObject and getString throw JSONException when data, path,
                                // password or certificateKey is missing; that is logged below and
                                // the method returns null.
                                JSONObject data = clientCert.getJSONObject("data");
                                sourceInfo.put("Path", data.getString("path"));
                                sourceInfo.put("Password", data.getString("password"));
                                sourceInfo.put("CertificateKey", data.getString("certificateKey"));

                                _result = CertSource.create(sourceInfo);
                            }
                            else if (certType.equalsIgnoreCase("user")) {

                                // A "user" type maps to the system certificate source.
                                sourceInfo.put("Source", "SYSTEM");

                                _result = CertSource.create(sourceInfo);
                            }
                        } catch (AuthProxyException e) {
                            AuthProxy.clientLogger.logError(
                                    "AuthProxyException while creating CertSource object: " + e.getLocalizedMessage());

                            AuthProxy.logStackTrace(AuthProxy.clientLogger, e);
                        } catch (JSONException e) {
                            AuthProxy.clientLogger.logError(
                                    "JSONException while creating CertSource object: " + e.getLocalizedMessage());

                            AuthProxy.logStackTrace(AuthProxy.clientLogger, e);
                        }
                    }
                }
            }
        }

        return _result;
    }

    /**
     * Retrieves the handleChallenges property for this AuthConfiguration.
     * @return Value of the handleChallenges property for this AuthConfiguration. This property determines
     *         whether Auth will handle authentication.
     */
    boolean getHandleChallenges() {
        boolean result = false;

        if (_jsonConfiguration != null) {
            // Defaults to false, so challenges are handled only when the configuration asks for it
            // explicitly.
            result = _jsonConfiguration.optBoolean("handleChallenges", false);
        }

        return result;
    }

    /**
     * Returns whether redirects should be followed; defaults to true when the configuration or the
     * key is absent.
     */
    boolean getFollowRedirects() {
        boolean result = true;

        if (_jsonConfiguration != null) {
            result = _jsonConfiguration.optBoolean("followRedirects", true);
        }

        return result;
    }

}
