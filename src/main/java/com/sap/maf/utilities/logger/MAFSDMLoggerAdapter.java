package com.sap.maf.utilities.logger;

import java.io.BufferedWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Vector;

/**
 * This is an adapter class and replicates the SDMLogger
 *  class in structure but without any direct references to SDMLogger,
 *  thereby avoiding any explicit dependency on SDM at runtime.
 *  
 * This class is a MAF-Logger adapter and it binds to the SDM internals using reflection.
 */
@Deprecated
public class MAFSDMLoggerAdapter implements IMAFLogger{
	/**
	 * Storage reference for reflected SDMLogger Instance.
	 */
	private Object sdmLogger = null;
	
	/**
	 * This field maps a signature string to a reflected Method. It is filled once per constructor,
	 * and after that the map is only read.
	 */
	private volatile HashMap<String, Method> sdmClassMethods;
	
	/**
	 * This version string is only exposed through the getter, and nothing in this class checks it
	 * against the loaded class.
	 */
	private static final String supportedSDMVersion = "2.2.1";
	private static final String supportedSDMLoggerClass = "com.sap.mobile.lib.supportability." +
						"SDMLogger";

	/**
	 * The target object is handed out as-is, so callers can reach the underlying logger without
	 * going through the adapter.
	 */
	public Object getSDMLoggerAsObject(){
		return this.sdmLogger;
	}
	
	public static String getSupportedSDMLoggerClass() {
		return supportedSDMLoggerClass;
	}
	
	public static String getSupportedSDMVersion() {
		return supportedSDMVersion;
	}
	/**
	 * Default constructor. Instantiates a hidden SDMLogger instance.
	 * @throws MAFLoggerImplementationNotFoundException 
	 */
	public MAFSDMLoggerAdapter() throws MAFLoggerImplementationNotFoundException {
		try {
			// The logger class is loaded by its fully qualified name, so the adapter compiles
			// without the class on the classpath. Any load or instantiation failure is wrapped in
			// MAFLoggerImplementationNotFoundException.
			Class<?> sdmLoggerClass = Class.forName(supportedSDMLoggerClass);
			// This call needs a public no-argument constructor on the logger class. An exception
			// thrown by that constructor also ends up wrapped by the catch below.
			this.sdmLogger = sdmLoggerClass.newInstance();
			// Only the declared methods of the loaded class are cached, matching what the second
			// constructor does with the instance's runtime class.
			this.initializeMethodCache(sdmLoggerClass.getDeclaredMethods());
		} catch (Exception e) {
			throw new MAFLoggerImplementationNotFoundException(e);
		}
	}
	
	public MAFSDMLoggerAdapter (Object sdmLoggerInstance){
		this.sdmLogger = sdmLoggerInstance;
		// The instance is dereferenced here, so a null argument throws NullPointerException. The
		// caller's class, not supportedSDMLoggerClass, decides which methods are cached.
		this.initializeMethodCache(sdmLoggerInstance.getClass().getDeclaredMethods());
	}

