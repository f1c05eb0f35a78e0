/*
 * Builds version-1, time-based 128-bit identifiers and returns them as raw bytes, as hex text, or
 * as the first 32 characters of a dashed string. Each public method makes a fresh GUID. Its
 * constructor gets a timestamp from the synchronized gettimestamp and packs it into two longs
 * together with the version, a random value and the cluster id. The last-used millisecond and the
 * per-millisecond counters are static state shared by every instance. The outer class's static
 * block sets the cluster id before any GUID can be built through it.
 */
package com.sap.smd.e2e.trace.passport;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Time based GUID generator.
 * @see com.sap.smd.e2e.trace.passport.IGuidGenerator
 * 
 */
public class ClassicGuidGenerator implements IGuidGenerator {
	
	static  {
		// The millisecond clock, cut to its low 32 bits, becomes the low part of every later GUID,
		// because this call also marks the cluster id as set.
		GUID.setClusterId((int)System.currentTimeMillis());
	}
	
	public ClassicGuidGenerator() {

	}

	/**
	 * @see com.sap.smd.e2e.trace.passport.IGuidGenerator#generate16byteGuidBytes()
	 * This will generate 16 byte GUID for each call.
	 * GUID has 16 bytes value, and should be hex formated before it can be
	 * used in passport building.
	 * 
	 */
	@Override
	public byte[] generate16byteGuidBytes() {
		// The 16 bytes are big-endian: bytes 0 to 7 come from rephigh (time fields and version)
		// and bytes 8 to 15 come from replow (top bit, random value, cluster id).
		GUID guid = new GUID();
		return guid.toBytes();
	}
	
	
	/**
	 * @see com.sap.smd.e2e.trace.passport.IGuidGenerator#generate32byteGuidBytes()
	 * This will generate 32 byte GUID for each call.
	 * The first 32 characters of the dash formatted GUID are used as byte value.
	 */
	@Override
	public byte[] generate32byteGuidBytes() {
		byte[] bytes = new byte[32];
		GUID guid = new GUID();
		// The dashed form is 36 ASCII characters grouped 8-4-4-4-12, so the first 32 characters
		// hold all four dashes but only the first 8 of the last 12 hex digits.
		System.arraycopy(guid.toString().getBytes(), 0, bytes, 0, 32);
		return bytes;
	}
	
	/**
	 * @see com.sap.smd.e2e.trace.passport.IGuidGenerator#generate32byteGuidHex()
	 */
	@Override
	public String generate32byteGuidHex() {
		GUID guid = new GUID();
		// Gives, without dashes, the same 32 lowercase hex digits that toBytes produces as bytes.
		return guid.toHexString();
	}
	
	/**
	 * @see com.sap.smd.e2e.trace.passport.IGuidGenerator#generate16byteGuidHex()
	 * 
	 */
	@Override
	public String generate16byteGuidHex(){
		return null;
	}
	
	/**
	 * An internal time based GUID.
	 */
	private static class GUID  {
		private static long nodeaddress=System.currentTimeMillis(); // just in case someone sets cluster id late
		private static Random rand = new SecureRandom();
		public static final int VERSION_TIME = 1;
		/**
		 * Low and high 64 bits of the identifier, filled once by the constructor and only read by
		 * the three formatting methods.
		 */
		private long replow;
		private long rephigh;
		/**
		 * Starts at class-load time, so a first call in that same millisecond takes the
		 * same-millisecond branch and counts on from lcount's default of zero.
		 */
		private static long ltime = System.currentTimeMillis();
		private static short lcount;
		/**
		 * Counts the calls after the first one in the current millisecond; when it reaches 9999,
		 * gettimestamp waits for the next millisecond.
		 */
		private static short waitCount;
		private static boolean clusterIdSet = false;
		private static int clusterId = -1;

		public GUID() {
			genguidbytime();
		}

		/**
		 * Generates the GUID using the current time stamp.
		 */
		private final void genguidbytime() {
			// Timestamp bits 0-31 go to the top of rephigh, bits 32-47 to bits 16-31, the version
			// 1 to bits 12-15, and bits 48-59 to bits 0-11.
			long timestamp = gettimestamp();

			// time_low in the upper 32 bits, then time_mid, version and time_hi
			rephigh = ((timestamp & 0x0FFF000000000000L) >> 48)
					| ((timestamp & 0xFFFFFFFFL) << 32)
					| ((long)VERSION_TIME << 12)
					| ((timestamp & 0x0000FFFF00000000L) >> 16);
			
			// The low long always has its top bit set, a random value below 0x4FFF in bits 48 to
			// 62, and the cluster id as an unsigned 32-bit number in its low bits, which leaves
			// bits 32 to 47 zero.
			if(clusterIdSet) {
				replow  = 0x8000000000000000L | (((long)rand.nextInt(0x4FFF)) << 48) | (clusterId & 0xFFFFFFFFL);
			}
			else {
				// Without a cluster id, the whole long nodeaddress is ORed in as it stands.
				replow  = 0x8000000000000000L | (((long)rand.nextInt(0x4FFF)) << 48) | nodeaddress;
			}
		}

