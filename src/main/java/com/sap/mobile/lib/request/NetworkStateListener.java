/*
 * Listens for connectivity broadcasts and, whenever the active network is connected, starts a new
 * PendingRequestProcessor thread to replay stored requests; otherwise it only logs the loss. Each
 * message goes to the Android log or to the supportability client logger, depending on the flag
 * held by the RequestSupportabilitySettings singleton. The sticky broadcast delivered at
 * registration is ignored, so only later changes trigger processing.
 */
package com.sap.mobile.lib.request;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

/**
 * Starts processing of pending requests once the network becomes available.
 * 
 * @deprecated	This class is no longer needed.
 *
 */
@Deprecated
public class NetworkStateListener extends BroadcastReceiver
{		
	private final static String TAG = "Connectivity";
		
	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		// the current state handed over at registration is no reconnection: setListener replays then
		if(isInitialStickyBroadcast())
		{
			return;
		}
		
		// Looked up again on every broadcast; it is used for the unconditional debug line below as
		// well as for the flag-dependent messages.
		ClientLogger clientLogger = Supportability.getInstance().getClientLogger(context, "com.sap.smp.request");
		
		Log.d(TAG, "in NetworkStateListener ");
		clientLogger.logDebug("in NetworkStateListener ");
		
		final ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, so null is handled the same
        // as a disconnected network.
        final NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        
        
        
        if(info!=null && info.isConnected())
        {
        	
        	if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
        	{
        		Log.d(TAG,"NetworkStateListener:Network available");
        	}
        	else
        	{
        		clientLogger.logDebug("NetworkStateListener:Network available");
        	}
        	// Each connected broadcast starts its own thread, so two quick reconnects start two
        	// processors that run at the same time.
        	final PendingRequestProcessor persistenceThread = new PendingRequestProcessor(context);
        	persistenceThread.start();
        
        }
        else
        {
        	if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
        	{
        		Log.d(TAG,"NetworkStateListener: Network connection lost");
        	}
        	else
        	{
        		clientLogger.logDebug("NetworkStateListener: Network connection lost");
        	}
        }		
	}
}
