package com.sap.mobile.lib.supportability;

import android.os.Process;
import android.text.format.Time;
import android.util.Log;

import com.sap.mobile.lib.sdmpersistence.ISDMPersistable;
import com.sap.mobile.lib.sdmpersistence.SDMPersistenceException;
import com.sap.smp.client.version.common.ComponentVersion;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * Provides methods to log events on any given point of interest, with a
 * variable number of arguments. Log data will be internally stored to memory
 * and can later be accessed by getLogElements().
 * 
 * As a rule of thumb, the log tags should be the name of the class which is
 * using the logger (without package path).
 * 
 * Possible log priority levels are analogous to
 * android.util.Log: ASSERT, WARN, ERROR, INFO, DEBUG, VERBOSE
 * See for more details on these levels: http://developer.android.com/reference/android/util/Log.html
 * 
 * The SDMLogger can also be persisted,
 * using the ISDMPersistable interface.
 */
@Deprecated
public final class SDMLogger implements ISDMLogger, ISDMPersistable {

	private static final int LOGSIZE_THRESHOLD = 10000;

	private static final int LOGSIZE_ROTATE = 200;

	/**
	 * Status whether we want to parse the stack trace to get the originating
	 * location where the logging action was done.
	 */
	private boolean logFullLocation = true;

	/**
	 * Status whether we want to log to android system ("true")
	 * or not ("false").
	 */
	private boolean logToAndroid = false;

	/**
	 * Only events fitted to the user-defined log level are gathered.
	 */
	private int mLogLevel = Log.ERROR;

	private static final String BRACKET_OPEN = "(";
	private static final String BRACKET_CLOSE = ")";
	private static final String COLON = ":";
	private static final String SPACE = " ";
	private static final String LEVEL_PERF = "PERF";
	private static final String LEVEL_INFO = "INFO";
	private static final String LEVEL_WARN = "WARN";
	private static final String LEVEL_ERROR = "ERROR";
	private static final String LEVEL_ASSERT = "ASSERT";
	private static final String LEVEL_FATAL = "FATAL";
	private static final String LEVEL_DEBUG = "DEBUG";
	private static final String LEVEL_VERBOSE = "VERBOSE";

	/**
	 * The class's own log tag.
	 */
	private static final String TAG = SDMLogger.class.getName();

	static {
		Log.i(SDMLogger.TAG, ComponentVersion.getAllInfo());
	}

	/**
	 * In order to rate the term "end-to-end-step" on a key basis,
	 * a simple counter is needed.
	 */
	public static int e2eStep = 0;

	/**
	 * This field can be used to enable or disable the logging
	 * of the passport header.
	 */
	public static int passportTraceLevel = 2697;


	/**
	 * Enumerator over all log elements.
	 * 
	 * @return Enumerator over the log elements
	 */
	public Enumeration<LogEntry> getLogElements() {
		// The enumeration reads the live vector, so entries added or rotated away during
		// enumeration may or may not be seen.
		return logData.elements();
	}

	/**
	 * Header data printed at the top of the log output.
	 */
	private class LogHeader {

		public String osVersion = "";

		public String appName = "";

		public String appVersion = "";

		public String thirdParty = "";

		public String hwVersion = "";

		public String user = "";

		public String timezone = "";

		public String language = "";

		public String baseUrl = "";

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			final StringBuffer sb = new StringBuffer();

			sb.append("Operating System version: ");
			sb.append(osVersion);
			sb.append("\n");
			sb.append("Application name: ");
			sb.append(appName);
			sb.append("\n");
			sb.append("Application version: ");
			sb.append(appVersion);
			sb.append("\n");
			sb.append("3rd-party products: ");
			sb.append(thirdParty);
			sb.append("\n");
			sb.append("Hardware version: ");
			sb.append(hwVersion);
			sb.append("\n");
			sb.append("User name: ");
			sb.append(user);
			sb.append("\n");
			sb.append("Timezone: ");
			sb.append(timezone);
			sb.append("\n");
			sb.append("Language: ");
			sb.append(language);
			sb.append("\n");
			sb.append("Base URL: ");
			sb.append(baseUrl);
			sb.append("\n\n");

