package com.sap.mp.cordova.plugins.authProxy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Using a singleton to make sure that we only display one AlertDialog for Basic Auth per host and realm, even if
 * there are multiple authentication requests for the same host and realm.
 *
 */
public class BasicAuthDialogManager
{
    /**
     * getInstance is not synchronized, so concurrent first calls could create two instances with
     * separate maps.
     */
    private static BasicAuthDialogManager _instance;
    private ConcurrentHashMap<String, String[]> _hostRealmCreds;
    private ConcurrentHashMap<String, Integer> _hostRealmNumWaiting;
    private Object _notifyObject = new Object();
    /**
     * Sentinel stored in place of null because ConcurrentHashMap cannot hold null values; the
     * final return turns it back into null.
     */
    private final String[] _nullResult = new String[] {"null"};
    
    private BasicAuthDialogManager()
    {
        _hostRealmCreds = new ConcurrentHashMap<String, String[]>();
        _hostRealmNumWaiting = new ConcurrentHashMap<String, Integer>();
    }

    static BasicAuthDialogManager getInstance()
    {
        if (_instance == null)
        {
            _instance = new BasicAuthDialogManager();
        }

        return _instance;
    }

    /**
     * Compare-and-replace retry loop, so concurrent increments and decrements are not lost.
     * Assumes the key exists; a missing key throws a NullPointerException.
     */
    private int modifyNumWaiting(String hostRealm, int mod)
    {
    	int oldVal = _hostRealmNumWaiting.get(hostRealm).intValue();
    	while(!_hostRealmNumWaiting.replace(hostRealm, new Integer(oldVal), new Integer((oldVal+mod))))
    	{
    	    oldVal = _hostRealmNumWaiting.get(hostRealm).intValue();
    	}
    	
    	return (oldVal+mod);
    }
    
    /**
     * Gets the Basic Auth credentials for the given host and realm.
     * Will return one dialog for each host/realm pair.
     * If a host/realm pair has already been fetched for, return the resulting credentials.
     * 
     * @param requestUrl The URL that initiated the request.
     * @param realm Realm as defined in the WWW-Authenticate header.
     * @param username Initial username to display.  
     * @param password Initial password to use; a placeholder is shown instead of it.
     * @return String[2] where String[0] is the username and String[1] is the password.  Null if user does not give credentials.
     */
    public String[] getBasicAuthCredentials(String requestUrl, String realm, String username, String password)
    {
    	String[] result;
    	String hostRealm = requestUrl + ":" + realm;
    	
    	// The thread whose putIfAbsent succeeds owns the dialog; the count starts at 1 for itself.
    	boolean isOwner;
    	synchronized (_notifyObject)
    	{
    		isOwner = _hostRealmNumWaiting.putIfAbsent(hostRealm, 1) == null;
    		if (!isOwner)
    		{
    			//Someone else has already started a request for this host+realm.  Wait for them to finish and then use those credentials.
    			modifyNumWaiting(hostRealm, 1);
    		}
    	}
    	if (isOwner)
    	{
    		//We are the first one for this host+realm, let's get the username and password
        	result = showBasicAuthDialog(requestUrl, realm, username, password);
        	
        	if (result == null)
        	{
        		result = _nullResult;
        	}
        	
        	// Credentials must be stored before notifyAll; waiters check the map, so a wakeup with
        	// no stored entry just sends them back to waiting.
        	_hostRealmCreds.put(hostRealm, result);
            	
    		synchronized (_notifyObject)
    		{
    			_notifyObject.notifyAll();
    		}
            	
        	//Check whether we are the last one to reference this set of credentials.
        	synchronized (_notifyObject)
        	{
        	int numWaiting = modifyNumWaiting(hostRealm, -1);
    		// Whichever thread brings the count to zero removes both entries, so the next request
    		// for this key shows a fresh dialog.
    		if (numWaiting == 0)
    		{
    			_hostRealmNumWaiting.remove(hostRealm);
    			_hostRealmCreds.remove(hostRealm);
    		}
        	}
    	}
    	else
    	{
    		//Wait for those credentials, check again when notified in case those credentials were for a different host+realm that we just missed.
    		synchronized (_notifyObject)
    		{
    		while(!_hostRealmCreds.containsKey(hostRealm))
    		{
    			try
    			{
    					// The map is checked inside the same lock as the wait, so a notify
    					// cannot slip in between; the loop guards against spurious wakeups.
    					_notifyObject.wait();
    			}
    			catch (InterruptedException e)
    			{
    				AuthProxy.clientLogger.logError("InterruptedException while waiting for basic auth credentials");
    			}
    		}
    		}
    			
    		result = _hostRealmCreds.get(hostRealm);
    		
            //Check whether we are the last one to reference this set of credentials.
        	synchronized (_notifyObject)
        	{
        	int numWaiting = modifyNumWaiting(hostRealm, -1);
    		if (numWaiting == 0)
    		{
    			_hostRealmNumWaiting.remove(hostRealm);
    			_hostRealmCreds.remove(hostRealm);
    		}
        	}
    	}
    	
    	// A real one-element answer equal to "null" cannot occur, because the dialog always
    	// returns two elements.
    	return (result.length == 1 && result[0].equals("null") ? null : result);
    }

