/*
 * Holds one sample of performance counter readings taken between a start timer value and a stop
 * timer value, and renders it as a PerformanceCounterDataCollector element. The constructor takes
 * the four values serialize requires; the interval and the IE-prefixed readings are optional and
 * set afterwards. Every reading is stored as a string and written escaped, except the interval,
 * which is a short written as a number. serialize emits its children in a fixed order that
 * interleaves required and optional elements, one level below the indent its caller passes.
 */
package com.sap.smp.client.supportability.e2e.btxmodel;

import com.sap.smp.client.supportability.e2e.BTXSerializationException;

public class PerformanceCounterDataCollector {

	protected String timerStart;
	protected String memoryCommittedBytes;
	protected String totalProcessorTime;
	protected String timerStop;
	/**
	 * A primitive short, so it is never absent: it is 0 until setPerformanceIntervalMs is called
	 * and is always written. Its range tops out at 32767, so a larger millisecond interval cannot
	 * be stored.
	 */
	protected short performanceIntervalMs;
	protected String iePrivateBytes;
	protected String ieVirtualBytes;
	protected String ieWorkingset;
	protected String ieProcessorTime;
	
	/**
	 * No null checks here; a missing required value only surfaces as an exception when serialize
	 * runs.
	 */
	public PerformanceCounterDataCollector(String timerStart, String memoryCommittedBytes, String totalProcessorTime, String timerStop) {
		this.timerStart = timerStart;
		this.memoryCommittedBytes = memoryCommittedBytes;
		this.totalProcessorTime = totalProcessorTime;
		this.timerStop = timerStop;
	}

	public String getTimerStart() {
		return timerStart;
	}
	
	public void setTimerStart(String timerStart) {
		this.timerStart = timerStart;
	}
	
	public short getPerformanceIntervalMs() {
		return performanceIntervalMs;
	}
	
	public void setPerformanceIntervalMs(short performanceIntervalMs) {
		this.performanceIntervalMs = performanceIntervalMs;
	}
	
	public String getMemoryCommittedBytes() {
		return memoryCommittedBytes;
	}
	
	public void setMemoryCommittedBytes(String memoryCommittedBytes) {
		this.memoryCommittedBytes = memoryCommittedBytes;
	}
	
	public String getIEPrivateBytes() {
		return iePrivateBytes;
	}
	
	public void setIEPrivateBytes(String iePrivateBytes) {
		this.iePrivateBytes = iePrivateBytes;
	}
	
	public String getIEVirtualBytes() {
		return ieVirtualBytes;
	}
	
	public void setIEVirtualBytes(String ieVirtualBytes) {
		this.ieVirtualBytes = ieVirtualBytes;
	}
	
	public String getIEWorkingset() {
		return ieWorkingset;
	}
	
	public void setIEWorkingset(String ieWorkingset) {
		this.ieWorkingset = ieWorkingset;
	}
	
	public String getTotalProcessorTime() {
		return totalProcessorTime;
	}
	
	public void setTotalProcessorTime(String totalProcessorTime) {
		this.totalProcessorTime = totalProcessorTime;
	}
	
	public String getIEProcessorTime() {
		return ieProcessorTime;
	}
	
	public void setIEProcessorTime(String ieProcessorTime) {
		this.ieProcessorTime = ieProcessorTime;
	}
	
	public String getTimerStop() {
		return timerStop;
	}
	
	public void setTimerStop(String timerStop) {
		this.timerStop = timerStop;
	}

	/**
	 * Checks the four required fields in the order timerStart, memoryCommittedBytes,
	 * totalProcessorTime, timerStop and throws on the first null, before any output is built.
	 */
	public String serialize(String indent) throws BTXSerializationException {
		if (this.timerStart == null) {
			throw new BTXSerializationException("Serialization failed for PerformanceCounterDataCollector. Required field timerStart is missing.", null);
		}
		if (this.memoryCommittedBytes == null) {
			throw new BTXSerializationException("Serialization failed for PerformanceCounterDataCollector. Required field memoryCommittedBytes is missing.", null);
		}
		if (this.totalProcessorTime == null) {
			throw new BTXSerializationException("Serialization failed for PerformanceCounterDataCollector. Required field totalProcessorTime is missing.", null);
		}			
		if (this.timerStop == null) {
			throw new BTXSerializationException("Serialization failed for PerformanceCounterDataCollector. Required field timerStop is missing.", null);
		}					
		StringBuilder result = new StringBuilder();
		result.append(indent + "<PerformanceCounterDataCollector>\n");
		result.append(indent + BusinessTransaction.INDENT + "<Timer_start>").append(escapeXml(this.timerStart)).append("</Timer_start>\n");
		// The cast selects StringBuilder.append(int), so the interval appears as its decimal
		// value; an interval of 250 yields <Performance_Interval_ms>250</Performance_Interval_ms>,
		// and an unset one yields 0.
		result.append(indent + BusinessTransaction.INDENT + "<Performance_Interval_ms>").append((int) this.performanceIntervalMs).append("</Performance_Interval_ms>\n");
		result.append(indent + BusinessTransaction.INDENT + "<Memory_Committed_Bytes>").append(escapeXml(this.memoryCommittedBytes)).append("</Memory_Committed_Bytes>\n");
		// Each optional IE memory reading gets an element only when non-null, in the order private
		// bytes, virtual bytes, workingset, all placed between Memory_Committed_Bytes and
		// Total_Processor_Time.
		if (iePrivateBytes != null) {
			result.append(indent + BusinessTransaction.INDENT + "<IE_Private_Bytes>").append(escapeXml(this.iePrivateBytes)).append("</IE_Private_Bytes>\n");
		}
		if (ieVirtualBytes != null) {
			result.append(indent + BusinessTransaction.INDENT + "<IE_Virtual_Bytes>").append(escapeXml(this.ieVirtualBytes)).append("</IE_Virtual_Bytes>\n");
		}
		if (ieWorkingset != null) {
			result.append(indent + BusinessTransaction.INDENT + "<IE_Workingset>").append(escapeXml(this.ieWorkingset)).append("</IE_Workingset>\n");
		}
		// The required Total_Processor_Time always follows the IE memory readings and precedes the
		// optional IE_Processor_Time, so readers expecting this sequence depend on the order of
		// these appends.
		result.append(indent + BusinessTransaction.INDENT + "<Total_Processor_Time>").append(escapeXml(this.totalProcessorTime)).append("</Total_Processor_Time>\n");
		if (ieProcessorTime != null) {
			result.append(indent + BusinessTransaction.INDENT + "<IE_Processor_Time>").append(escapeXml(this.ieProcessorTime)).append("</IE_Processor_Time>\n");
		}
		// Timer_stop closes the child list, and the closing tag below has no trailing newline,
		// leaving the separator to the caller.
		result.append(indent + BusinessTransaction.INDENT + "<Timer_stop>").append(escapeXml(this.timerStop)).append("</Timer_stop>\n");
		result.append(indent + "</PerformanceCounterDataCollector>");
		return result.toString();
	}

	/**
	 * The same five-character entity replacement as the other model classes; the argument must be
	 * non-null, and serialize checks or guards every field it passes here.
	 */
	private static String escapeXml(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
