package com.sap.mobile.lib.supportability;

import android.text.format.Time;
import android.util.Log;

import com.sap.mobile.lib.persistence.IPersistable;
import com.sap.mobile.lib.persistence.PersistenceException;
import com.sap.smp.client.version.common.ComponentVersion;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;

@Deprecated
public final class Logger implements ILogger, IPersistable {


	private static final String TAG = Logger.class.getCanonicalName();

	private static final String LEVEL_ASSERT = "ASSERT";
	private static final String LEVEL_ERROR = "ERROR";
	private static final String LEVEL_WARN = "WARN";
	private static final String LEVEL_INFO = "INFO";
	private static final String LEVEL_PERF = "PERF";
	private static final String LEVEL_DEBUG = "DEBUG";
	private static final String LEVEL_VERBOSE = "VERBOSE";
	private static final String LEVEL_FATAL = "FATAL";
	private static final int LOGSIZE_THRESHOLD = 10000;
	private static final int LOGSIZE_ROTATE = 200;

	private static final String BRACKET_OPEN = "(";

	private static final String BRACKET_CLOSE = ")";

	private static final String SPACE = " ";

	private static final String COLON = ":";

        /**
         * Public mutable statics, shared by every Logger instance.
         */
        public static int e2eStep = 0;

        public static int passportTraceLevel  = 2697;

	private boolean logToAndroid = false;

  private boolean logFullLocation = true;

	private int mLogLevel = Log.ERROR;

	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	/**
	 * Entries are kept in memory in insertion order; Vector synchronizes single calls, and the
	 * blocks below lock it for multi-step walks.
	 */
	private volatile Vector<LogEntry> logData = new Vector<LogEntry>();

	private final LogHeader header = new LogHeader();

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

