package com.sap.performance.android.lib;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

/**
 * This class listens to the strength of the GSM signal and saves it.
 */
public class MyPhoneStateListener extends PhoneStateListener {
    /**
     * Stays "n/a" until the first signal callback arrives.
     */
    String signal = "n/a"; //$NON-NLS-1$

    public MyPhoneStateListener() {
        super();
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        int asu = signalStrength.getGsmSignalStrength();
        signal = asu == 99 ? "n/a" : String.valueOf(convertSignal(asu)); //$NON-NLS-1$
    }

    public String getSignal() {
        return signal;
    }

    /**
     * Converts the strength of the GSM signal in dBm
     */
    private int convertSignal(int asu) {
        // Maps GSM ASU to dBm, e.g. ASU 20 gives -73 dBm. The value 99, which GSM uses for
        // unknown, is kept out by the caller and reported as "n/a".
        return 2 * asu - 113; // [dBm]
    }
}
