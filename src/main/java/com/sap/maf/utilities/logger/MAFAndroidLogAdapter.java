package com.sap.maf.utilities.logger;

import android.util.Log;

import java.io.Writer;
import java.util.Vector;

/**
 * Logger adapter of log messages/Exception to Android system log.
 **/
@Deprecated
public class MAFAndroidLogAdapter implements IMAFLogger {

	/**
	 * Prefix added to performance messages.
	 */
	private static final String PERFORMANCE_PREXIX = "[PERFORMANCE]";

	
	
	/**
	 * Log Level.
	 */
	private int logLevel;
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.maf.utilities.logger.IMAFLogger#setLogLevel(int)
	 */
	@Override
	public void setLogLevel(int logLevel) {
		// The value is stored as given, without a range check. The thresholds below assume the
		// android.util.Log numbering 2 to 7, and the field starts at 0, so everything is logged
		// until a level is set.
		this.logLevel = logLevel;
	}

	
	/*
	 * (non-Javadoc)
	 * @see com.sap.maf.utilities.logger.IMAFLogger#getLogLevel()
	 */
	@Override
	public int getLogLevel() {
		return this.logLevel;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.maf.utilities.logger.IMAFLogger#p(java.lang.String, java.lang.String)
	 */
	@Override
	public void p(String tag,String msg) {
		// Performance messages share the verbose threshold: they pass only at level 2 or lower and
		// are then written as debug entries, not verbose ones. With level 3 set, d() prints but
		// p() stays silent.
		if (this.logLevel <= 2) {
			// The prefix is joined with no separator, so "took 5ms" is written as
			// "[PERFORMANCE]took 5ms".
			Log.d(tag, PERFORMANCE_PREXIX + msg);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.maf.utilities.logger.IMAFLogger#p(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void p(String tag,String msg,String category) {
		if (this.logLevel <= 2) {
			// The category goes between the prefix and the message, for example
			// "[PERFORMANCE][db]took 5ms".
			Log.d(tag, PERFORMANCE_PREXIX +"["+category+"]"+msg);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.maf.utilities.logger.IMAFLogger#d(java.lang.String, java.lang.String)
	 */
	@Override
	public void d(String tag, String msg) {
		// Passes at level 3 or lower, matching Log.DEBUG. Raising the level to 4 silences every
		// d() variant.
		if (this.logLevel <= 3) {
			Log.d(tag, msg);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.maf.utilities.logger.IMAFLogger#d(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void d(String tag, String msg,String category) {
		if (this.logLevel <= 3) {
			// A null category is concatenated as the text "null", giving "[null]msg", and no
			// exception is thrown.
			Log.d(tag, "["+category+"]"+msg);
		}
	}	
	/*
	 * (non-Javadoc)
	 * @see com.sap.maf.utilities.logger.IMAFLogger#d(java.lang.String, java.lang.String, java.lang.Throwable)
	 */
	@Override
	public void d(String tag,String msg,Throwable t) {
		if (this.logLevel <= 3) {
			Log.d(tag, msg,t);
		}
	}
	/*
	 * (non-Javadoc)
	 * @see com.sap.maf.utilities.logger.IMAFLogger#d(java.lang.String, java.lang.String, java.lang.Throwable, java.lang.String)
	 */
	@Override
	public void d(String tag,String msg,Throwable t, String category) {
		if (this.logLevel <= 3) {
			Log.d(tag, "["+category+"]"+msg,t);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.maf.utilities.logger.IMAFLogger#e(java.lang.String, java.lang.String)
	 */
	@Override
	public void e(String tag, String msg) {
		// Errors pass at level 6 or lower, so only a level of 7 or higher suppresses them.
		if (this.logLevel <= 6) {
			Log.e(tag, msg);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.maf.utilities.logger.IMAFLogger#e(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void e(String tag,String msg,String category) {
		if (this.logLevel <= 6) {
			Log.e(tag, "["+category+"]"+msg);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.maf.utilities.logger.IMAFLogger#e(java.lang.String, java.lang.String, java.lang.Throwable)
	 */
	@Override
	public void e(String tag,String msg,Throwable t) {
		if (this.logLevel <= 6) {
			Log.e(tag, msg,t);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.maf.utilities.logger.IMAFLogger#e(java.lang.String, java.lang.String, java.lang.Throwable, java.lang.String)
	 */
	@Override
	public void e(String tag,String msg,Throwable t,String category) {
		if (this.logLevel <= 6) {
			Log.e(tag,"["+category+"]"+msg,t);
		}
	}	
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.maf.utilities.logger.IMAFLogger#i(java.lang.String, java.lang.String)
	 */
	@Override
	public void i(String tag, String msg) {
		// Info passes at level 4 or lower.
		if (this.logLevel <= 4) {
			Log.i(tag, msg);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.maf.utilities.logger.IMAFLogger#i(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void i(String tag,String msg,String category) {
		if (this.logLevel <= 4) {
			Log.i(tag, "["+category+"]"+msg);
		}
	}	
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.maf.utilities.logger.IMAFLogger#i(java.lang.String, java.lang.String, java.lang.Throwable)
	 */
	@Override
	public void i(String tag,String msg,Throwable t) {
		
		if (this.logLevel <= 4) {
			Log.i(tag, msg,t);
		}
	}	
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.maf.utilities.logger.IMAFLogger#i(java.lang.String, java.lang.String, java.lang.Throwable, java.lang.String)
	 */
	@Override
	public void i(String tag,String msg,Throwable t,String category) {
		if (this.logLevel <= 4) {
			Log.i(tag,"["+category+"]"+msg,t);
		}
	}	
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.maf.utilities.logger.IMAFLogger#v(java.lang.String, java.lang.String)
	 */
	@Override
	public void v(String tag, String msg) {
		// Verbose passes only at level 2 or lower, the same threshold as p().
		if (this.logLevel <= 2) {
			Log.v(tag, msg);
		}
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.maf.utilities.logger.IMAFLogger#v(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void v(String tag, String msg, String category) {
		if (this.logLevel <= 2) {
			Log.v(tag, "["+category+"]"+msg);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.maf.utilities.logger.IMAFLogger#v(java.lang.String, java.lang.String, java.lang.Throwable)
	 */
	@Override
	public void v(String tag,String msg,Throwable t) {
		if (this.logLevel <= 2) {
			Log.v(tag,msg,t);
		}
	}	
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.maf.utilities.logger.IMAFLogger#v(java.lang.String, java.lang.String, java.lang.Throwable, java.lang.String)
	 */
	@Override
	public void v(String tag,String msg,Throwable t,String category) {
		if (this.logLevel <= 2) {
			Log.v(tag,"["+category+"]"+msg,t);
		}
	}		
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.maf.utilities.logger.IMAFLogger#w(java.lang.String, java.lang.Throwable)
	 */
	@Override
	public void w(String tag,Throwable t) {	
		// Warnings pass at level 5 or lower.
		if (this.logLevel <= 5) {
			Log.w(tag, t);
		}
	}

	
	/*
	 * (non-Javadoc)
	 * @see com.sap.maf.utilities.logger.IMAFLogger#w(java.lang.String, java.lang.Throwable, java.lang.String)
	 */
	@Override
	public void w(String tag,Throwable t,String category) {
		if (this.logLevel <= 5) {
			// This overload has no message, so only the bracketed category goes with the
			// throwable.
			Log.w(tag, "["+category+"]",t);
		}
	}
	/*
	 * (non-Javadoc)
	 * @see com.sap.maf.utilities.logger.IMAFLogger#w(java.lang.String, java.lang.String, java.lang.Throwable)
	 */
	@Override
	public void w(String tag, String msg,Throwable t) {
		if (this.logLevel <= 5) {
			Log.w(tag, msg,t);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.maf.utilities.logger.IMAFLogger#w(java.lang.String, java.lang.String, java.lang.Throwable, java.lang.String)
	 */
	@Override
	public void w(String tag, String msg,Throwable t,String category) {
		if (this.logLevel <= 5) {
			Log.w(tag, "["+category+"]"+msg,t);
		}
	}	
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.maf.utilities.logger.IMAFLogger#w(java.lang.String, java.lang.String)
	 */
	@Override
	public void w(String tag, String msg) {
	
		if (this.logLevel <= 5) {
			Log.w(tag, msg);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.maf.utilities.logger.IMAFLogger#w(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void w(String tag, String msg,String category) {
		if (this.logLevel <= 5) {
			Log.w(tag, "["+category+"]"+msg);
		}
	}	

	
	/*
	 * (non-Javadoc)
	 * @see com.sap.maf.utilities.logger.IMAFLogger#wtf(java.lang.String, java.lang.Throwable)
	 */
	@Override
	public void wtf(String tag,Throwable t) {
		// wtf passes at level 7 or lower. Setting a level above 7 is the only way to silence it
		// here.
		if (this.logLevel <= 7) {
			Log.wtf(tag, t);
		}
	}	
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.maf.utilities.logger.IMAFLogger#wtf(java.lang.String, java.lang.Throwable, java.lang.String)
	 */
	@Override
	public void wtf(String tag,Throwable t,String category) {
		if (this.logLevel <= 7) {
			Log.wtf(tag, "["+category+"]",t);
		}
	}	
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.maf.utilities.logger.IMAFLogger#wtf(java.lang.String, java.lang.String)
	 */
	@Override
	public void wtf(String tag,String msg) {	
		if (this.logLevel <= 7) {
			Log.wtf(tag, msg);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.maf.utilities.logger.IMAFLogger#wtf(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void wtf(String tag,String msg,String category) {
		if (this.logLevel <= 7) {
			Log.wtf(tag, "["+category+"]"+msg);
		}
	}	
	
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.maf.utilities.logger.IMAFLogger#wtf(java.lang.String, java.lang.String, java.lang.Throwable)
	 */	
	@Override
	public void wtf(String tag,String msg,Throwable t) {
		if (this.logLevel <= 7) {
			Log.wtf(tag, msg,t);
		}
	}	
	
	
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.maf.utilities.logger.IMAFLogger#wtf(java.lang.String, java.lang.String, java.lang.Throwable, java.lang.String)
	 */
	@Override
	public void wtf(String tag,String msg,Throwable t,String category) {
		if (this.logLevel <= 7) {
			Log.wtf(tag,"["+category+"]"+ msg,t);
		}
	}	
	
	
    /*
     * (non-Javadoc)
     * @see com.sap.maf.utilities.logger.IMAFLogger#cleanUp(int)
     */
	@Override
	public void cleanUp(int logLevel) {
		// no impl -- we don't write to a log file
	}

	/* 
	 * (non-Javadoc)
	 * @see com.sap.maf.utilities.logger.IMAFLogger#getLogElements(int)
	 */
	@Override
	public Vector<?> getLogElements(int level) {
		// not implemented for the android system log
		return null;
	}
	/*
	 * (non-Javadoc)
	 * @see com.sap.maf.utilities.logger.IMAFLogger#terminate()
	 */	
	@Override
	public void terminate() {
		//no op used by SDM logger
		
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.maf.utilities.logger.IMAFLogger#canLog()
	 */	
	@Override
	public boolean canLog() {
		// It is always able to write to the Android log
		return true;
	}
    /*
     * (non-Javadoc)
     * @see com.sap.maf.utilities.logger.IMAFLogger#logsFullLocation()
     */
	@Override
	public boolean logsFullLocation() {
		//Nothing happens here as we do not have a stack location for the log	
		return false;
	}
    /*
     * (non-Javadoc)
     * @see com.sap.maf.utilities.logger.IMAFLogger#logFullLocation(boolean)
     */
	@Override
	public void logFullLocation(boolean toBeLogged) {
		//Not supported	
	}
	/*
	 * (non-Javadoc)
	 * @see com.sap.maf.utilities.logger.IMAFLogger#getLogElementsByTag(java.lang.String)
	 */   
	@Override
	public Vector<?> getLogElementsByTag(String tag) {        
		// This adapter keeps no log elements, so every lookup returns null rather than an empty
		// Vector, and callers must check for null.
		return null;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.maf.utilities.logger.IMAFLogger#logToAndroid(boolean)
	 */	
	@Override
	public void logToAndroid(boolean logToAndroid) {
		// This adapter always writes to the Android log. Passing false is rejected with an
		// exception, while passing true does nothing.
		if (!logToAndroid) {
			//  value is not changeable
			throw new IllegalArgumentException("This value is not changeable for " + this.getClass().getSimpleName());  //$NON-NLS-1$
		}
	}


	/* 
	 * (non-Javadoc) 
	 * @see com.sap.maf.utilities.logger.IMAFLogger#logsToAndroid()
	 */
	@Override
	public boolean logsToAndroid() {
		return true;
	}

	/* 
	 * (non-Javadoc) 
	 * @see com.sap.maf.utilities.logger.IMAFLogger#write(java.io.Writer)
	 */
	@Override
	public void write(Writer logWriter) {
		// There is no buffered content to copy out, so any call throws. MAFLogger.write catches
		// this exception.
		throw new UnsupportedOperationException("This method is not supported for " + this.getClass().getSimpleName());

	}
	
	
	/**
	 * Header values are written only when the level is 3 or lower, one debug entry per field, all
	 * under the same fixed tag.
	 */
	@Override
	public void setHeaderData(String osVersion, String appName,
			String appVersion, String thirdPartyDevices, String hwVersion,
			String activeUser, String timeZone, String language, String baseUrl) {
		
		// header data is only logged at debug level or below
		if (this.logLevel > 3) {
			return;
		}
		// The values are concatenated as they are, so a null argument appears as "null".
		Log.d("HEADER DATA", "osVersion = " + osVersion);
		Log.d("HEADER DATA", "appName = " + appName);
		Log.d("HEADER DATA", "appVersion = " + appVersion);
		Log.d("HEADER DATA", "thirdParty = " + thirdPartyDevices);
		Log.d("HEADER DATA", "hwVersion = " + hwVersion);
		Log.d("HEADER DATA", "user = " + activeUser);
		Log.d("HEADER DATA", "timeZone = " + timeZone);
		Log.d("HEADER DATA", "language = " + language);
		Log.d("HEADER DATA", "baseUrl = " + baseUrl);
	}
	
	/**
	 * Routes by the numeric level with no check against the configured log level, so these calls
	 * are written even when the matching d/i/w/e method would drop them. The numbers follow the
	 * android.util.Log priorities: 4 INFO, 5 WARN, 6 ERROR, 7 ASSERT. Any other value, including 2
	 * for verbose and 3, falls through to the debug branch.
	 */
	@Override
	public void log(int level, String tag, String msg, Throwable t,
			String category) {
		

		 // logs regardless of the configured log level; unknown levels go to debug
		 switch (level) {

		 case 4:

			 Log.i(tag, "["
				 + category + "]"
				 + msg, t);
			 break;

		 case 7:

			 Log.wtf(tag, "["
				 + category + "]"
				 + msg, t);
			 break;			

		 case 5:

			 Log.w(tag, "["
				 + category + "]"
				 + msg, t);
			 break;			 

		 case 6:

			 Log.e(tag, "["
				 + category + "]"
				 + msg, t);
			 break;		


		 // Verbose (2), debug (3) and any out-of-range level all arrive here, so a caller passing
		 // 2 gets a debug entry rather than a verbose one.
		 default:
			 Log.d(tag, "["

				 + category + "]"
				 + msg, t);
		 }
		
	}

	@Override
	public void enableNonCriticalLogging() {
	}

	@Override
	public void disableNonCriticalLogging() {
	}

	@Override
	public boolean isNonCriticalLoggingEnabled() {
		// Non-critical logging cannot be switched on here, because the enable and disable calls
		// have no effect.
		return false;
	}

	@Override
	public Vector<?> getLogElementsByTimeStamp(long startTimeInMS,
			long endTimeInMS) {
		return null;
	}

	@Override
	public Vector<?> getLogElementsByPID(long processId) {
		return null;
	}

	@Override
	public Vector<?> getLogElementsByCorrelationId(String correlationId) {
		return null;
	}
}