	private void initializeMethodCache(Method[] declaredMethods)
	{
		// A fresh map is built and assigned before it is filled. The field is volatile, so other
		// threads see the new reference right away, even while the map may still be only partly
		// populated.
		sdmClassMethods = new HashMap<String, Method>();
		
		for (Method method : declaredMethods)
		{
			// Each key has the form name(type1,type2) with no spaces, for example
			// "p(java.lang.String,java.lang.String)". The literal keys in the methods below must
			// match this format character for character, or the lookup returns null.
			StringBuilder signature = new StringBuilder();
			signature.append(method.getName());
			signature.append('(');

			Type[] parameterTypes = method.getGenericParameterTypes();
			for ( int i = 0; i < parameterTypes.length; i++ )
			{
				// Generic parameter types are rendered through getName() when they are plain
				// Classes, so a String parameter becomes "java.lang.String" and an int becomes
				// "int". Every lookup key used by the logging methods depends on this exact
				// format.
				String paramString = parameterTypes[i] instanceof Class ? ((Class) parameterTypes[i]).getName() : parameterTypes[i].toString();

				// a varargs parameter is written with "..." instead of "[]"
				if (method.isVarArgs() && i == parameterTypes.length - 1) {
					// The varargs rewrite applies only when the last parameter renders as a "[]"
					// type name. A varargs String parameter stays "[Ljava.lang.String;" here,
					// because getName() gives the JVM array name, so the regex leaves it
					// unchanged.
					paramString = paramString.replaceFirst("\\[\\]$", "...");
				}

				signature.append(paramString);
				if ( i < parameterTypes.length - 1 ) {
					signature.append(',');
				}
			}
			signature.append(')');

			// Only methods declared directly on the logger's own class are keyed here, so
			// inherited methods are never found. If two declared methods produce the same key, the
			// later one in reflection order replaces the earlier.
			sdmClassMethods.put(signature.toString(), method);				
		}
	}	
	
	
	/**
	 * Returns if the Logger is configured and able to log messages.
	 * @return True if the Logger is configured and able to log messages, False otherwise.
	 */
	@Override
	public boolean canLog() {
		boolean result = false;
		
		try {
			// When the key is missing, get() returns null, and the NullPointerException is caught
			// like any invoke failure. The method then reports false, so "cannot log" and "binding
			// failed" look the same to the caller.
			result = ((Boolean)sdmClassMethods.get("canLog()").invoke(sdmLogger)).booleanValue();
		} catch (Exception e) {
		}
		
		return result;
	}
		
	
	/**
	 * Configures the internal log level of the logger.
	 * @param logLevel logLevel is one of the constants defined in the SDMLogger class.
	 */
	@Override
	public void setLogLevel(int logLevel) {
		try {
			// The int argument is autoboxed to Integer, and invoke unboxes it again for the
			// primitive int parameter.
			sdmClassMethods.get("setLogLevel(int)").invoke(sdmLogger, logLevel);
		} catch (Exception e)
		{
			
		}
	}
	

	/**
	 * Returns the configured internal log level of this logger.</br>
	 * @return the configured internal log level of this logger.
	 */
	@Override
	public int getLogLevel()
	{
		int result = 0;
		
		try {
			// On any failure the result stays 0. Callers cannot tell a real level 0 from a failed
			// reflective call.
			result = ((Integer)sdmClassMethods.get("getLogLevel()").invoke(sdmLogger)).intValue();
		} catch (Exception e)
		{
			
		}
		
		return result;
	}
	
	/**
	 * Adds a log entry through the SDMLogger's p method.
	 * @param tag Tag of the action performed.
	 * @param text text is an arbitrary string message.
	 */
	@Override
	public void p(String tag, String text) {
		
		try {
			// Failures are swallowed silently, and every logging overload below follows the same
			// pattern. A renamed or missing target method makes logging a no-op rather than an
			// error.
			sdmClassMethods.get("p(java.lang.String,java.lang.String)").invoke(sdmLogger, tag, text);
		} catch (Exception e)
		{
			
		}
	}
	
	/**
	 * Adds a log entry through the SDMLogger's p method.
	 * @param tag tag Tag of the action performed.
	 * @param text is an arbitrary string message.
	 * @param correlationId correlationId is the optional correlation identification.
	 */
	@Override
	public void p(String tag, String text, String correlationId) {
		try {
			sdmClassMethods.get("p(java.lang.String,java.lang.String,java.lang.String)").invoke(sdmLogger, tag, text,
					correlationId);
		} catch (Exception e)
		{
			
		}
	}
	
	/**
	 * Adds a debug log entry.
	 * @param tag Tag of the message.
	 * @param text text is an arbitrary string message.
	 */
	@Override
	public void d(String tag, String text) {
		try {
			sdmClassMethods.get("d(java.lang.String,java.lang.String)").invoke(sdmLogger,tag, text);
		} catch (Exception e)
		{
			
		}
	}

	
	/**
	 * Adds a debug log entry.
	 * @param tag Tag of the message.
	 * @param text is an arbitrary string message.
	 * @param correlationId correlationId is the optional correlation identification.
	 */
	@Override
	public void d(String tag, String text, String correlationId) {
		try {
			sdmClassMethods.get("d(java.lang.String,java.lang.String,java.lang.String)").invoke(sdmLogger,tag, text,
					correlationId);
		} catch (Exception e)
		{
			
		}
	}
	