		/**
		 * Synchronized on the class because it reads and updates the shared ltime, lcount and
		 * waitCount. It returns the milliseconds since the UUID epoch times 10,000, plus a counter
		 * from 0 to 9999, masked to 60 bits.
		 */
		private synchronized static final long gettimestamp() {
			// java does not give us nanoseconds, so we use the following approach:
			long time_now;
			while (true) {
				time_now = System.currentTimeMillis();
				if(time_now!=ltime) {
					ltime=time_now;
					// A new millisecond starts the counter at a random value from 0 to 9999,
					// because Math.random() stays below 1.
					lcount = (short) (Math.random() * 10000);
					waitCount=0;
				} else {
					// After 9999 further calls in one millisecond, the loop sleeps 1 ms and
					// retries with a fresh clock reading; an interrupt is swallowed and the loop
					// just tries again.
					if (waitCount >= 9999) {
						// we cant make more than 10.000 creates per millisecond; wait a ms
						try{Thread.sleep(1);}catch(InterruptedException ie) {}
						continue;
					}
					waitCount++;
					lcount++;
					// Wrapping keeps the counter under 10,000, so it never spills into the next
					// millisecond's slot; for example, from 9998 the next two calls give 9999 and
					// then 0.
					if(lcount>9999) {
						lcount=0;
					}
				}
				break;
			}
			
			// shift to the UUID epoch and convert to 100-nanosecond units (that accuracy is not possible here)
			time_now += 12219292800000L;
			time_now *=10000;
			// add count to keep GUIDs within the same millisecond apart
			time_now+=lcount;
			// The mask keeps the 60 bits that the layout in genguidbytime has room for.
			return time_now & 0x0FFFFFFFFFFFFFFFL;
		}

		/**
		 * Writes the nibbles of replow and then of rephigh from the last character backwards, so
		 * out[0] ends up as the top nibble of rephigh.
		 */
		public String toHexString() {
		  char[] out = new char[32];
          long high, low;
          high = rephigh;
          low  = replow;	
          int shortLow = (int)low;
          out[31]=hexDigits[shortLow & 0xF];
          out[30]=hexDigits[(shortLow >>> 4) & 0xF];
          out[29]=hexDigits[(shortLow >>> 8) & 0xF];
          out[28]=hexDigits[(shortLow >>> 12) & 0xF];
          out[27]=hexDigits[(shortLow >>> 16) & 0xF];
          out[26]=hexDigits[(shortLow >>> 20) & 0xF];
          out[25]=hexDigits[(shortLow >>> 24) & 0xF];
          out[24]=hexDigits[(shortLow >>> 28) & 0xF];
          shortLow = (int)(low >>> 32 );
          out[23]=hexDigits[shortLow & 0xF];
          out[22]=hexDigits[(shortLow >>> 4) & 0xF];
          out[21]=hexDigits[(shortLow >>> 8) & 0xF];
          out[20]=hexDigits[(shortLow >>> 12) & 0xF];
          out[19]=hexDigits[(shortLow >>> 16) & 0xF];
          out[18]=hexDigits[(shortLow >>> 20) & 0xF];
          out[17]=hexDigits[(shortLow >>> 24) & 0xF];
          out[16]=hexDigits[(shortLow >>> 28) & 0xF];
          shortLow = (int)(high);
          out[15]=hexDigits[shortLow & 0xF];
          out[14]=hexDigits[(shortLow >>> 4) & 0xF];
          out[13]=hexDigits[(shortLow >>> 8) & 0xF];
          out[12]=hexDigits[(shortLow >>> 12) & 0xF];
          out[11]=hexDigits[(shortLow >>> 16) & 0xF];
          out[10]=hexDigits[(shortLow >>> 20) & 0xF];
          out[9]=hexDigits[(shortLow >>> 24) & 0xF];
          out[8]=hexDigits[(shortLow >>> 28) & 0xF];
          shortLow = (int)(high >>> 32 );
          out[7]=hexDigits[shortLow & 0xF];
          out[6]=hexDigits[(shortLow >>> 4) & 0xF];
          out[5]=hexDigits[(shortLow >>> 8) & 0xF];
          out[4]=hexDigits[(shortLow >>> 12) & 0xF];
          out[3]=hexDigits[(shortLow >>> 16) & 0xF];
          out[2]=hexDigits[(shortLow >>> 20) & 0xF];
          out[1]=hexDigits[(shortLow >>> 24) & 0xF];
          out[0]=hexDigits[(shortLow >>> 28) & 0xF];
          return new String(out);
		}
		