			return sb.toString();
		}
	}

	/**
	 * Set the header data that is written at the top of the log output.
	 * Calls are ignored for values that were previously set.
	 * 
	 * @param osVersion operating system version
	 */
	@Override
	public void setHeaderData(final String osVersion, final String appName,
			final String appVersion, final String thirdParty,
			final String hwVersion, final String user, final String timezone,
			final String language, final String baseUrl) {

		// Each header field is set only while it is still the empty string, so the first non-null
		// value wins and later calls cannot overwrite it. Passing "" leaves the field open for a
		// later call.
		if ((osVersion != null) && header.osVersion.equals("")) {
			header.osVersion = osVersion;
		}

		if ((appName != null) && header.appName.equals("")) {
			header.appName = appName;
		}

		if ((appVersion != null) && header.appVersion.equals("")) {
			header.appVersion = appVersion;
		}

		if ((thirdParty != null) && header.thirdParty.equals("")) {
			header.thirdParty = thirdParty;
		}

		if ((hwVersion != null) && header.hwVersion.equals("")) {
			header.hwVersion = hwVersion;
		}

		if ((user != null) && header.user.equals("")) {
			header.user = user;
		}

		if ((timezone != null) && header.timezone.equals("")) {
			header.timezone = timezone;
		}

		if ((language != null) && header.language.equals("")) {
			header.language = language;
		}

		if ((baseUrl != null) && header.baseUrl.equals("")) {
			header.baseUrl = baseUrl;
		}
	}

	@Override
	public boolean canLog() {
		// Logging is possible only while logData exists. terminate() clears it but keeps it
		// non-null, so logging continues afterwards.
		return (this.logData != null);
	}

	@Override
	public void setLogLevel(final int logLevel) {
		this.mLogLevel = logLevel;
	}

	/**
	 * Returns the current logging level set by the end user.
	 * Logging below this level will be ignored.
	 * 
	 * @return the current logging level
	 */
	@Override
	final public	int getLogLevel() {
		return this.mLogLevel;
	}

	/**
	 * Vector where all logging data is stored.
	 */
	private volatile Vector<LogEntry> logData = new Vector<LogEntry>();

	/**
	 * Header data.
	 */
	private final LogHeader header = new LogHeader();

	/**
	 * Internal method to write the log entry finally to the data vector.
	 * 
	 * @param priority
	 * 
	 * @param tag
	 * 
	 * @param message
	 * 
	 * @param ex
	 * 
	 * @param caller
	 */
	public void log(final int priority, final String tag, final String message,
			final Throwable ex, String caller) {

		// The level filter and canLog() only decide whether the entry is stored in memory. Output
		// to the Android system log further down runs for every call once logToAndroid is set,
		// whatever mLogLevel is.
		if (this.canLog() && (this.mLogLevel <= priority)) {
			if (logFullLocation) {
				// automatically set caller if it's not already set

				if ((caller == null) || caller.equals("")) {
					final StringBuffer sb = new StringBuffer(" (");
					final Throwable t = new Throwable().fillInStackTrace();
					final StackTraceElement[] arrayStackTraceElements = t
							.getStackTrace();
					// 0 ist oertliche log-Methode
					// 1 ist aufrufende Methode
					final StackTraceElement steTmp = (arrayStackTraceElements.length <= 2) ? arrayStackTraceElements[1]
							: arrayStackTraceElements[2];
					final String sCaller = sb.append(steTmp.getClassName())
							.append(":").append(steTmp.getMethodName())
							.append(":").append(steTmp.getLineNumber())
							.append(")").toString();

					caller = sCaller;
				}
			}

			// The PID is captured at logging time, so getLogElementsByPID can later separate
			// entries that were read back from a different process's persisted log.
			this.logData.add(new LogEntry(priority, tag, message, ex, caller,
					Process.myPid()));
			/*
			 * to prevent memory leaks, we need to implement log rotating
			 */
			this.checkLogSize();
		}

		if (this.logToAndroid) {
			switch (priority) {

			case Log.ERROR: {
				Log.e(tag, message, ex);
				break;
			}

			case Log.WARN: {
				Log.w(tag, message, ex);
				break;
			}

			case Log.INFO: {
				Log.i(tag, message, ex);
				break;
			}

			case Log.DEBUG: {
				Log.d(tag, message, ex);

				break;
			}

			case Log.VERBOSE: {
				Log.v(tag, message, ex);
				break;
			}

			case Log.ASSERT: {
				// Log.println takes no throwable, so for ASSERT any exception is not passed on to
				// the Android log.
				Log.println(Log.ASSERT, tag, message);
				break;
			}

			// Level 8 is used by the wtf methods and has no constant in android.util.Log. Log.wtf
			// may, depending on system settings, end the process.
			case 8 /* FATAL */: {
				Log.wtf(tag, message, ex);
				break;
			}
			
			// Level 1 is used by the p methods and is sent to the Android log at INFO.
			case 1 /* PERF */: {
				Log.i(tag, message, ex);
				break;
			}
			
			}
		}
	}
	/**
	 * Execute log rotation if necessary.
	 */
	private void checkLogSize() {
		/*
		 * Synchronized block.
		 */
		synchronized (this.logData) {

			// Reaching LOGSIZE_THRESHOLD (10000) starts a thread that drops LOGSIZE_ROTATE (200)
			// entries. Logging continues meanwhile, and each further call at or above the
			// threshold can start another such thread until the size falls again.
			if (this.logData.size() >= SDMLogger.LOGSIZE_THRESHOLD) {
				/*
				 * The log is too large, so we do a "log rotate" in the background:
				 */
				final Thread logRotate = new Thread() {

					/*
					 * (non-Javadoc)
					 * 
					 * @see java.lang.Thread#run()
					 */
					@Override
					public void run() {
						/*
						 * Seen from end to begin, for LOGSIZE_ROTATE entries.
						 */
						int i = SDMLogger.LOGSIZE_ROTATE - 1;
						// Indices 199 down to 0 are removed, which are the oldest entries because
						// new ones are appended at the end. Removing from the highest index down
						// keeps the lower indices stable while removing. If the vector holds fewer
						// than 200 entries, the first out-of-range index ends the loop.
						while (i >= 0) {
							try {
								SDMLogger.this.logData.remove(i);
								i--;
							} catch (final IndexOutOfBoundsException ioobe) {
								break; // we're done
							}
						}
					}
				};

				/*
				 * We set a name for readability in log files and give it low
				 * priority.
				 */
				logRotate.setName("SDMLogger logRotate thread");
				logRotate.setPriority(Thread.MIN_PRIORITY);
				logRotate.start();
			}
		}
	}

	@Override
	public void d(final String tag, final String message) {
		this.log(Log.DEBUG, tag, message, null, null);
	}

	@Override
	public void d(final String tag, final String message, final Throwable t) {
		this.log(Log.DEBUG, tag, message, t, null);
	}

	@Override
	public void d(final String tag, final String message, final String caller) {

		this.log(Log.DEBUG, tag, message, null, caller);
	}

	@Override
	public void d(final String tag, final String message, final Throwable ex,
			final String caller) {

		this.log(Log.DEBUG, tag, message, ex, caller);
	}

	@Override
	public void e(final String tag, final String message) {
		this.log(Log.ERROR, tag, message, null, null);
	}

	@Override
	public void e(final String tag, final String message, final Throwable ex) {

		this.log(Log.ERROR, tag, message, ex, null);
	}

	@Override
	public void e(final String tag, final String message, final String caller) {

		this.log(Log.ERROR, tag, message, null, caller);
	}

	@Override
	public void e(final String tag, final String message, final Throwable ex,
			final String caller) {

		this.log(Log.ERROR, tag, message, ex, caller);
	}

	/**
	 * Warning handling.
	 */
	@Override
	public void w(final String tag, final Throwable ex) {
		// The entry is logged with a null message and the given throwable.
		this.log(Log.WARN, tag, null, ex, null);
	}

	@Override
	public void w(final String tag, final String message, final Throwable ex) {
		this.log(Log.WARN, tag, message, ex, null);
	}

	@Override
	public void w(final String tag, final String message) {
		this.log(Log.WARN, tag, message, null, null);
	}

	@Override
	public void w(final String tag, final Throwable ex, final String caller) {
		this.log(Log.WARN, tag, null, ex, caller);
	}

	@Override
	public void w(final String tag, final String message, final String caller) {

		this.log(Log.WARN, tag, message, null, caller);
	}

	@Override
	public void w(final String tag, final String message, final Throwable ex,
			final String caller) {

		this.log(Log.WARN, tag, message, ex, caller);
	}

	@Override
	public void i(final String tag, final String message) {

		this.log(Log.INFO, tag, message, null, null);
	}

	@Override
	public void i(final String tag, final String message, final Throwable t) {
		this.log(Log.INFO, tag, message, t, null);
	}

	@Override
	public void i(final String tag, final String message, final String caller) {

		this.log(Log.INFO, tag, message, null, caller);
	}

	@Override
	public void i(final String tag, final String message, final Throwable ex,
			final String caller) {

		this.log(Log.INFO, tag, message, ex, caller);
	}

	/**
	 * Verbose handling.
	 */
	@Override
	public void v(final String tag, final String message) {

		this.log(Log.VERBOSE, tag, message, null, null);
	}

	@Override
	public void v(final String tag, final String message, final Throwable t) {
		this.log(Log.VERBOSE, tag, message, t, null);
	}

	@Override
	public void v(final String tag, final String message, final String caller) {

		this.log(Log.VERBOSE, tag, message, null, caller);
	}

	@Override
	public void v(final String tag, final String message, final Throwable ex,
			final String caller) {

		this.log(Log.VERBOSE, tag, message, ex, caller);
	}
	
	/**
	 * wtf handling.
	 */
	@Override
	public void wtf(final String tag, final Throwable ex) {
		// The entry is logged with a null message and the given throwable.
		this.log(8 /* FATAL */, tag, null, ex, null);
	}

	@Override
	public void wtf(final String tag, final String message, final Throwable ex) {
		this.log(8 /* FATAL */, tag, message, ex, null);
	}

	@Override
	public void wtf(final String tag, final String message) {
		this.log(8 /* FATAL */, tag, message, null, null);
	}

	@Override
	public void wtf(final String tag, final Throwable ex, final String caller) {
		this.log(8 /* FATAL */, tag, null, ex, caller);
	}

	@Override
	public void wtf(final String tag, final String message, final String caller) {
		this.log(8 /* FATAL */, tag, message, null, caller);

	}

	@Override
	public void wtf(final String tag, final String message, final Throwable ex,
			final String caller) {
		this.log(8 /* FATAL */, tag, message, ex, caller);
	}
	
	/**
	 * Performance handling.
	 */
	@Override
	public void p(final String tag, final String message) {
        this.log(1 /* PERF */, tag, message, null, null);
    }
	
	/**
	 * Performance handling.
	 */
	@Override
	public void p(final String tag, final String message, final String caller) {
        this.log(1 /* PERF */, tag, message, null, caller);
    }

	/**
	 * Remove log entries below the given log level.
	 * 
	 * @param logLevelToSave
	 *            Log levels of this value or higher are kept after removal
	 */
	public void cleanUp(final int logLevelToSave) {
		if (!this.canLog()) {
			return;
		}

		// Matching entries are collected first and removed afterwards, because removing from the
		// vector while iterating it would make the iterator fail.
		final Iterator<LogEntry> currentEntries = this.logData.iterator();
		final Vector<LogEntry> removableEntries = new Vector<LogEntry>();

		while (currentEntries.hasNext()) {
			final LogEntry nextProspect = currentEntries.next();
			if (nextProspect.priority < logLevelToSave) {
				removableEntries.add(nextProspect);
			}
		}

		if (!removableEntries.isEmpty()) {
			// removeAll matches by equals. LogEntry does not override it, so only these exact
			// instances are removed.
			this.logData.removeAll(removableEntries);
		}
	}

	/**
	 * Cleans up logger including everything that was once logged.
	 */
	public void terminate() {
		this.logData.clear();
	}

	@Override
	public synchronized String toString() {
		final StringBuffer sb = new StringBuffer();

		sb.append(this.header.toString());

		// The entries are read while holding the logData lock, which excludes the rotation
		// thread and the write/read blocks that lock logData.
		synchronized (this.logData) {
			final int size = this.logData.size();
			for (int i = 0; i < size; i++) {
				sb.append(this.logData.elementAt(i).toString());
				sb.append("\n");
			}
		}
		return sb.toString();
	}

	/**
	 * Returns whether this instance writes logs out to Android system (true).
	 */
	public boolean logsToAndroid() {
		return this.logToAndroid;
	}

	/**
	 * Defines whether logs are written out to Android system or not.
	 * Default is false.
	 * 
	 * @param logToAndroid
	 */
	public void logToAndroid(final boolean logToAndroid) {
		this.logToAndroid = logToAndroid;
	}

	/**
	 * Returns whether this instance parses the full stack trace for every
	 * log call, or not.
	 */
	@Override
	public boolean logsFullLocation() {
		return this.logFullLocation;
	}

	/**
	 * Defines whether full stack trace is parsed or not.
	 * 
	 * @param fullLocation
	 */
	@Override
	public void logFullLocation(final boolean fullLocation) {
		this.logFullLocation = fullLocation;
	}

	/**
	 * Get all log elements with a given minimum log level.
	 * 
	 * @param level
	 * 
	 * @return a vector with the matching log entries
	 */
	public Vector<LogEntry> getLogElements(final int level) {
		final Vector<LogEntry> out = new Vector<LogEntry>();

		for (int i = 0; i < this.logData.size(); i++) {
			final LogEntry le = this.logData.get(i);
			if (le.priority >= level) {
				out.add(le);
			}
		}

		return out;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sap.mobile.lib.sdmpersistence.ISDMPersistable#write(java.io.BufferedWriter
	 * )
	 */
	@Override
	public void write(final BufferedWriter out)
			throws SDMPersistenceException {
		/*
		 * Synchronized block; nobody else may read/write the logData until
		 * our method has finished.
		 */
		synchronized (this.logData) {
			final int size = this.logData.size();
			try {
				/*
				 * First the count of entries.
				 */
				out.write(size);

				/*
				 * Then all entries, with a simple newline sign as delimeter.
				 */
				for (int i = 0; i < size; i++) {

					final LogEntry recordsLogEntry = this.logData.elementAt(i);

					// Per entry: when, then newline. Then priority as one character directly
					// followed by tag, then newline. Then message, caller (empty when null), PID,
					// throwable message and cause message, each followed by a newline. read()
					// depends on exactly this order.
					out.write(new Long(recordsLogEntry.when).toString());
					out.newLine();
					out.write(recordsLogEntry.priority);
					out.write(Logger.oneLine(recordsLogEntry.tag));
					out.newLine();
					// A null message is replaced by the empty string, like caller, and line breaks
					// by spaces, so each entry keeps its lines.
					out.write(Logger.oneLine(recordsLogEntry.message));
					out.newLine();
					out.write(Logger.oneLine(recordsLogEntry.caller));
					out.newLine();
					out.write(Integer.toString(recordsLogEntry.PID));
					out.newLine();

					/*
					 * Access the throwable only once.
					 */
					Throwable localThrowable = null;
					String messageInThrowable = null;
					String messageInCause = null;
					// Only the messages of the throwable and of its direct cause are kept. Stack
					// traces and the throwable classes are not persisted.
					if ((localThrowable = recordsLogEntry.ex) != null) {
						messageInThrowable = localThrowable.getMessage();
						final Throwable cause = localThrowable.getCause();
						messageInCause = (cause != null) ? cause.getMessage()
								: null;
					}

					out.write(Logger.oneLine(messageInThrowable));
					out.newLine();
					out.write(Logger.oneLine(messageInCause));
					out.newLine();
				}
			} catch (final IOException ioe) {
				this.e("SDMLogger", "Error in writing myself!", ioe);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sap.mobile.lib.sdmpersistence.ISDMPersistable#read(java.io.BufferedReader
	 * )
	 */
	@Override
	public void read(final BufferedReader inBuf)
			throws SDMPersistenceException {

		// All reads go through BoundedBufferedReader rather than the given reader directly.
		final BufferedReader in = new BoundedBufferedReader(inBuf);
		/*
		 * Synchronized block.
		 */
		synchronized (this.logData) {
			try {
				/*
				 * This is simple; read the counter, then n times a String
				 * using the BoundedBufferedReader
				 */
				final int counter = in.read();
				for (int i = 0; i < counter; i++) {

					final LogEntry readLogEntry = new LogEntry();

					// Order must match write(): the priority is the first character of the tag line,
					// because write() puts no newline between them.
					readLogEntry.setWhen(new Long(in.readLine()));
					final String priorityAndTag = in.readLine();
					readLogEntry.setPriority(priorityAndTag.charAt(0)).setTag(priorityAndTag.substring(1))
							.setMessage(in.readLine())
							.setCaller(in.readLine())
							.setPID(Integer.parseInt(in.readLine()));
					final String messageFromThrowable = in.readLine();
					final String messageFromCause = in.readLine();
					// An empty throwable line means the entry was written without a throwable, so
					// none is set.
					if ((messageFromThrowable != null)
							&& !messageFromThrowable.equals("")) {

						Throwable t = null;

						// An empty cause line rebuilds the throwable without a cause. Any other
						// value, including a null from end of stream, creates a cause Throwable
						// carrying that message.
						if ((messageFromCause != null)
								&& messageFromCause.equals("")) {
							t = new Throwable(messageFromThrowable);
						} else {
							final Throwable cause = new Throwable(
									messageFromCause);
							t = new Throwable(messageFromThrowable, cause);
						}

						readLogEntry.setThrowable(t);
					}

					this.logData.add(readLogEntry);
				}

			} catch (final IOException ioe) {
				this.e("SDMLogger", "Error in reading myself!", ioe);
			}
		}
	}

	/**
	 * Entry of log. Logger class can manage an arbitrary number
	 * of such entries.
	 * 
	 */
	public final class LogEntry {

		public long when = -1;

		public int priority = -1;

		public String tag = null;

		public String message = null;

		public String caller = null;

		public Throwable ex = null;

		public int PID = 0;

		/**
		 * Empty constructor, for the read method.
		 */
		public LogEntry(){

		}
		/**
		 * Compound constructor.
		 * 
		 * @param priority
		 * @param tag
		 * @param message
		 * @param ex
		 * @param caller
		 * @param PID
		 */
		public LogEntry(final int priority, final String tag, final String message,
				final Throwable ex, final String caller, final int PID) {

			this.setWhen(System.currentTimeMillis()).setPriority(priority)
			.setTag(tag).setMessage(message).setThrowable(ex)
			.setCaller(caller).setPID(PID);
		}

		/**
		 * "Builder pattern".
		 * 
		 * @param when
		 * 
		 * @return this entry
		 */
		public LogEntry setWhen(final long when) {
			this.when = when;
			return this;
		}

		/**
		 * "Builder pattern".
		 * 
		 * @param tag
		 * 
		 * @return this entry
		 */
		public LogEntry setTag(final String tag) {
			this.tag = tag;
			return this;
		}

		/**
		 * "Builder pattern".
		 * 
		 * @param msg
		 * 
		 * @return this entry
		 */
		public LogEntry setMessage(final String msg) {
			this.message = msg;
			return this;
		}

		/**
		 * "Builder pattern".
		 * 
		 * @param t
		 * 
		 * @return this entry
		 */
		public LogEntry setThrowable(final Throwable t) {
			this.ex = t;
			return this;
		}

		/**
		 * "Builder pattern".
		 * 
		 * @param priority
		 * 
		 * @return this entry
		 */
		public LogEntry setPriority(final int priority) {
			this.priority = priority;
			return this;
		}

		/**
		 * "Builder pattern".
		 * 
		 * @param caller
		 * 
		 * @return this entry
		 */
		public LogEntry setCaller(final String caller) {
			this.caller = caller;
			return this;
		}

		/**
		 * "Builder pattern".
		 * 
		 * @param pid
		 * 
		 * @return this entry
		 */
		public LogEntry setPID(final int pid) {
			this.PID = pid;
			return this;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder(512);

			/*
			 * For tracing purposes, we want to have the full date and time.
			 */
			final Time myTime = new Time();
			myTime.set(this.when);

			final String myFormat = "%F %T";

			final String isoBasedTimeString = myTime.format(myFormat);

			/*
			 * Time's format doesn't have milli support, so we have to
			 * calculate it ourselves. For this, we convert back, and get
			 * the difference to "when".
			 */
			final String ceasedBasedFormat = SDMLogger.SPACE;
			final Time myOtherTime = new Time();

			// parse3339 expects the date and time separated by "T", so the space produced by "%F
			// %T" is replaced first.
			myOtherTime.parse3339(isoBasedTimeString.replace(ceasedBasedFormat,
					"T"));

			// Time.format has no milliseconds. Parsing the formatted whole-second string back
			// gives the time truncated to the second, and the difference is the millisecond part.
			// For example, an entry 123 ms past the second gives delta 123, printed as ".123". An
			// entry 5 ms past gives ".005" through %03d.
			final long delta = this.when - myOtherTime.toMillis(true);

			sb.append(isoBasedTimeString + "." + String.format("%03d", delta));

			/*
			 * Add logging priority.
			 */
			sb.append(" | ");
			switch (this.priority) {

			case Log.ERROR: {
				sb.append(SDMLogger.LEVEL_ERROR);
				break;
			}

			case Log.WARN: {
				sb.append(SDMLogger.LEVEL_WARN);
				break;
			}

			case Log.INFO: {
				sb.append(SDMLogger.LEVEL_INFO);
				break;
			}

			case Log.DEBUG: {
				sb.append(SDMLogger.LEVEL_DEBUG);
				break;
			}

			case Log.VERBOSE: {
				sb.append(SDMLogger.LEVEL_VERBOSE);
				break;
			}

			case Log.ASSERT: {
				sb.append(SDMLogger.LEVEL_ASSERT);
				break;
			}

			/* Level used by the wtf methods */
			case 8: {
				sb.append(SDMLogger.LEVEL_FATAL);
				break;
			}

			/* Level used by the p methods */
			case 1: {
				sb.append(SDMLogger.LEVEL_PERF);
				break;
			}
			}

			/*
			 * Tags also should be important on log analysis.
			 */
			sb.append(" | ");
			sb.append(this.tag);

			sb.append(" | ");
			// A null caller is printed as "null", which happens when logFullLocation is off and
			// none was given.
			sb.append(this.caller);

			sb.append(" | ");
			sb.append(this.PID);

			/*
			 * After stack info we need the message itself
			 */
			sb.append(" | ");
			sb.append(this.message);

			/*
			 * To track possible causes - the throwable (of course) always is
			 * examined.
			 */
			if (this.ex != null) {
				sb.append(" | ");
				sb.append(this.ex.getMessage());

				/*
				 * The cause is even more important than the Exception itself -
				 * so even this information is critical.
				 */
				final Throwable cause = this.ex.getCause();
				if (cause != null) {
					sb.append(" | ");
					sb.append(cause.getMessage());
				}
			}

			return sb.toString();
		}

	}

	/**
	 * Filter log elements by a user defined tag. For
	 * filtering, only equality is checked here. Also,
	 * the tag must not be empty or null. If that's
	 * the case, null will be returned.
	 * @param tag
	 * @return a vector with the filtered log entries
	 */
	public Vector<LogEntry> getLogElementsByTag(final String tag) {

		/*
		 * Checkups.
		 */
		if ((tag == null) || tag.equals("")) {
			return null;
		}

		final Vector<LogEntry> filteredEntries = new Vector<LogEntry>();

		synchronized(this.logData) {
			final int size = this.logData.size();
			/*
			 * Simple traversal; we just want all log entries that match our
			 * user-defined tag.
			 */
			for (int i = 0; i < size; i++) {

				final LogEntry records = this.logData.get(i);

				/*
				 * Checkups.
				 */
				if ((records.tag == null) || !records.tag.equals(tag)) {
					continue;
				}

				/*
				 * Add element to vector, then the user has all log
				 * elements matching his tag.
				 */
				filteredEntries.add(records);
			}
		}

		return filteredEntries;
	}

	/**
	 * Filter log elements by user defined timestamps in milliseconds
	 * (inclusive boundaries). If the end is before the start or
	 * below 1, null gets returned.
	 * @param fromTimestamp
	 * @param toTimeStamp
	 * @return a vector with the filtered log entries
	 */
	public Vector<LogEntry> getLogElementsByTimeStamp(final long fromTimestamp, final long toTimeStamp) {

		/*
		 * Checkups.
		 */
		if ((toTimeStamp < fromTimestamp) || (toTimeStamp < 1)) {
			return null;
		}

		final Vector<LogEntry> filteredEntries = new Vector<LogEntry>();

		synchronized(this.logData) {
			final int size = this.logData.size();
			/*
			 * Simple traversal; we just want all log entries within
			 * our boundaries.
			 */
			for (int i = 0; i < size; i++) {

				final LogEntry records = this.logData.get(i);

				/*
				 * Checkups; "fromTimestamp" and "toTimeStamp" inclusive!
				 */
				if ((records.when < fromTimestamp) || (records.when > toTimeStamp)) {
					continue;
				}

				/*
				 * Add element to vector, then the user has all log
				 * elements matching his timestamp range.
				 */
				filteredEntries.add(records);
			}
		}

		return filteredEntries;
	}

	/**
	 * Filter log elements by an exact pid.
	 * @param pid
	 * @return a vector with the filtered log entries
	 */
	public Vector<LogEntry> getLogElementsByPID(final long pid) {

		/*
		 * Checkups.
		 */
		if ((pid == 0) || (pid < 0)) {
			return null;
		}

		final Vector<LogEntry> filteredEntries = new Vector<LogEntry>();

		synchronized(this.logData) {
			final int size = this.logData.size();
			/*
			 * Simple traversal; we just want all log entries within our PID.
			 */
			for (int i = 0; i < size; i++) {

				final LogEntry records = this.logData.get(i);

				/*
				 * Checkups for exactness.
				 */
				if (records.PID != pid) {
					continue;
				}

				/*
				 * Add element to vector, then the user has all log
				 * elements matching his PID.
				 */
				filteredEntries.add(records);
			}
		}

		return filteredEntries;
	}

	/**
	 * Filter log elements by user defined correlation ID. For
	 * filtering, only <code>contains</code> is checked here. Also,
	 * the correlation ID must not be empty or null. If that's
	 * the case, null will be returned.
	 * @param correlationId
	 * @return a vector with the filtered log entries
	 */
	public Vector<LogEntry> getLogElementsByCorrelationId(final String correlationId) {

		/*
		 * Checkups.
		 */
		if ((correlationId == null) || correlationId.equals("")) {
			return null;
		}

		final Vector<LogEntry> filteredEntries = new Vector<LogEntry>();

		synchronized(this.logData) {
			final int size = this.logData.size();
			/*
			 * Simple traversal; we just want all log entries that match our
			 * user-defined correlation ID.
			 */
			for (int i = 0; i < size; i++) {

				final LogEntry records = this.logData.get(i);

				/*
				 * Checkups.
				 */
				if ((records.message == null) || !records.message.contains(correlationId)) {
					continue;
				}

				/*
				 * Add element to vector, then the user has all log
				 * elements matching his correlationID.
				 */
				filteredEntries.add(records);
			}
		}

		return filteredEntries;
	}
}
