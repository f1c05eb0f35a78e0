package com.sap.mp.cordova.plugins.authProxy;

import android.content.Context;

import com.sap.smp.client.httpc.authflows.webstrategies.OTPAuthenticationCompleteCallback;
import com.sap.smp.client.httpc.authflows.webstrategies.OTPWebStrategy;
import com.sap.smp.client.httpc.authflows.webstrategies.OTPWebStrategyResolver;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of OTPWebStrategy for the AuthProxy plugin.
 *
 */
public class AuthProxyOTPWebStrategy
    implements OTPWebStrategy, OTPWebStrategyResolver
{
    /**
     * Static, so enable() on any instance replaces the JavaScript callback shared by all
     * instances.
     */
    private static CallbackContext mCallbackContext = null;
    /*
     * This will store the callback provided by the auth library
     * which will allow us to communicate back to the auth library
     * the result of the OTP authentication flow. 
     */
	OTPAuthenticationCompleteCallback mAuthenticationCompleteCallback;
	
	AuthProxyOTPWebStrategy()
	{
		
	}
	/**
	 * Provides the callback context used to hand OTP requests
	 * to the Javascript side.
	 * @param callbackContext
	 */
	public void enable(CallbackContext callbackContext)
	{
	    mCallbackContext = callbackContext;
	}
	/**
	 * Drops the pending authentication callback.
	 */
	public void disable()
	{
		// The pending callback is dropped without being completed, so the auth library never hears
		// a result for that flow.
		mAuthenticationCompleteCallback = null;
	}
	/**
	 * Provides the result of the otp authentication.
	 * @param b Result of the authentication flow
	 */
	public void authenticationComplete(boolean b)
	{
		if(mAuthenticationCompleteCallback != null)
		{
			mAuthenticationCompleteCallback.onComplete(b);
			// Cleared after use so a later call cannot complete the same flow a second time.
			mAuthenticationCompleteCallback = null;	
		}
	}
	/**
	 * Performed when the Auth library wants to get hold of 
	 * the OTPWebStrategy.
	 */
    @Override
    public OTPWebStrategy resolve(String realm, String requestURL, String requestData)
    {
        // Returning null when no JavaScript callback is registered tells the auth library this
        // strategy is not available.
        if (mCallbackContext != null)
        {
            return this;
        }

        return null;
    }

    @Override
    public void startOTPAuthentication(Context context, String otpURL, String realm, String requestData,
            OTPAuthenticationCompleteCallback authCompleteCallback)
    {
        if (mCallbackContext != null)
        {
        	//Cancel previous when a new one is called for.
        	if(mAuthenticationCompleteCallback != null)
        	{
            	// The older flow is reported as failed before its callback is overwritten below,
            	// so no pending flow is left without a result.
            	mAuthenticationCompleteCallback.onComplete(false);
        	}
        	
        	// This will be passed back to the Javascript side as JSON.
            JSONObject respJSON = new JSONObject();
            
            // If the JSON fails, bail with a false authentication state.
            try
            {
                respJSON.put("type", "otp");
                respJSON.put("url", otpURL);
            }
            catch (JSONException e)
            {
                authCompleteCallback.onComplete(false);
                return;
            }
            
            mAuthenticationCompleteCallback = authCompleteCallback;
            PluginResult result = new PluginResult(PluginResult.Status.OK, respJSON);
            // Keeps the JavaScript callback open so later OTP requests can reuse it.
            result.setKeepCallback(true);
            mCallbackContext.sendPluginResult(result);
        }
        else
        {
            // Without a JavaScript side there is no one to complete the flow, so it fails at once.
            authCompleteCallback.onComplete(false);
        }
    }

}