	    /**
	     * Each long is split into two ints and written most significant byte first; each (byte)
	     * cast keeps only the low 8 bits of its shift.
	     */
	    public byte[] toBytes() {
		    byte[] bytes = new byte[16];
		    long low  = replow;
		    long high = rephigh;
		    
		    int shortLow = (int)low;
            bytes[15]= (byte) shortLow;
            bytes[14]= (byte) (shortLow >>> 8);
            bytes[13]= (byte) (shortLow >>> 16);
            bytes[12]= (byte) (shortLow >>> 24);
            shortLow = (int)(low >>> 32 );
            bytes[11]= (byte) shortLow;
            bytes[10]= (byte) (shortLow >>> 8);
            bytes[9]= (byte) (shortLow >>> 16);
            bytes[8]= (byte) (shortLow >>> 24);
            shortLow = (int)(high);
            bytes[7]= (byte) shortLow;
            bytes[6]= (byte) (shortLow >>> 8);
            bytes[5]= (byte) (shortLow >>> 16);
            bytes[4]= (byte) (shortLow >>> 24);
            shortLow = (int)(high >>> 32 );
            bytes[3]= (byte) shortLow;
            bytes[2]= (byte) (shortLow >>> 8);
            bytes[1]= (byte) (shortLow >>> 16);
            bytes[0]= (byte) (shortLow >>> 24);
            return bytes;
         }

		/**
		 * Uses the same nibble order as toHexString, with dashes at indices 8, 13, 18 and 23; the
		 * high long fills the first three groups and the low long fills the last two.
		 */
		@Override
		public String toString() {
			char[] out = new char[36];
	          long high, low;
	          high = rephigh;
	          low  = replow;	
	          int shortLow = (int)low;
	          out[35]=hexDigits[shortLow & 0xF];
	          out[34]=hexDigits[(shortLow >>> 4) & 0xF];
	          out[33]=hexDigits[(shortLow >>> 8) & 0xF];
	          out[32]=hexDigits[(shortLow >>> 12) & 0xF];
	          out[31]=hexDigits[(shortLow >>> 16) & 0xF];
	          out[30]=hexDigits[(shortLow >>> 20) & 0xF];
	          out[29]=hexDigits[(shortLow >>> 24) & 0xF];
	          out[28]=hexDigits[(shortLow >>> 28) & 0xF];
	          shortLow = (int)(low >>> 32 );
	          out[27]=hexDigits[shortLow & 0xF];
	          out[26]=hexDigits[(shortLow >>> 4) & 0xF];
	          out[25]=hexDigits[(shortLow >>> 8) & 0xF];
	          out[24]=hexDigits[(shortLow >>> 12) & 0xF];
	          out[23]='-';
	          out[22]=hexDigits[(shortLow >>> 16) & 0xF];
	          out[21]=hexDigits[(shortLow >>> 20) & 0xF];
	          out[20]=hexDigits[(shortLow >>> 24) & 0xF];
	          out[19]=hexDigits[(shortLow >>> 28) & 0xF];
	          out[18]='-';
	          shortLow = (int)(high);
	          out[17]=hexDigits[shortLow & 0xF];
	          out[16]=hexDigits[(shortLow >>> 4) & 0xF];
	          out[15]=hexDigits[(shortLow >>> 8) & 0xF];
	          out[14]=hexDigits[(shortLow >>> 12) & 0xF];
	          out[13]='-';
	          out[12]=hexDigits[(shortLow >>> 16) & 0xF];
	          out[11]=hexDigits[(shortLow >>> 20) & 0xF];
	          out[10]=hexDigits[(shortLow >>> 24) & 0xF];
	          out[9]=hexDigits[(shortLow >>> 28) & 0xF];
	          out[8]='-';
	          shortLow = (int)(high >>> 32 );
	          out[7]=hexDigits[shortLow & 0xF];
	          out[6]=hexDigits[(shortLow >>> 4) & 0xF];
	          out[5]=hexDigits[(shortLow >>> 8) & 0xF];
	          out[4]=hexDigits[(shortLow >>> 12) & 0xF];
	          out[3]=hexDigits[(shortLow >>> 16) & 0xF];
	          out[2]=hexDigits[(shortLow >>> 20) & 0xF];
	          out[1]=hexDigits[(shortLow >>> 24) & 0xF];
	          out[0]=hexDigits[(shortLow >>> 28) & 0xF];
	          return new String(out);
		}

		/**
		 * Holds only lowercase digits, so every hex output of this class is lowercase.
		 */
		private static final char[] hexDigits = {
			'0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

		/**
		 * Applies to every GUID built afterwards, because the cluster id and its flag are static.
		 */
		static void setClusterId(int clusterId) {
			GUID.clusterId = clusterId;
			clusterIdSet = true;			
		}
	}
}
