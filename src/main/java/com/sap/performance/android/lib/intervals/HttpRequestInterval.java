/*
 * Extends the timed interval with network traffic measured through Android TrafficStats. start
 * snapshots byte and packet counters, and stop reads them again and stores the differences as
 * extra counters. Sent and received byte counts come from the counters for this app's uid, while
 * packet counts come from device-wide totals. The snapshots live in fields between the two calls,
 * so start must run before stop on the same instance.
 */
package com.sap.performance.android.lib.intervals;

import android.net.TrafficStats;

/**
 * This class is using the Android TrafficStats
 * (http://developer.android.com/reference/android/net/TrafficStats.html)
 *
 */
public class HttpRequestInterval extends BaseInterval {

	/**
	 * Snapshots taken in start and differences computed in stop; each byte total is the sum of
	 * received and transmitted bytes.
	 */
	long totalBytesStart = 0;
	long totalBytesDiff = 0;
	long totalMobileBytesStart = 0;
	long totalMobileBytesDiff = 0;
	long totalUidBytesStart = 0;
	long totalUidBytesDiff = 0;
	long packetsStart = 0;
	private long uidRxBytesStart;
	private long uidTxBytesStart;
	private long totalRxPacketsStart;
	private long totalTxPacketsStart;

	public HttpRequestInterval(String name) {
		super(name, IntervalsType.HttpRequest.toString());

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sap.performance.android.lib.intervals.BaseInterval#start()
	 */
	@Override
	public void start() {

		// get rx and tx bytes related to the application at the beginning
		this.totalBytesStart = TrafficStats.getTotalTxBytes() + TrafficStats.getTotalRxBytes();
		this.totalRxPacketsStart = TrafficStats.getTotalRxPackets();
		this.totalTxPacketsStart = TrafficStats.getTotalTxPackets();
		this.packetsStart = totalRxPacketsStart + totalTxPacketsStart;
		this.totalMobileBytesStart = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();

		// myUid selects this application's own traffic, unlike the device totals read above.
		int uid = android.os.Process.myUid();
		this.uidRxBytesStart = TrafficStats.getUidRxBytes(uid);
		this.uidTxBytesStart = TrafficStats.getUidTxBytes(uid);
		this.totalUidBytesStart = this.uidRxBytesStart + this.uidTxBytesStart;

		// Base timing starts after the traffic snapshots, so those reads are not counted in
		// elapsed or CPU time.
		super.start();

		// These zero placeholders are put after super.start, so their columns come after the base
		// timing columns; TRAFFIC_TOTAL has no placeholder and appears only once stop has run.
		values.put(KpiConstants.TRAFFIC_SENT.toString(), 0L);
		values.put(KpiConstants.TRAFFIC_RECEIVED.toString(), 0L);
		values.put(KpiConstants.PACKETS_SENT.toString(), 0L);
		values.put(KpiConstants.PACKETS_RECEIVED.toString(), 0L);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sap.performance.android.lib.intervals.BaseInterval#stop()
	 */
	@Override
	public void stop() throws Exception {
		// calculate the traffic stats.

		// get rx and tx bytes at the end to see after the response if
		// something is counted
		super.stop();

		// super.stop has already thrown if the interval was never started, so these reads happen
		// only for a running interval, and they are excluded from the elapsed time.
		long totalBytesStop = TrafficStats.getTotalTxBytes() + TrafficStats.getTotalRxBytes();
		long totalMobileBytesStop = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
		long totalRxPacketsStop = TrafficStats.getTotalRxPackets();
		long totalTxPacketsStop = TrafficStats.getTotalTxPackets();

		int uid = android.os.Process.myUid();
		long uidRxBytesStop = TrafficStats.getUidRxBytes(uid);
		long uidTxBytesStop = TrafficStats.getUidTxBytes(uid);
		long uidTotalBytesStop = uidRxBytesStop + uidTxBytesStop;

		this.totalBytesDiff = totalBytesStop - this.totalBytesStart;
		this.totalMobileBytesDiff = totalMobileBytesStop - this.totalMobileBytesStart;

		this.totalUidBytesDiff = uidTotalBytesStop - this.totalUidBytesStart;

		// For example, uid received bytes going from 1000 to 1500 and sent bytes from 200 to 260
		// give received 500, sent 60 and a total of 560.
		long uidRxBytesDiff = uidRxBytesStop - this.uidRxBytesStart;
		long uidTxBytesDiff = uidTxBytesStop - this.uidTxBytesStart;

		// These differences use device-wide packet totals, so they include packets from other
		// apps.
		long rxPacketDiff = totalRxPacketsStop - this.totalRxPacketsStart;
		long txPacketDiff = totalTxPacketsStop - this.totalTxPacketsStart;

		values.put(KpiConstants.TRAFFIC_TOTAL.toString(), this.totalUidBytesDiff);
		values.put(KpiConstants.TRAFFIC_SENT.toString(), uidTxBytesDiff);
		values.put(KpiConstants.TRAFFIC_RECEIVED.toString(), uidRxBytesDiff);

		values.put(KpiConstants.PACKETS_SENT.toString(), txPacketDiff);
		values.put(KpiConstants.PACKETS_RECEIVED.toString(), rxPacketDiff);
	}

}
