package com.sap.smp.client.supportability.log;

/**
 * Empty resource class.
 */
public final class R {

    private R() {
    }

}