	/**
	 * Adds a debug log entry.
	 * @param tag Tag of the message.
	 * @param text is an arbitrary string message.
	 * @param tr is the throwable.
	 */
	@Override
	public void d(String tag, String text, Throwable tr) {
		try {
			sdmClassMethods.get("d(java.lang.String,java.lang.String,java.lang.Throwable)").invoke(sdmLogger,tag, text,
					tr);
		} catch (Exception e)
		{
			
		}
	}

	
	/**
	 * Adds a debug log entry.
	 * @param tag Tag of the message.
	 * @param text is an arbitrary string message.
	 * @param tr is the throwable.
	 * @param correlationId correlationId is the optional correlation identification.
	 */
	@Override
	public void d(String tag, String text, Throwable tr, String correlationId) {
		try {
			sdmClassMethods.get("d(java.lang.String,java.lang.String,java.lang.Throwable,java.lang.String)").invoke(sdmLogger, tag,
					text, tr, correlationId);
		} catch (Exception e)
		{
			
		}
	}
	

	/**
	 * Adds an error log entry.
	 * @param tag Tag of the message.
	 * @param text text is an arbitrary string message.
	 */
	@Override
	public void e(String tag, String text) {
		try {
			sdmClassMethods.get("e(java.lang.String,java.lang.String)").invoke(sdmLogger, tag, text);
		} catch (Exception e)
		{
			
		}
	}

	/**
	 * Adds an error log entry.
	 * @param tag Tag of the message.
	 * @param text is an arbitrary string message.
	 * @param correlationId correlationId is the optional correlation identification.
	 */
	@Override
	public void e(String tag, String text, String correlationId) {
		try {
			sdmClassMethods.get("e(java.lang.String,java.lang.String,java.lang.String)").invoke(sdmLogger, tag, text,
					correlationId);
		} catch (Exception e)
		{
			
		}
	}

	
	/**
	 * Adds an error log entry.
	 * @param tag Tag of the message.
	 * @param text is an arbitrary string message.
	 * @param tr is the throwable.
	 */
	@Override
	public void e(String tag, String text, Throwable tr) {
		try {
			sdmClassMethods.get("e(java.lang.String,java.lang.String,java.lang.Throwable)").invoke(sdmLogger, tag, text,
					tr);
		} catch (Exception e)
		{
			
		}
	}

	
	/**
	 * Adds an error log entry.
	 * @param tag Tag of the message.
	 * @param text is an arbitrary string message.
	 * @param tr is the throwable.
	 * @param correlationId correlationId is the optional correlation identification.
	 */
	@Override
	public void e(String tag, String text, Throwable tr, String correlationId) {
		try {
			sdmClassMethods.get("e(java.lang.String,java.lang.String,java.lang.Throwable,java.lang.String)").invoke(sdmLogger, tag, text,
					tr, correlationId);
		} catch (Exception e)
		{
			
		}
	}

	
	/**
	 * Adds an info log entry.
	 * @param tag Tag of the message.
	 * @param text is an arbitrary string message.
	 */
	@Override
	public void i(String tag, String text) {
		try {
			sdmClassMethods.get("i(java.lang.String,java.lang.String)").invoke(sdmLogger, tag, text);
		} catch (Exception e)
		{
			
		}
	}

