/*
 * Measures an end-to-end interval and, when the shared agent has tracing switched on, adds memory
 * figures and method tracing around the base timing. Memory figures come from running dumpsys
 * meminfo for this process at start and at stop and parsing its allocated and size lines. The
 * memory freed by garbage collection is added from logcat GC lines of this process that fall
 * between the start and stop times. Both tracing flags are read from the agent and switched off
 * after a stop, so each enabling covers one interval.
 */
package com.sap.performance.android.lib.intervals;

import android.os.Build;
import android.os.Debug;
import android.util.Log;

import com.sap.performance.android.lib.PerformanceAgent;
import com.sap.performance.android.lib.PerformanceAgentImpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TotalInterval extends BaseInterval {

	/**
	 * Parses the logcat time prefix, which has a month and day but no year.
	 */
	private SimpleDateFormat dateFormatter = new SimpleDateFormat("MM-dd HH:mm:ss");

	private int allocMemStart = 0;
	private int allocMem = 0;
	private int sizeMem = 0;
	private long sumFreed = 0;

	private Date startdate;

	/**
	 * Tells getAllocationMemory whether a dumpsys reading is the start one or the end one; stop
	 * sets it and nothing resets it.
	 */
	boolean end = false;

	public TotalInterval(String name) {
		super(name, IntervalsType.EndToEnd.toString());
	}

	@Override
	public void start() {
		startdate = new Date();
		PerformanceAgent agent = PerformanceAgentImpl.getInstance();

		// The dumpsys output is parsed after a two-second wait inside getAllocationMemory, and the
		// allocated figure is stored in allocMemStart.
		if (agent.isMemoryTrace()) {
			Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
			Debug.getMemoryInfo(memInfo);
			try {
				String cmd = "/system/bin/dumpsys meminfo " + android.os.Process.myPid();
				Runtime runt = Runtime.getRuntime();
				Process proc = runt.exec(cmd);
				getAllocationMemory(proc, end);
			} catch (IOException e) {
				Log.v("PerformanceAgent", e.getMessage());
			}
		}

		if (agent.isMethodTrace()) {
			Debug.startMethodTracing();
		}
		values.put(KpiConstants.MEMORY_MAX.toString(), 0L);
		values.put(KpiConstants.MEMORY_ALLOCATED.toString(), 0L);

		// Base timing starts last, so the dumpsys wait is not counted in elapsed or CPU time; the
		// memory placeholders are put first and so come before the timing columns.
		super.start();
	}

	@Override
	public void stop() throws Exception {
		// Timing stops before the slow dumpsys and logcat reads, which wait about three seconds
		// together, and this call throws first if the interval was never started.
		super.stop();
		end = true;
		PerformanceAgent agent = PerformanceAgentImpl.getInstance();

		if (agent.isMemoryTrace()) {
			Debug.MemoryInfo memInfo = new Debug.MemoryInfo();

			Debug.getMemoryInfo(memInfo);
			String cmd = "/system/bin/dumpsys meminfo " + android.os.Process.myPid();
			Runtime runt = Runtime.getRuntime();
			Process proc = runt.exec(cmd);
			getAllocationMemory(proc, end);

			Date stopdate = new Date();

			cmd = "/system/bin/logcat -b main -v time dalvikvm:D *:S";
			proc = runt.exec(cmd);

			long freed = getFreedMemory(stopdate, proc, sumFreed);
			sumFreed = freed;

			// Freed bytes are divided by 1024 and added to the allocated difference: 3000 at
			// start, 3500 at stop and 2048000 bytes freed give 500 + 2000 = 2500.
			long allocated = allocMem - allocMemStart + freed / 1024;

			values.put(KpiConstants.MEMORY_MAX.toString(), new Long(sizeMem));
			values.put(KpiConstants.MEMORY_ALLOCATED.toString(), new Long(allocated));

			PerformanceAgentImpl.getInstance().disableMemoryTrace();
		} else {
			values.put(KpiConstants.MEMORY_MAX.toString(), new Long(0));
			values.put(KpiConstants.MEMORY_ALLOCATED.toString(), new Long(0));
		}

		if (agent.isMethodTrace()) {
			Debug.stopMethodTracing();
			PerformanceAgentImpl.getInstance().disableMethodTrace();
		}
	}

	private long getFreedMemory(Date stopdate, Process proc, long sumFreed) throws InterruptedException, ParseException {
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String str = "";
			Thread.sleep(1000);
			// Only output already buffered after the one-second wait is read; the loop stops once
			// the stream has nothing ready, and the logcat process is then destroyed.
			while (str != null && br.ready()) {
				str = br.readLine();
				if (str != null && str.contains("): GC_")) {
					// Keeps the timestamp before the first '.', which drops the milliseconds.
					String datestr = str.split("\\.")[0];
					Date date = dateFormatter.parse(datestr);
					// logcat timestamps carry no year
					date.setYear(startdate.getYear());
					// A GC line counts only if it falls strictly between the start and stop dates
					// and names this process's pid.
					if (date.after(startdate) && date.before(stopdate) && str.matches(".*dalvikvm\\(\\s*"
							+ android.os.Process.myPid() + "\\).*")) {
						int freed = 0;
						if (Build.VERSION.SDK_INT <= 8) {
							// older logs report the freed amount in bytes
							freed = Integer.parseInt(str.split("\\): GC_.*objects \\/ ")[1].split(" ")[0]);
							sumFreed += freed;
						} else {
							// Newer lines give kilobytes after "freed ", possibly with a leading
							// "<"; for example, "freed <1K," yields 1 and adds 1024 bytes.
							freed = (Integer.parseInt(str.split("\\): GC_.*freed ")[1].split("K,")[0].replace("<", "")));
							sumFreed += freed * 1024;
						}
					}
				}
			}

			br.close();
			proc.destroy();
		} catch (IOException e) {
			Log.v("PerformanceAgent", e.getMessage());
		}
		return sumFreed;
	}

	private void getAllocationMemory(Process proc, boolean end) {
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String str = "";
			String mem = "";
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				Log.v("PerformanceAgent", e.getMessage());
			}
			while (str != null && br.ready()) {
				str = br.readLine();
				if (str.matches("\\s*allocated:.*")) {
					mem = str.split("allocated:")[1].trim();
					// Takes the second number on the line: for "allocated: 1234 5678 9012" the
					// leading 1234 is split off and 5678 is kept.
					int allocated = Integer.parseInt(((mem.split("^\\d*")[1].trim()).split("\\s")[0]).trim());
					if (!end) {
						allocMemStart = allocated;
					} else {
						allocMem = allocated;
					}
				}
				// The size figure is read only at stop and becomes the MEMORY_MAX counter.
				if (end && str.matches("\\s*size:.*")) {
					String size = str.split("size:")[1].trim();
					sizeMem = Integer.parseInt(((size.split("^\\d*")[1].trim()).split("\\s")[0]).trim());
				}
			}
			br.close();
			proc.destroy();
		} catch (IOException e) {
			Log.v("PerformanceAgent", e.getMessage());
		}
	}
}
