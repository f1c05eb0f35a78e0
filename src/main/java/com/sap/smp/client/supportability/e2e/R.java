package com.sap.smp.client.supportability.e2e;

public final class R {

    private R() { }

}