	/**
	 * Adds an info log entry.
	 * @param tag Tag of the message.
	 * @param text is an arbitrary string message.
	 * @param correlationId correlationId is the optional correlation identification.
	 */
	@Override
	public void i(String tag, String text, String correlationId) {
		try {
			sdmClassMethods.get("i(java.lang.String,java.lang.String,java.lang.String)").invoke(sdmLogger, tag, text,
					correlationId);
		} catch (Exception e)
		{
			
		}
	}

	
	/**
	 * Adds an info log entry.
	 * @param tag Tag of the message.
	 * @param text is an arbitrary string message.
	 * @param tr is the throwable.
	 */
	@Override
	public void i(String tag, String text, Throwable tr) {
		try {
			sdmClassMethods.get("i(java.lang.String,java.lang.String,java.lang.Throwable)").invoke(sdmLogger, tag, text,
					tr);
		} catch (Exception e)
		{
			
		}
	}

	
	/**
	 * Adds an info log entry.
	 * @param tag Tag of the message.
	 * @param text is an arbitrary string message.
	 * @param tr is the throwable.
	 * @param correlationId correlationId is the optional correlation identification.
	 */
	@Override
	public void i(String tag, String text, Throwable tr, String correlationId) {
		try {
			sdmClassMethods.get("i(java.lang.String,java.lang.String,java.lang.Throwable,java.lang.String)").invoke(sdmLogger, tag, text,
					tr, correlationId);
		} catch (Exception e)
		{
			
		}
	}

	
	/**
	 * Adds a verbose log entry.
	 * @param tag Tag of the message.
	 * @param text is an arbitrary string message.
	 */
	@Override
	public void v(String tag, String text) {
		try {
			sdmClassMethods.get("v(java.lang.String,java.lang.String)").invoke(sdmLogger, tag, text);
		} catch (Exception e)
		{
			
		}
	}

	
	/**
	 * Adds a verbose log entry.
	 * @param tag Tag of the message.
	 * @param text is an arbitrary string message.
	 * @param correlationId correlationId is the optional correlation identification.
	 */
	@Override
	public void v(String tag, String text, String correlationId) {
		try {
			sdmClassMethods.get("v(java.lang.String,java.lang.String,java.lang.String)").invoke(sdmLogger, tag, text,
					correlationId);
		} catch (Exception e)
		{
			
		}
	}

	
	/**
	 * Adds a verbose log entry.
	 * @param tag Tag of the message.
	 * @param text is an arbitrary string message.
	 * @param tr is the throwable.
	 */
	@Override
	public void v(String tag, String text, Throwable tr) {
		try {
			sdmClassMethods.get("v(java.lang.String,java.lang.String,java.lang.Throwable)").invoke(sdmLogger, tag, text,
					tr);
		} catch (Exception e)
		{
			
		}
	}

	
	/**
	 * Adds a verbose log entry.
	 * @param tag tag Tag of the message.
	 * @param text is an arbitrary string message.
	 * @param tr is the throwable.
	 * @param correlationId correlationId is the optional correlation identification.
	 */
	@Override
	public void v(String tag, String text, Throwable tr, String correlationId) {
		try {
			sdmClassMethods.get("v(java.lang.String,java.lang.String,java.lang.Throwable,java.lang.String)").invoke(sdmLogger, tag, text,
					tr, correlationId);
		} catch (Exception e)
		{
			
		}
	}

	
	/**
	 * Adds a warning log entry.
	 * @param tag Tag of the message.
	 * @param tr is the throwable.
	 */
	@Override
	public void w(String tag, Throwable tr) {
		try {
			sdmClassMethods.get("w(java.lang.String,java.lang.Throwable)").invoke(sdmLogger, tag, tr);
		} catch (Exception e)
		{
			
		}
	}

	
	/**
	 * Adds a warning log entry.
	 * @param tag Tag of the message.
	 * @param tr tr is the throwable.
	 * @param correlationId correlationId is the optional correlation identification.
	 */
	@Override
	public void w(String tag, Throwable tr, String correlationId) {
		try {
			sdmClassMethods.get("w(java.lang.String,java.lang.Throwable,java.lang.String)").invoke(sdmLogger, tag,tr,
					correlationId);
		} catch (Exception e)
		{
			
		}
	}

	
	/**
	 * Adds a warning log entry.
	 * @param tag Tag of the message.
	 * @param text is an arbitrary string message.
	 * @param tr is the throwable.
	 */
	@Override
	public void w(String tag, String text, Throwable tr) {
		try {
			sdmClassMethods.get("w(java.lang.String,java.lang.String,java.lang.Throwable)").invoke(sdmLogger, tag,text,
					tr);
		} catch (Exception e)
		{
			
		}
	}

	
	/**
	 * Adds a warning log entry.
	 * @param tag Tag of the message.
	 * @param text is an arbitrary string message.
	 * @param tr is the throwable.
	 * @param correlationId correlationId is the optional correlation identification.
	 */
	@Override
	public void w(String tag, String text, Throwable tr, String correlationId) {
		try {
			sdmClassMethods.get("w(java.lang.String,java.lang.String,java.lang.Throwable,java.lang.String)").invoke(sdmLogger, tag,text,
					tr, correlationId);
		} catch (Exception e)
		{
			
		}
	}

