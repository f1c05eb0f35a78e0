package com.sap.smp.client.httpc.authflows.oauth2;

/**
 * The settings of an OAuth2 flow, as a server support delivers them for a challenge.
 */
public abstract class OAuth2Config {
}
