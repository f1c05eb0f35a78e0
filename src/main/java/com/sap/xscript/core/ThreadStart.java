package com.sap.xscript.core;

public abstract class ThreadStart {

    /**
     * Runs the action on a new daemon thread, so it does not keep the process alive.
     */
    public static void inBackground(Runnable action) {
        Thread thread = new Thread(action);
        // setDaemon must come before start, since calling it afterwards throws.
        thread.setDaemon(true);
        thread.start();
    }
}
