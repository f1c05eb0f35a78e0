package com.sap.mp.cordova.plugins.apppreferences;

public final class R {
private R() {
}
} // R
