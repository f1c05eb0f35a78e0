/*
 * Caches the latest battery broadcast as readable values, most of them strings, which the getters
 * return. Until the first broadcast arrives, the status is BATTERY_STATUS_UNKNOWN and the string
 * values are "n/a". Each onReceive call replaces all six values together.
 */
package com.sap.performance.android.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

public class MyBatteryStateReceiver extends BroadcastReceiver {
    
    private int status = BatteryManager.BATTERY_STATUS_UNKNOWN;
    private String scale = "n/a";
    private String level = "n/a";
    private String volt = "n/a";
    private String temp = "n/a";
    private String technology = "n/a";

    @Override
    public void onReceive(Context context, Intent intent) 
    {
        // Missing level or scale extras default to -1.
        int l = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int s = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        this.status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // The level becomes a percentage by integer division, so level 45 on scale 50 gives "90",
        // and fractions are dropped.
        this.level = String.valueOf( l * 100 / s ) ;
        this.scale = String.valueOf( s );
        this.temp = String.valueOf( intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1) );
        this.volt = String.valueOf( intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1) );
        // getStringExtra returns null when the extra is absent, so this getter can then return
        // null instead of "n/a".
        this.technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
    }

    public int getBatteryStatus()
    {
        return this.status;
    }
    
    public String getBatteryScale()
    {
        return this.scale;
    }
    
    public String getBatteryLevel()
    {
        return this.level;
    }
    
    public String getBatteryVoltage()
    {
        return this.volt;
    }
    
    public String getBatteryTemperature()
    {
        return this.temp;
    }
    
    public String getBatteryTechnology()
    {
        return this.technology;
    }   
}
