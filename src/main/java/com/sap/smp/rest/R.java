package com.sap.smp.rest;

public final class R {
    private R() {
    }
}
