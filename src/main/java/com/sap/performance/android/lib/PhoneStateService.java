/*
 * Exposes the latest cellular signal strength to in-process clients through a binder that hands
 * back the service object itself. Binding creates a listener and subscribes it to signal-strength
 * updates, unbinding unsubscribes it, and getSignalStrength reads the listener's current value.
 */
package com.sap.performance.android.lib;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

// bound service that tracks the cellular signal strength while clients are bound
public class PhoneStateService extends Service {
    private MyPhoneStateListener myListener;
    /**
     * Final and created once, so every bind returns the same binder.
     */
    private final LocalBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public PhoneStateService getService() {
                return PhoneStateService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        myListener = new MyPhoneStateListener();
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(myListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        return binder;
    }

    /**
     * Depends on onBind having created myListener before this is called.
     */
    public String getSignalStrength(){
        return myListener.getSignal();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(myListener, PhoneStateListener.LISTEN_NONE);
        return super.onUnbind(intent);
    }
}
