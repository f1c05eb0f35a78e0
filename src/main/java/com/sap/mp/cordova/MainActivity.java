package com.sap.mp.cordova;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * The app's start: Cordova's activity, loading the plugins that res/xml/config.xml names and the start page.
 */
public class MainActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gets the application context, which outlives this activity, before the start page loads.
        com.sap.xscript.core.AndroidSystem.setContext(getApplicationContext());
        loadUrl(launchUrl);
    }
}
