package com.sap.smp.client.supportability;

/**
 * Where a client logger writes its entries: the platform log or the log files of the application.
 */
public enum ClientLogDestination {
    /**
     * A logger can write to both at once, since destinations are passed as an EnumSet.
     */
    CONSOLE, FILESYSTEM
}