    @Override
    public String toString() {
    return   "Operating System version: " + this.osVersion + "\n" +
    "Application name: " + this.appName + "\n" +
    "Application version: " + this.appVersion + "\n" +
    "3rd-party products: " + this.thirdParty + "\n" +
    "Hardware version: " + this.hwVersion + "\n" +
    "User name: " + this.user + "\n" +
    "Timezone: " + this.timezone + "\n" +
    "Language: " + this.language + "\n" +
    "Base URL: " + this.baseUrl + "\n\n";
  }
}

	public Logger() {
		dateFormat.setTimeZone(TimeZone.getDefault());
	}
	
	static {
            String FULL_VERSION = ComponentVersion.getAllInfo();
            Log.i(TAG, FULL_VERSION);
  }

	/**
	 * Get an enumeration of all logged entries.
	 *
	 * @return enumeration of all log elements
	 */
	public Enumeration<LogEntry> getLogElements(){
		return logData.elements();
	}

	/**
	 * Set the data (like username, baseurl, etc.) to be written into the log when
	 * the entries in it are retrieved. Note: once a field has been written to,
	 * it cannot be overwritten!
	 */
	@Override
	public void setHeaderData(String osVersion, String appName, String appVersion, String thirdParty,
			String hwVersion, String user, String timezone, String language, String baseUrl) {

  if (osVersion != null && this.header.osVersion.equals(""))
  {
    this.header.osVersion = osVersion;
  }
  if (appName != null && this.header.appName.equals(""))
  {
    this.header.appName = appName;
  }
  if (appVersion != null && this.header.appVersion.equals(""))
  {
    this.header.appVersion = appVersion;
  }
  if (thirdParty != null && this.header.thirdParty.equals(""))
  {
    this.header.thirdParty = thirdParty;
  }
  if (hwVersion != null && this.header.hwVersion.equals(""))
  {
    this.header.hwVersion = hwVersion;
  }
  if (user != null && this.header.user.equals(""))
  {
    this.header.user = user;
  }
  if (timezone != null && this.header.timezone.equals(""))
  {
    this.header.timezone = timezone;
  }
  if (language!= null && this.header.language.equals(""))
  {
    this.header.language = language;
  }
  if(baseUrl!=null && this.header.baseUrl.equals("")){
    this.header.baseUrl = baseUrl;
  }
	}


	/**
	 * @see com.sap.mobile.lib.supportability.ILogger#canLog()
	 */
	@Override
	public boolean canLog(){
		if(logData == null){
			return false;
		}
		return true;
	}

	@Override
	public void setLogLevel(final int logLevel) {
		mLogLevel = logLevel;

	}


	@Override
	public final int getLogLevel() {
		return mLogLevel;
	}

	/**
	 * @param level log level
	 * @param tag tag
	 * @param msg message
	 * @param tr {@link Exception}
	 * @param caller String describing where/who called the {@code #log} function
	 */
	public void log(final int level, final String tag, final String msg, final Throwable tr, String caller)
	{
		// Entries whose level is below mLogLevel are dropped before any stack walk or allocation;
		// the default keeps only ERROR and above.
		if (!canLog() || (mLogLevel > level)) {
			return;
		}
		// append context information
		if (logFullLocation && (caller == null || caller.equals(""))) {
			caller = (caller == null ? "" : caller) + SPACE + BRACKET_OPEN;
			final StringBuffer buf = new StringBuffer();
			// -2 because the -1st element is Logger.log(), and -2nd is whichever function calls Logger.log
			// Depending on if the caller is a level-specific log function or log itself
			int offset = 2;

			// Index 0 is log() itself and index 2 is normally the method that called the
			// d/e/w/i/v/p wrapper; with a stack of only two frames, index 1 is used.
			final StackTraceElement[] stackTrace = new Throwable().fillInStackTrace().getStackTrace();
			if (stackTrace.length <= 2)
			{
				offset = 1;
			}
			final StackTraceElement ste = stackTrace[offset];
			buf.append(ste.getClassName()).append(COLON).append(ste.getMethodName()).append(COLON).append(ste.getLineNumber());
			caller += buf.append(BRACKET_CLOSE).toString();
		}

		final int pid = android.os.Process.myPid();

		final LogEntry entry = new LogEntry(level, tag, msg, tr, caller, pid);

		// The entry is stored whether or not it is also sent to Android's log.
		logData.add(entry);
		checkLogSize();

		if(logToAndroid == true){
						
			switch (level) {
			case Log.ASSERT:
				Log.println(Log.ASSERT, tag, msg);
				break;
			case Log.ERROR:
				Log.e(tag, msg, tr);
				break;
			case Log.WARN:
				Log.w(tag, msg, tr);
				break;
			case Log.INFO:
				Log.i(tag, msg, tr);
				break;
			case Log.DEBUG:
				Log.d(tag, msg, tr);
				break;
			case Log.VERBOSE:
				Log.v(tag, msg, tr);
				break;
			// Levels 1 (PERF) and 8 (FATAL) are custom values outside Android's log priorities and
			// are handled explicitly in every level switch.
			case 1: // PERF
				Log.i(tag, msg, tr);
				break;
			case 8: // FATAL
				Log.wtf(tag, msg, tr);
				break;
			}

		}
	}

	private void checkLogSize() {
		synchronized (logData) {
			// At 10000 entries the oldest 200 are dropped on a background thread; the add that
			// triggered this is not blocked.
			if(logData.size() >= LOGSIZE_THRESHOLD){
				Thread t = new Thread(){
					@Override
					public void run() {
						// Indices are removed from 199 down to 0 so the shifting of later elements
						// does not skip any; a shorter list ends the loop through
						// IndexOutOfBoundsException.
						int i = 199; //remove first 200 elements
						while (i >= 0) {
							try{
								logData.remove(i);
							}catch (IndexOutOfBoundsException e) {
								break;
							}
							i--;
						}
					}
				};
				t.setName("Logger logRotate thread");
				t.setPriority(Thread.MIN_PRIORITY);
				t.start();
			}
		}
	}

	/**
	 * @see com.sap.mobile.lib.supportability.ILogger#d(java.lang.String, java.lang.String)
	 */
	@Override
	public void d(final String tag, final String msg) {
		log(Log.DEBUG, tag, msg, null, null);
	}

	/**
	 * @see com.sap.mobile.lib.supportability.ILogger#d(java.lang.String,   java.lang.String, java.lang.Throwable)
	 */
	@Override
	public void d(final String tag, final String msg, final Throwable tr) {
		log(Log.DEBUG, tag, msg, tr, null);
	}

	/**
	 * @see com.sap.mobile.lib.supportability.ILogger#d(java.lang.String,   java.lang.String, java.lang.String)
	 */
	@Override
	public void d(final String tag, final String msg, final String caller) {
		log(Log.DEBUG, tag, msg, null, caller);
	}

	/**
	 * @see com.sap.mobile.lib.supportability.ILogger#d(java.lang.String, java.lang.String, java.lang.Throwable, java.lang.String)
	 */
	@Override
	public void d(final String tag, final String msg, final Throwable tr, final String caller) {
		log(Log.DEBUG, tag, msg, tr, caller);
	}

	/**
	 * @see com.sap.mobile.lib.supportability.ILogger#e(java.lang.String, java.lang.String)
	 */
	@Override
	public void e(final String tag, final String msg) {
		log(Log.ERROR, tag, msg, null, null);
	}

	/**
	 * @see com.sap.mobile.lib.supportability.ILogger#e(java.lang.String, java.lang.String, java.lang.Throwable)
	 */
	@Override
	public void e(final String tag, final String msg, final Throwable tr) {
		log(Log.ERROR, tag, msg, tr, null);
	}

	/**
	 * @see com.sap.mobile.lib.supportability.ILogger#e(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void e(final String tag, final String msg, final String caller) {
		log(Log.ERROR, tag, msg, null, caller);
	}

	/**
	 * @see com.sap.mobile.lib.supportability.ILogger#e(java.lang.String, java.lang.String, java.lang.Throwable, java.lang.String)
	 */
	@Override
	public void e(final String tag, final String msg, final Throwable tr, final String caller) {
		log(Log.ERROR, tag, msg, tr, caller);
	}

	/**
	 * @see com.sap.mobile.lib.supportability.ILogger#w(java.lang.String, java.lang.Throwable)
	 */
	@Override
	public void w(final String tag, final Throwable tr) {
		log(Log.WARN, tag, null, tr, null);
	}

	/**
	 * @see com.sap.mobile.lib.supportability.ILogger#w(java.lang.String, java.lang.String, java.lang.Throwable)
	 */
	@Override
	public void w(final String tag, final String msg, final Throwable tr) {
		log(Log.WARN, tag, msg, tr, null);
	}

	/**
	 * @see com.sap.mobile.lib.supportability.ILogger#w(java.lang.String, java.lang.String)
	 */
	@Override
	public void w(final String tag, final String msg) {
		log(Log.WARN, tag, msg, null, null);
	}

	/**
	 * @see com.sap.mobile.lib.supportability.ILogger#w(java.lang.String, java.lang.Throwable, java.lang.String)
	 */
	@Override
	public void w(final String tag, final Throwable tr, final String caller) {
		log(Log.WARN, tag, null, tr, caller);
	}

	/**
	 * @see com.sap.mobile.lib.supportability.ILogger#w(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void w(final String tag, final String msg, final String caller) {
		log(Log.WARN, tag, msg, null, caller);
	}

	/**
	 * @see com.sap.mobile.lib.supportability.ILogger#w(java.lang.String, java.lang.String, java.lang.Throwable, java.lang.String)
	 */
	@Override
	public void w(final String tag, final String msg, final Throwable tr, final String caller) {
		log(Log.WARN, tag, msg, tr, caller);
	}

	/**
	 * @see com.sap.mobile.lib.supportability.ILogger#i(java.lang.String, java.lang.String)
	 */
	@Override
	public void i(final String tag, final String msg) {
		log(Log.INFO, tag, msg, null, null);
	}

	/**
	 * @see com.sap.mobile.lib.supportability.ILogger#i(java.lang.String, java.lang.String, java.lang.Throwable)
	 */
	@Override
	public void i(final String tag, final String msg, final Throwable tr) {
		log(Log.INFO, tag, msg, tr, null);
	}

	/**
	 * @see com.sap.mobile.lib.supportability.ILogger#i(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void i(final String tag, final String msg, final String caller) {
		log(Log.INFO, tag, msg, null, caller);
	}

	/**
	 * @see com.sap.mobile.lib.supportability.ILogger#i(java.lang.String, java.lang.String, java.lang.Throwable, java.lang.String)
	 */
	@Override
	public void i(final String tag, final String msg, final Throwable tr,
			final String caller) {
		log(Log.INFO, tag, msg, tr, caller);
	}

	/**
	 * @see com.sap.mobile.lib.supportability.ILogger#v(java.lang.String, java.lang.String)
	 */
	@Override
	public void v(final String tag, final String msg) {
		log(Log.VERBOSE, tag, msg, null, null);
	}

	/**
	 * @see com.sap.mobile.lib.supportability.ILogger#v(java.lang.String, java.lang.String, java.lang.Throwable)
	 */
	@Override
	public void v(final String tag, final String msg, final Throwable tr) {
		log(Log.VERBOSE, tag, msg, tr, null);
	}

	/**
	 * @see com.sap.mobile.lib.supportability.ILogger#v(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void v(final String tag, final String msg, final String caller) {
		log(Log.VERBOSE, tag, msg, null, caller);
	}

	/**
	 * @see com.sap.mobile.lib.supportability.ILogger#v(java.lang.String, java.lang.String, java.lang.Throwable, java.lang.String)
	 */
	@Override
	public void v(final String tag, final String msg, final Throwable tr, final String caller) {
		log(Log.VERBOSE, tag, msg, tr, caller);
	}

	// PERF level is 1
	@Override
	public void p(final String tag, final String msg) {
		log(1, tag, msg, null, null);
	}

	@Override
	public void p(final String tag, final String msg, final String caller) {
		log(1, tag, msg, null, caller);
	}

	/**
	 * Clean up Log according to a given level.
	 * @param level specify to remove everything lower then this
	 */
	public void cleanUp(final int level){
		Iterator<LogEntry> iter;
		if(canLog() == false){ return; }
		iter = logData.iterator();
		final Vector <LogEntry> toRemove = new Vector<LogEntry>();
		while(iter.hasNext()){
			final LogEntry entry = iter.next();
			// Removal happens after the walk so the iterator is never changed during iteration.
			if(entry.priority < level){
				toRemove.add(entry);
			}
		}
		if(!toRemove.isEmpty()){
			logData.removeAll(toRemove);
		}
	}


	/**
	 * Remove all stored log entries.
	 */
	public void terminate(){
		logData.clear();
	}

	/**
	 * Concatenate all stored data in the format: first the header, then the logs
	 * in order, with each entry followed by a newline.
	 */
	@Override
	public synchronized String toString(){
		StringBuffer buf;
		int i;
		int size;
		buf = new StringBuffer();
		buf.append(this.header.toString());
		size = logData.size();
		for(i = 0; i < size; i++){
			buf.append(logData.elementAt(i).toString());
			buf.append("\n");
		}
		return buf.toString();
	}

	public boolean logsToAndroid() {
			return logToAndroid;
		}

		public void logToAndroid(final boolean logToAndroid) {
		this.logToAndroid = logToAndroid;
		}

    @Override
    public boolean logsFullLocation() {
      return this.logFullLocation;
    }

    @Override
    public void logFullLocation(boolean logFullLocation) {
      this.logFullLocation = logFullLocation;
    }


	/**
	 * Get all elements that are not lower then specified priority level
	 *
	 * @param level the specified priority
	 * @return array of all log elements of level or higher
	 */
	public Vector<LogEntry> getLogElements(final int level) {

		final Vector<LogEntry> toExtract = new Vector<LogEntry>();
		for (int i = 0; i < logData.size(); i++) {
			final LogEntry logEntry = logData.get(i);
			if (logEntry.priority >= level) {
				toExtract.add(logEntry);
			}
		}
		return toExtract;
	}

	static String oneLine(final String s) {
		return s == null ? "" : s.replace('\r', ' ').replace('\n', ' ');
	}

	@Override
	public void write(final BufferedWriter bw) throws PersistenceException {
		synchronized(logData) {
			final int size = logData.size();
			try {
				// The count is written as a single char, not as text; read() restores it with a
				// single char read, so the two must stay paired.
				bw.write(size);
				for (int i = 0; i < size; i++) {
					final LogEntry entry = logData.elementAt(i);
					// Each entry is written as exactly eight lines: timestamp, level name, tag,
					// message, caller, PID, exception message, cause message; read() takes them
					// back in the same order.
					String timestamp = dateFormat.format(new Date(entry.when));
					bw.write(timestamp);
					bw.newLine();
					// An unknown priority is written as an empty line, which read() then leaves at
					// the default -1.
					String priority = "";
					switch (entry.priority) {
					case Log.ASSERT:
						priority = LEVEL_ASSERT;
						break;
					case Log.ERROR:
						priority = LEVEL_ERROR;
						break;
					case Log.WARN:
						priority = LEVEL_WARN;
						break;
					case Log.INFO:
						priority = LEVEL_INFO;
						break;
					case Log.DEBUG:
						priority = LEVEL_DEBUG;
						break;
					case Log.VERBOSE:
						priority = LEVEL_VERBOSE;
						break;
					case 1:
						priority = LEVEL_PERF;
						break;
					case 8:
						priority = LEVEL_FATAL;
						break;
					}
					bw.write(priority);
					bw.newLine();
					bw.write(oneLine(entry.tag));
					bw.newLine();
					bw.write(oneLine(entry.message));
					bw.newLine();
					bw.write(oneLine(entry.caller));
					bw.newLine();
					bw.write(Integer.toString(entry.PID)); // Will not be null
					bw.newLine();
					String excMessage = null;
					String causeMessage = null;
					if (entry.ex != null) {
						excMessage 	 = entry.ex.getMessage();
						Throwable t  = entry.ex.getCause();
						if (t != null) {
							causeMessage = t.getMessage();
						}
					}
					bw.write(oneLine(excMessage));
					bw.newLine();
					bw.write(oneLine(causeMessage));
					bw.newLine();
				}
			} catch (final IOException ioe) {
				// Write failures are logged into this same logger rather than thrown.
				this.e("Logger", "Error in writing myself!", ioe);
			}

		}
	}

	@Override
	public void read(BufferedReader br) throws PersistenceException {
		synchronized(logData) {
			try {
				// Wrapping in BoundedBufferedReader caps each line at 51200 characters while the
				// eight-line records are read back.
				br = new BoundedBufferedReader(br);
				final int size = br.read();
				String ts;
				for (int i = 0; i < size; i++) {
					final LogEntry entry = new LogEntry();
					Date date = new Date();
					try {
						// An unparseable timestamp is printed and replaced with the current time,
						// so the entry is still restored.
						date = dateFormat.parse(br.readLine());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					entry.setWhen(
								date.getTime()).
								setPriority(br.readLine()).
								setTag(br.readLine()).
								setMessage(br.readLine()).
								setCaller(br.readLine()).
								setPID(Integer.parseInt(br.readLine()));
					ts = br.readLine();
					final String leftTag = br.readLine();
					Throwable t = null;
					// An empty exception line means no Throwable was stored; an empty cause line
					// gives a Throwable without a cause.
					if ( ts != null && !ts.equals("") ) {
						if (leftTag != null && leftTag.equals("")) {
							t = new Throwable(ts);
						} else {
							final Throwable cause = new Throwable(leftTag);
							t = new Throwable(ts, cause);
						}
						entry.setThrowable(t);
					}
					logData.add(entry);
				}
			} catch (final IOException ioe) {
				this.e("Logger", "Error in reading myself!", ioe);
			}
		}

	}

	/**
	 * Get all elements of the specified tag.
	 *
	 * @param tag
	 *            the tag to look for
	 * @return array of all log elements of given tag, or null if the tag is null or empty
	 */
	public Vector<LogEntry> getLogElementsByTag(final String tag){
		if(tag == null || tag.equals("")){
			return null;
		}
		final Vector<LogEntry> ret  = new Vector<LogEntry>();
		synchronized(logData){
			final int size = logData.size();
			for(int i = 0; i < size; i++){
				final LogEntry data = logData.get(i);
				if(data.tag != null && data.tag.equals(tag)){
					ret.add(data);
				}
			}
			return ret;
		}
	}



	public Vector<LogEntry> getLogElementsByTimeStamp(final long startTime, final long stopTime) {
		// A stop time before the start, or below 1, returns null rather than an empty result.
		if(stopTime < startTime || stopTime < 1){
			return null;
		}
		final Vector<LogEntry> ret  = new Vector<LogEntry>();
		synchronized(logData){
			final int size = logData.size();
			for(int i = 0; i < size; i++){
				final LogEntry data = logData.get(i);
				if(data.when >= startTime && data.when <= stopTime){
					ret.add(data);
				}
			}
			return ret;
		}
	}


	/**
	 * Get all elements with the specified PID (process ID of the process that
	 * created the LogEntry
	 *
	 * @param pid
	 *            the PID to look for
	 * @return array of all log elements created by pid, or null if pid is not positive
	 */
	public Vector<LogEntry> getLogElementsByPID(final long pid){

		// Only a positive PID is searched; zero or negative returns null.
		if(pid == 0 || pid < 0){
			return null;
		}
		final Vector<LogEntry> ret  = new Vector<LogEntry>();
		synchronized(logData){
			final int size = logData.size();
			for(int i = 0; i < size; i++){
				final LogEntry data = logData.get(i);
				if(data.PID == pid){
					ret.add(data);
				}

			}
			return ret;
		}
	}

	/**
	 * Get all log entries whose message contains the given correlation ID.
	 *
	 * If the correlationId is null or empty, this function will return null.
	 *
	 * @param correlationId
	 *            the correlation ID to use (as the key)
	 * @return a vector of references to all the matching log entries (all with
	 *         the same correlationId), or null if correlationId is null or empty
	 */
	public Vector<LogEntry> getLogElementsByCorrelationId(final String correlationId) {

		if (correlationId == null || correlationId.equals("")) {
			return null;
		}
		final Vector<LogEntry> ret = new Vector<LogEntry>();
		synchronized (logData) {
			final int size = logData.size();
			for (int i = 0; i < size; i++) {
				final LogEntry data = logData.get(i);
				// The match is a plain substring test on the message, so one ID can match entries
				// that merely contain it.
				if (data.message != null && data.message.contains(correlationId)) {
					ret.add(data);
				}
			}
		}
		return ret;
	}

	/**
	 * Represents a single log entry.
	 */
	public final class LogEntry {

		public long when;
		public int priority;
		public String tag;
		public String message;
		public String caller;
		public Throwable ex;
		public int PID;



		public LogEntry() {
		  // -1 and 0 mark fields not yet restored; read() fills them through the chained setters.
		  this.when = -1;
		  this.priority = -1;
		  this.tag = null;
		  this.message = null;
		  this.caller = null;
		  this.ex = null;
		  this.PID = 0;
		}
		public LogEntry(final int priority, final String tag, final String msg, final Throwable ex,
				final String caller, final int PID) {
			this.setWhen(System.currentTimeMillis())
			.setPriority(priority)
			.setTag(tag)
			.setMessage(msg)
			.setThrowable(ex)
			.setCaller(caller)
			.setPID(PID);
		}

		public LogEntry setWhen(final long when) {
			this.when = when;
			return this;
		}

		public LogEntry setTag(final String tag) {
			this.tag = tag;
			return this;
		}

		public LogEntry setMessage(final String message) {
			this.message = message;
			return this;
		}

		public LogEntry setThrowable(final Throwable ex) {
			this.ex = ex;
			return this;
		}

		public LogEntry setPriority(final int priority) {
			this.priority = priority;
			return this;
		}

		/**
		 * An unrecognized name leaves priority unchanged.
		 */
		public LogEntry setPriority(final String priority) {
			if (LEVEL_PERF.equals(priority)) {
				this.priority = 1;
			} else if (LEVEL_VERBOSE.equals(priority)) {
				this.priority = Log.VERBOSE;
			} else if (LEVEL_DEBUG.equals(priority)) {
				this.priority = Log.DEBUG;
			} else if (LEVEL_INFO.equals(priority)) {
				this.priority = Log.INFO;
			} else if (LEVEL_WARN.equals(priority)) {
				this.priority = Log.WARN;
			} else if (LEVEL_ERROR.equals(priority)) {
				this.priority = Log.ERROR;
			} else if (LEVEL_ASSERT.equals(priority)) {
				this.priority = Log.ASSERT;
			} else if (LEVEL_FATAL.equals(priority)) {
				this.priority = 8;
			}
			return this;
		}

		public LogEntry setCaller(final String caller) {
			this.caller = caller;
			return this;
		}

		public LogEntry setPID(final int PID) {
			this.PID = PID;
			return this;
		}

		/**
		 * Output format ex: 2010-08-30 14:17:09.160 | ERROR | Connectivity |
		 * com.sap.mobile.lib.connectivity.ConnectivityManager:handleThreadTerminated:665 | 5271 |
		 * A logged error
		 */
		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder(512); // Make size big enough
			final Time time = new Time();
			time.set(when);
			// Time.format gives whole seconds only; the milliseconds are recovered by parsing that
			// string back and subtracting, for example when ending in 160 ms gives 160 and is
			// padded to ".160".
			final String seconds = time.format("%F %T");
			// milliseconds are the difference to the whole-second time
			final Time wholeSeconds = new Time();
			wholeSeconds.parse3339(seconds.replace(" ", "T"));
			sb.append(seconds + "." + String.format("%03d", Long.valueOf(when - wholeSeconds.toMillis(true))));
			sb.append(" | ");
			switch (priority) {
			case Log.ASSERT:
				sb.append(LEVEL_ASSERT);
				break;
			case Log.ERROR:
				sb.append(LEVEL_ERROR);
				break;
			case Log.WARN:
				sb.append(LEVEL_WARN);
				break;
			case Log.INFO:
				sb.append(LEVEL_INFO);
				break;
			case Log.DEBUG:
				sb.append(LEVEL_DEBUG);
				break;
			case Log.VERBOSE:
				sb.append(LEVEL_VERBOSE);
				break;
			case 1:
				sb.append(LEVEL_PERF);
				break;
			case 8:
				sb.append(LEVEL_FATAL);
				break;
			}
			sb.append(" | ");
			sb.append(tag);
			sb.append(" | ");
			sb.append(caller);
			sb.append(" | ");
			sb.append(PID);
			sb.append(" | ");
			sb.append(message);
			if (ex != null) {
				sb.append(" | ");
				sb.append(ex.getMessage());
				// Throwables can also have causes (i.e. they can be "nested")
				final Throwable cause = ex.getCause();
				if (cause != null) {
					sb.append(" | ");
					sb.append(cause.getMessage());
				}
			}
			return sb.toString();
		}

	}


}
