package com.sap.mp.cordova.plugins.core;

public final class R {

    private R() {
    }
}
