/*
 * Stand-in for the device-management client library's credentials (com.sybase.afaria), which no registry serves:
 * the user and password that AfariaCertificateProvider hands to SeedDataAPI (both null without credentials).
 */
package com.sybase.afaria;

public final class SeedDataCredentials {

    final String user;

    final String password;

    public SeedDataCredentials(String user, String password) {
        this.user = user;
        this.password = password;
    }
}