    private String[] showBasicAuthDialog(String hostName, String realm, final String prepopulateUsername,
            final String prepopulatePassword)
    {
        final List<String[]> credentials = new LinkedList<String[]>();
        
        AuthProxy.getCordovaInterface().getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    final boolean[] showingPlaceholderPW = new boolean[] {false};
                    
                    LinearLayout layout = new LinearLayout(AuthProxy.getCordovaInterface().getActivity());
                    // Converts 10dp to pixels, rounding to nearest; for example density 2.0 gives
                    // 20.5, which becomes 20 px.
                    int paddingPx = 
                        (int) (AuthProxy.getCordovaActivity().getResources().getDisplayMetrics().density * 10.0f + 0.5f);
                        
                    layout.setPadding(paddingPx, layout.getPaddingTop(), paddingPx, layout.getPaddingBottom());
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.setMinimumWidth(600);
                    layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                    final TextView view = new TextView(AuthProxy.getCordovaInterface().getActivity());
                    view.setText(String.format(AuthProxy.getCordovaInterface().getActivity()
                            .getString(R.string.basic_auth_message),
                    		hostName));
                    layout.addView(view);

                    final EditText userNameEdit = new EditText(AuthProxy.getCordovaInterface().getActivity());
                    userNameEdit.setHint(AuthProxy.getCordovaInterface().getActivity().getString(R.string.username));
                    if (prepopulateUsername != null)
                    {
                        userNameEdit.setText(prepopulateUsername);
                    }
                    layout.addView(userNameEdit);

                    final EditText passcodeEdit = new EditText(AuthProxy.getCordovaInterface().getActivity());
                    passcodeEdit.setHint(AuthProxy.getCordovaInterface().getActivity().getString(R.string.password));
                    passcodeEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    if (prepopulatePassword != null)
                    {
                    	showingPlaceholderPW[0] = true;
                    	// A placeholder is shown instead of the real password; the flag below
                    	// records whether it is still unedited.
                    	passcodeEdit.setText("notTheRealPW");
                    	passcodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
							@Override
                        	public void onFocusChange(View v, boolean hasFocus)
                        	{
								synchronized(showingPlaceholderPW)
								{
	                        		// The field is cleared on first focus, so the user types a new
	                        		// password instead of editing the placeholder.
	                        		if (hasFocus && showingPlaceholderPW[0])
	                        		{
	                        			passcodeEdit.setText("");
	                        			showingPlaceholderPW[0] = false;
	                        		}
								}
                        	}
                        });
                    }
                    layout.addView(passcodeEdit);
                    
                    final String alertTitle = AuthProxy.getCordovaInterface().getActivity().getString(R.string.authentication_required);
                    final String positiveButtonLabel = AuthProxy.getCordovaInterface().getActivity().getString(R.string.log_in);
                    final String negativeButtonLabel = AuthProxy.getCordovaInterface().getActivity().getString(R.string.cancel);
                    
                    final AlertDialog.Builder db = new AlertDialog.Builder(AuthProxy.getCordovaInterface().getActivity()).setTitle(alertTitle)
                            .setView(layout).setCancelable(false)
                            .setPositiveButton(positiveButtonLabel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    String[] accountInfo =
                                            new String[] {userNameEdit.getText().toString().trim(), passcodeEdit.getText().toString()};
                                    synchronized (showingPlaceholderPW)
                                    {
	                                    if (showingPlaceholderPW[0])
	                                    {
	                                    	// An untouched placeholder means the prepopulated
	                                    	// password is submitted instead.
	                                    	accountInfo[1] = prepopulatePassword;
	                                    }
                                    }
                                    
                                    credentials.add(accountInfo);
                                    dialog.dismiss();
                                    
                                    synchronized (credentials)
                                    {
	                                    credentials.notifyAll();
                                    }
                                }
                            }).setNegativeButton(negativeButtonLabel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // A null entry records a cancel, which still ends the wait
                                    // below.
                                    credentials.add(null);
                                    dialog.dismiss();
                                    
                                    synchronized (credentials)
                                    {
                                        credentials.notifyAll();
                                    }
                                }
                            });

                    // If the activity is finishing, the dialog is not shown and a null entry is
                    // recorded as a cancel so the caller stops waiting.
                    if (!AuthProxy.getCordovaActivity().isFinishing())
                    {
                        db.show();
                    }
                    else
                    {
                        synchronized (credentials)
                        {
                            credentials.add(null);
                            credentials.notifyAll();
                        }
                    }
                }
            });
        
        synchronized (credentials)
        {
	        // Blocks the calling thread until a button handler adds an entry, so this must not run
	        // on the UI thread or it deadlocks.
	        while (credentials.size() == 0)
	        {
	        	try
	        	{
	        		credentials.wait();
	        	}
	        	catch (InterruptedException e)
	        	{
	        	    AuthProxy.clientLogger.logDebug("InterruptedException while waiting for basic auth dialog: " + e.getLocalizedMessage());
	        	}
	        }
        }
        
        return credentials.get(0);
    }
}
