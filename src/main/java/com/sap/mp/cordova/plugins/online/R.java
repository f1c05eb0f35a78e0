package com.sap.mp.cordova.plugins.online;

public final class R
{
    private R() {}
}
