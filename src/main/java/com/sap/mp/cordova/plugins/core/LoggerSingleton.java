/*
 * Supplies one process-wide Logger, created lazily on the first getInstance call, and logs
 * exception stack frames through it.
 */
package com.sap.mp.cordova.plugins.core;

import com.sap.mobile.lib.supportability.Logger;

public class LoggerSingleton {
	
	private LoggerSingleton() {}

    public static Logger getInstance() {
        return SingletonHolder.INSTANCE;
    }
    
    /**
     * The holder class, and so the configured logger, is initialized only on first access, and the
     * JVM runs that initialization once.
     */
    private static class SingletonHolder {
        private static final Logger INSTANCE = new Logger();
        static
        {
			INSTANCE.setLogLevel(6);
        	INSTANCE.logToAndroid(true);
        }
    }

    public static void logStackTrace(String errorCode, Exception e)
    {
    	StackTraceElement[] elements = e.getStackTrace();
    	for(int i=0; i<elements.length; i++)
    	{
    		// Each frame becomes its own error entry under the given code.
    		LoggerSingleton.getInstance().e(errorCode, elements[i].toString());
    	}
    }
}
