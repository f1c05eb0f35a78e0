/*
 * Prepares an HttpConversationManager for the plugin. It adds Logon's key manager when one exists,
 * registers the OAuth2 strategy as both request and response filter, and adds a metering request
 * filter. It sets up basic auth through AuthProxyUsernamePasswordProvider, and SAML2 when a
 * strategy was given, then hands the manager to CommonAuthFlowsConfigurator. The add*Support
 * setters must be called before configure, because configure reads those fields only when it runs.
 */
package com.sap.mp.cordova.plugins.authProxy;

import android.content.Context;

import com.sap.smp.client.httpc.HttpConversationManager;
import com.sap.smp.client.httpc.IManagerConfigurator;
import com.sap.smp.client.httpc.authflows.CommonAuthFlowsConfigurator;
import com.sap.smp.client.httpc.filters.IRequestFilter;
import com.sap.smp.client.httpc.filters.IResponseFilter;

import javax.net.ssl.X509KeyManager;

public final class AuthProxyManagerConfigurator implements IManagerConfigurator
{
	OAuth2HybridStrategy oAuth2Strategy;
	SAML2HybridStrategy saml2Strategy;
	Context context;
	
	public AuthProxyManagerConfigurator(Context c)
	{
	    context = c;
	}

	public void addOAuth2Support(OAuth2HybridStrategy strategy)
	{
	    oAuth2Strategy = strategy;
	}
	
	public void addSAML2Support(SAML2HybridStrategy strategy)
	{
	    saml2Strategy = strategy;
	}
	
    @Override
    public HttpConversationManager configure(HttpConversationManager manager)
    {
    	X509KeyManager logonKeyManager = AuthProxy.getLogonKeyManager();
    	// When Logon has no key manager, no client key manager is added here.
    	if (logonKeyManager != null)
    	{
    		manager.addKeyManager(logonKeyManager);
    	}
    	
        if (oAuth2Strategy != null)
        {
            // The OAuth2 strategy acts as both request and response filter.
            manager.addFilter((IRequestFilter) oAuth2Strategy);
            manager.addFilter((IResponseFilter) oAuth2Strategy);
        }
        
        CommonAuthFlowsConfigurator configurator = new CommonAuthFlowsConfigurator(context);

        configurator.supportBasicAuthUsing(new AuthProxyUsernamePasswordProvider());
        
        // SAML2 is supported only if addSAML2Support received a non-null strategy.
        if (saml2Strategy != null)
        {
        	configurator.supportSaml2AuthUsing(saml2Strategy);        	
        }
        
        //Adding metering request filter.
        manager.addFilter(new MeteringRequestFilter());

        // The result is whatever the common configurator returns for the manager that already
        // holds the filters added above.
        return configurator.configure(manager);
    }
}
