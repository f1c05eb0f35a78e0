/*
 * Supplies basic-auth credentials when a server sends a challenge. For each host, the first
 * challenge tries Logon's stored endpoint user and password once, and a flag in that host's
 * conversation state map records the try. Later challenges, or missing Logon values, prompt the
 * user through BasicAuthDialogManager, prefilled with Logon's username. On such a retry, if the
 * user enters Logon's username, the new password is written back to Logon. Returning null yields
 * no credentials.
 */
package com.sap.mp.cordova.plugins.authProxy;

import com.sap.smp.client.httpc.authflows.UsernamePasswordProvider;
import com.sap.smp.client.httpc.authflows.UsernamePasswordToken;
import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.httpc.events.ISendEvent;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

public class AuthProxyUsernamePasswordProvider implements UsernamePasswordProvider
{
	/**
	 * Only the presence of this key in the state map matters; the stored value is the key itself.
	 */
	private final String logonCredentialsTried = "AuthProxyUsernamePasswordProviderHasTriedLogonCredentials";
    @Override
    public Object onCredentialsNeededForChallenge(IReceiveEvent event)
    {
        String challengeHeader = getRealmFromHeaders(event.getResponseHeaders());
        
        ConcurrentMap<String, Object> stateMap = event.getConversationContext().getStateMap(event.getResponseURL().getHost(), true);
        boolean hasTriedLogonCredentials = stateMap.containsKey(logonCredentialsTried);
        
        String username = AuthProxy.getValueFromLogon("VK_ENDPOINT_USER");
        
        if (!hasTriedLogonCredentials)
        {
            //If Logon is available, try its' Basic Auth Credentials.
            String password = AuthProxy.getValueFromLogon("VK_ENDPOINT_PASSWORD");
            if (username != null && password != null)
            {
            	stateMap.put(logonCredentialsTried, logonCredentialsTried);
            	return new UsernamePasswordToken(username, password);
            }
        }
        
        // The realm passed is the whole WWW-Authenticate header value, or null if absent. The
        // password argument is null, so no placeholder password is shown.
        String[] result = BasicAuthDialogManager.getInstance().getBasicAuthCredentials(event.getResponseURL().toString(), challengeHeader, username, null);        
        
        if (result != null)
        {
        	if (hasTriedLogonCredentials)
        	{
        		// Example: Logon user "alice" and a dialog result of {"alice","pw2"} set Logon's
        		// backend password to "pw2"; any other username leaves Logon unchanged.
        		if (username != null && username.equals(result[0]))
        		{
        			//Logon has this as its backendPassword.  Change it to be this new one, even if it is the same password.
        			AuthProxy.clientLogger.logDebug("AuthProxyUsernamePasswordProvider setting Logon's backend password");
        			AuthProxy.setBackendPassword(result[1]);
        		}
        	}
        	return new UsernamePasswordToken(result[0], result[1]);
        }
        else
        {
            // Null when the user cancels the dialog.
            return null;
        }
    }

	/**
	 * Header names are compared case-insensitively, and only the first value of the first matching
	 * key is used.
	 */
	private String getRealmFromHeaders(Map<String, List<String>> responseHeaders)
	{
		for (String key : responseHeaders.keySet())
		{
			if (key.equalsIgnoreCase("www-authenticate"))
			{
				return responseHeaders.get(key).get(0);
			}
		}
		return null;
	}

    @Override
    public Object onCredentialsNeededUpfront(ISendEvent sendEvent)
    {
        // No credentials are sent before a challenge arrives.
        return null;
    }
}
