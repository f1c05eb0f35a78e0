package com.sap.smp.client.httpc.utils;

import java.util.concurrent.Executor;

/**
 * Helper for synchronous execution.
 * 
 */
public enum SynchronousExecutor implements Executor {

    /**
     * The single instance.
     */
    inst;

    @Override
    public void execute(Runnable command) {
        // Runs the task on the calling thread before returning; exceptions propagate to the
        // caller.
        command.run();
    }

}
