package com.sap.smd.e2e.trace.passport;

/**
 * Utility class providing some methods and constants which are usefull for applications making native calls to components like WebAs/J2EE, RFC-Lib, Trex or any other connectes SAP component.
 */
public class DsrUtils {

	/**
	 * A passport is only read when it starts and ends with this marker.
	 */
	private static final String EYE_CATCHER = "2A54482A";

	/**
	 * Extracts the connection id in hex von the passport.   
	 * @param passport
	 * @return the hex formatted connectionId.
	 */
	public static String extractConnectionGUID(String passport) {
		if (passport.startsWith(EYE_CATCHER) && passport.endsWith(EYE_CATCHER)) {
			try {
				// The connection id is read as the 40 characters at offsets 404 to 443; a shorter
				// string throws and null comes back.
				return passport.substring(404, 444);
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Extracts the trace flag from the passport
	 * @param passport
	 * @return the extracted trace flags or -1 if this is not a correct passport.
	 */
	public static int extractTraceFlag(String passport) {
		int result = -1;
		if (passport.startsWith(EYE_CATCHER) && passport.endsWith(EYE_CATCHER)) {
			try {
				// The two bytes of the flag are swapped before parsing, so "xx8900" at offsets 12
				// to 17 reads as 0x0089.
				String trcFlag = passport.substring(16, 18) + passport.substring(14, 16);
				result = Integer.parseInt(trcFlag, 16);
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Converts the trace flags of the given passport to a trace level of {@link com.sap.smd.e2e.trace.passport.DsrUtils.TraceFlags}
	 * 
	 * @param passport
	 * @return one of the supported trace levels or -1 if this is not a correct passport.
	 * @see com.sap.smd.e2e.trace.passport.DsrUtils.TraceFlags
	 */
	public static int getTraceLevel(String passport) {
		int traceFlags = extractTraceFlag(passport);
		if (traceFlags == -1) {
			return -1;
		}
		// Only four hex digits are parsed, so traceFlags can never be negative here and this
		// branch does not run.
		if (traceFlags < 0) {
			return TraceFlags.TrcLvl_NONE;
		}
		// Levels are compared as plain numbers, not bits: below 0xA89 is LOW, below 0xD9F is
		// MEDIUM, and the rest is HIGH.
		if (traceFlags < TraceFlags.TrcLvl_MEDIUM) {
			return TraceFlags.TrcLvl_LOW;
		}
		if (traceFlags < TraceFlags.TrcLvl_HIGH) {
			return TraceFlags.TrcLvl_MEDIUM;
		}
		return TraceFlags.TrcLvl_HIGH;
	}

	/**
	 * Checks if the DSR ABAP trace flag of the passport is set, as it is for {@link com.sap.smd.e2e.trace.passport.DsrUtils.TraceFlags#TrcLvl_MEDIUM} or higher.
	 * 
	 * @param passport
	 * @return true if the DSR ABAP trace flag is set
	 * @see com.sap.smd.e2e.trace.passport.DsrUtils.TraceFlags
	 */
	public static boolean trcLevelIsAtLeastMedium(String passport) {
		int trcFlags=extractTraceFlag(passport);
		// A passport that cannot be read gives -1, which has every bit set, so it is ruled out
		// first.
		return  trcFlags!=-1 && (trcFlags&TraceFlags.DSR_ABAP_TRACE_FLAG)>0;
	}

	/**
	 * Defines the Trace Help flags.
	 */
	public static interface TraceFlags {

		/**
		 * Only the sign bit is set, which keeps it outside every 16 bit flag value.
		 */
		public static final int TrcLvl_NONE = 0x80000000;

		public static final int TrcLvl_LOW = 0x0;

		public static final int TrcLvl_MEDIUM = 0xA89;

		public static final int TrcLvl_HIGH = 0xD9F;

		public static final int sapTraceLevel_Sql = 0x1;

		public static final int sapTraceLevel_Buffer = 0x2;

		public static final int sapTraceLevel_Enqueu = 0x4;

		public static final int sapTraceLevel_Rfc = 0x8;

		public static final int sapTraceLevel_Permission = 0x10;

		public static final int sapTraceLevel_Free = 0x20;

		public static final int sapTraceLevel_cFunction = 0x40;

		public static final int DSR_ABAP_TRACE_FLAG = 0x80;

		public static final int sapTraceLevel_AbapCondens0 = 0x100;

		public static final int sapTraceLevel_AbapCondens1 = 0x200;

		public static final int DSR_SAT_TRACE_FLAG = 0x400;

		public static final int ESP_WEBSERVICE_FLAG = 0x800;

		public static final int HTTP = 0x1000;

		/**
		 * Same value as TrcLvl_LOW.
		 */
		public static final int statisticsOnly = 0x0;

		public static final int[] TRACE_LEVELS = { TrcLvl_NONE, TrcLvl_LOW, TrcLvl_MEDIUM, TrcLvl_HIGH };
		public static final String[] TRACE_LEVEL_NAMES = { "NONE", "LOW", "MEDIUM", "HIGH" };

		/**
		 * Names are in bit order from 0x1 up to 0x400; ESP_WEBSERVICE_FLAG and HTTP have no name.
		 */
		public static final String[] TRACE_FLAG_NAMES = { "Sql", "Buffer", "Enqueu", "Rfc", "Permission", "Free", "cFunction", "DSR_ABAP_TRACE", "AbapCondens0", "AbapCondens1", "DSR_SAT" };
	}

	/**
	 * Defines Distributed statistics action types.
	 */
	public static interface ActionTypes {
		public static final int ACTION_TCODE = 1;

		public static final int ACTION_BATCH_JOB = 2;

		public static final int ACTION_REPORT = 3;

		public static final int ACTION_WEBSERIVCE = 4;
	}

	/**
	 * Defines the different components.
	 */
	public static interface Components {
		public static final int COMP_WEBAS = 1;

		public static final int COMP_J2EE = 2;

		public static final int COMP_TREX = 3;

		public static final int COMP_ICM = 4;

		public static final int COMP_GATEWAY = 5;

		public static final int COMP_CPIC = 6;

		public static final int COMP_BROWSERPLUGIN = 7;

		public static final int COMP_E2ETRACELIB = 8;

		public static final int COMP_DOTNETCONN = 9;
	}

	/**
	 * Defines headers, parameters and TTParameters for the communication containers. 
	 */
	public static interface Constants {
		public static final String XCORRELATIONID_HEADER = "X-CorrelationID";

		public static final String XCORRELATIONID_PARAMETER = "httprequest.header.X-CorrelationID";

		public static final String PASSPORT_HEADER = "SAP-PASSPORT";

		public static final String PASSPORT_PARAMETER = "httprequest.header.SAP-PASSPORT";

		public static final String PASSPORT_OUT_TTPARAMETER_NAME = "outbound.SAP-PASSPORT";

		public static final String PROP_PRE_SYSTEM_ID = "com.sap.passport.preSystemId";
	}
}