	/**
	 * Adds a warning log entry.
	 * @param tag Tag of the message.
	 * @param text is an arbitrary string message.
	 */
	@Override
	public void w(String tag, String text) {
		try {
			sdmClassMethods.get("w(java.lang.String,java.lang.String)").invoke(sdmLogger, tag, text);
		} catch (Exception e)
		{
			
		}
	}

	
	/**
	 * Adds a warning log entry.
	 * @param tag Tag of the message.
	 * @param text is an arbitrary string message.
	 * @param correlationId correlationId is the optional correlation identification.
	 */
	@Override
	public void w(String tag, String text, String correlationId) {
		try {
			sdmClassMethods.get("w(java.lang.String,java.lang.String,java.lang.String)").invoke(sdmLogger, tag, text,
					correlationId);
		} catch (Exception e)
		{
			
		}
	}

	
	/**
	 * Adds a log entry through the SDMLogger's wtf method.
	 * @param tag Tag of the message.
	 * @param tr is the throwable.
	 */
	@Override
	public void wtf(String tag, Throwable tr) {
		try {
			sdmClassMethods.get("wtf(java.lang.String,java.lang.Throwable)").invoke(sdmLogger, tag, tr);
		} catch (Exception e)
		{
			
		}
	}


	/**
	 * Adds a log entry through the SDMLogger's wtf method.
	 * @param tag Tag of the message.
	 * @param tr is the throwable.
	 * @param correlationId correlationId is the optional correlation identification.
	 */
	@Override
	public void wtf(String tag, Throwable tr, String correlationId) {
		try {
			sdmClassMethods.get("wtf(java.lang.String,java.lang.Throwable,java.lang.String)").invoke(sdmLogger, tag, tr,
					correlationId);
		} catch (Exception e)
		{
			
		}
	}


	/**
	 * Adds a log entry through the SDMLogger's wtf method.
	 * @param tag Tag of the message.
	 * @param text is an arbitrary string message.
	 */
	@Override
	public void wtf(String tag, String text) {
		try {
			sdmClassMethods.get("wtf(java.lang.String,java.lang.String)").invoke(sdmLogger, tag, text);
		} catch (Exception e)
		{
			
		}
	}


	/**
	 * Adds a log entry through the SDMLogger's wtf method.
	 * @param tag Tag of the message.
	 * @param text is an arbitrary string message.
	 * @param correlationId correlationId is the optional correlation identification.
	 */
	@Override
	public void wtf(String tag, String text, String correlationId) {
		try {
			sdmClassMethods.get("wtf(java.lang.String,java.lang.String,java.lang.String)").invoke(sdmLogger, tag, text,
					correlationId);
		} catch (Exception e)
		{
			
		}
	}


	/**
	 * Adds a log entry through the SDMLogger's wtf method.
	 * @param tag Tag of the message.
	 * @param text is an arbitrary string message.
	 * @param tr is the throwable.
	 */
	@Override
	public void wtf(String tag, String text, Throwable tr) {
		try {
			sdmClassMethods.get("wtf(java.lang.String,java.lang.String,java.lang.Throwable)").invoke(sdmLogger, tag, text,
					tr);
		} catch (Exception e)
		{
			
		}
	}


	/**
	 * Adds a log entry through the SDMLogger's wtf method.
	 * @param tag Tag of the message.
	 * @param text is an arbitrary string message.
	 * @param tr is the throwable.
	 * @param correlationId correlationId is the optional correlation identification.
	 */
	@Override
	public void wtf(String tag, String text, Throwable tr, String correlationId) {
		try {
			sdmClassMethods.get("wtf(java.lang.String,java.lang.String,java.lang.Throwable,java.lang.String)").invoke(sdmLogger, tag, text,
					tr, correlationId);
		} catch (Exception e)
		{
			
		}
	}


	/**
	 * Sets the header information of the logger.
	 * @param userid a unique user identifier
	 * @param client client id
	 * @param username user name
	 * @param device device description
	 * @param host host system
	 * @param product product description
	 * @param appId application id.
	 * @param appVersion application version.
	 * @param language Language.
	 */
	@Override
	public void setHeaderData(String userid, String client, String username, String device, String host,
			String product, String appId, String appVersion, String language) {
		try {
			// The key lists nine String parameters in the same order as the arguments. Adding or
			// reordering a parameter requires updating both the key and the argument list.
			sdmClassMethods.get("setHeaderData(java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String)").
								invoke(sdmLogger, userid, client, username, device, host, product
										, appId, appVersion, language);
		} catch (Exception e)
		{
			
		}	}


	/**
	 * Checks if Messages are logged with their full location.
	 * @return True if they are logged with their location, false otherwise.
	 */
	@Override
	public boolean logsFullLocation() {
		boolean result = false;
		
		try {
			result = ((Boolean)sdmClassMethods.get("logsFullLocation()").invoke(sdmLogger)).booleanValue();
		} catch (Exception e)
		{
			
		}
		
		return result;
	}


	/**
	 * Sets if Messages are logged with their full location.
	 * @param logFullLocation If the full location should be logged or not.
	 */
	@Override
	public void logFullLocation(boolean logFullLocation) {
		try {
			sdmClassMethods.get("logFullLocation(boolean)").invoke(sdmLogger, logFullLocation);
		} catch (Exception e)
		{
			
		}
	}


	/**
	 * Adds a log entry with the given level by using the SDMLogger class.
	 * @param logLevel the log level of the entry.
	 * @param tag Tag of the message.
	 * @param message is an arbitrary string message.
	 * @param tr is the throwable.
	 * @param correlationId correlationId is the optional correlation identification.
	 */
	@Override
	public void log(int logLevel, String tag, String message, Throwable tr,
			String correlationId) {
		try {
			// The key puts int first, matching the parameter order of this method. Changing the
			// parameter order on either side breaks the lookup without any visible error.
			sdmClassMethods.get("log(int,java.lang.String,java.lang.String,java.lang.Throwable,java.lang.String)").invoke(sdmLogger, logLevel, tag, message,
					tr, correlationId);
		} catch (Exception e)
		{
			
		}
	}


	/**
	 * Triggers the cleanup procedure on the SDMLogger.
	 * @param minimum the minimum size passed to the SDMLogger.
	 */
	@Override
	public void cleanUp(int minimum) {
		try {
			sdmClassMethods.get("cleanUp(int)").invoke(sdmLogger, minimum);
		} catch (Exception e)
		{
			
		}
	}


	/**
	 * Terminates logging functionality of the SDMLogger object.
	 */
	@Override
	public void terminate() {
		try {
			sdmClassMethods.get("terminate()").invoke(sdmLogger);
		} catch (Exception e)
		{
			
		}
	}


	/**
	 * Checks if Messages are logged to android.
	 * @return True if messages are logged to android, false otherwise.
	 */
	@Override
	public boolean logsToAndroid() {
		boolean result = false;
		
		try {
			result = ((Boolean)sdmClassMethods.get("logsToAndroid()").invoke(sdmLogger)).booleanValue();
		} catch (Exception e)
		{
			
		}
		
		return result;
	}


	/**
	 * Sets if Messages should be logged to android.
	 * @param logToAndroid - If the messages should be logged to android or not.
	 */
	@Override
	public void logToAndroid(boolean logToAndroid) {
		try {
			sdmClassMethods.get("logToAndroid(boolean)").invoke(sdmLogger, logToAndroid);
		} catch (Exception e)
		{
			
		}
	}


	/**
	 * Retrieves the stored log elements for a level.
	 * @param level the level of the log elements to read.
	 * @return the log elements, or null on failure.
	 */
	@Override
	public Vector<?> getLogElements(int level) {
		try {
			// The result is cast without checking its element type. A failed lookup, a failed
			// invoke or a wrong return type all give null here, not an empty Vector.
			return (Vector<?>)sdmClassMethods.get("getLogElements(int)").invoke(sdmLogger, level);
		} catch (Exception e)
		{
			return null;
		}
	}


	/**
	 * Retrieves the stored log elements with a certain tag.
	 * @param tag Tag of the log elements to read. 
	 * @return the log elements, or null on failure.
	 */
	@Override
	public Vector<?> getLogElementsByTag(String tag) {
		try {
			return (Vector<?>)sdmClassMethods.get("getLogElementsByTag(java.lang.String)").invoke(sdmLogger,tag);
		} catch (Exception e)
		{
			return null;
		}
	}


	/**
	 * Retrieves the stored log elements within a timespan.
	 * @param startTimestamp Start time of the timespan.
	 * @param endTimestamp End time of the timespan.
	 * @return the log elements, or null on failure.
	 */
	@Override
	public Vector<?> getLogElementsByTimeStamp(long startTimestamp,
			long endTimestamp) {
		try {
			// Both longs are passed through as given. Their order and units are whatever the
			// target method expects.
			return (Vector<?>) sdmClassMethods.get("getLogElementsByTimeStamp(long,long)").invoke(sdmLogger, startTimestamp,endTimestamp);
		} catch (Exception e)
		{
			return null;
		}	
	}


	/**
	 * Retrieves the stored log elements with a certain PID.
	 * @param processIdentifier The PID of the log elements to read.
	 * @return the log elements, or null on failure.
	 */
	@Override
	public Vector<?> getLogElementsByPID(long processIdentifier) {
		try {
			return (Vector<?>)sdmClassMethods.get("getLogElementsByPID(long)").invoke(sdmLogger, processIdentifier);
		} catch (Exception e)
		{
			return null;
		}
	}


	/**
	 * Retrieves the stored log elements with a certain correlation identification.
	 * @param correlationId Correlation ID of the log elements to read.
	 * @return the log elements, or null on failure.
	 */
	@Override
	public Vector<?> getLogElementsByCorrelationId(String correlationId) {
		try {
			return (Vector<?>) sdmClassMethods.get("getLogElementsByCorrelationId(java.lang.String)").invoke(sdmLogger, correlationId);
		} catch (Exception e)
		{
			return null;
		}
	}


	/**
	 * Writes the log to the supplied writer.
	 * @param writer writer is a caller provided writer the log is written to.
	 */
	@Override
	public void write(Writer writer) {
		try {
			// The lookup key names java.io.BufferedWriter, but any Writer is accepted here. A
			// Writer that is not a BufferedWriter is wrapped in one, which is flushed afterwards.
			BufferedWriter bufferedWriter = (writer == null || writer instanceof BufferedWriter)
					? (BufferedWriter) writer : new BufferedWriter(writer);
			sdmClassMethods.get("write(java.io.BufferedWriter)").invoke(sdmLogger, bufferedWriter);
			if (bufferedWriter != writer) {
				bufferedWriter.flush();
			}
		} catch (Exception e)
		{
			
		}	
	}


	/**
	 * This is intentionally a no-op. The adapter forwards nothing for non-critical logging.
	 */
	@Override
	public void disableNonCriticalLogging() {
		
	}


	@Override
	public void enableNonCriticalLogging() {
		
	}


	/**
	 * This always returns false, whatever was passed to the enable or disable methods.
	 */
	@Override
	public boolean isNonCriticalLoggingEnabled() {
		// The result is constant, because the two methods above keep no state.
		return false;
	}
}
