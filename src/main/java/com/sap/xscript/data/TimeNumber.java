/*
 * Converts time-of-day fields into nanosecond, millisecond or second counts, and turns a
 * nanosecond count back into a LocalTime. The fields methods fold the timezone offset into the
 * minute term before scaling.
 */
package com.sap.xscript.data;

abstract class TimeNumber {

  public static final long NANOS_PER_DAY = 24L * 60 * 60 * 1_000_000_000;
  public static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1_000;
  public static final long MICROS_PER_DAY = 24L * 60 * 60 * 1_000_000;
  public static final double DOUBLE_NANOS_PER_DAY = 24.0 * 60 * 60 * 1_000_000_000;
  public static final long SECONDS_PER_DAY = 24L * 60 * 60;
  public static final double DOUBLE_SECONDS_PER_DAY = 24.0 * 60 * 60;

  public static final long MINUTES_PER_DAY = 24L * 60;

  public static final long NANOS_PER_HOUR = 60 * 60 * 1_000_000_000L;
  public static final long NANOS_PER_MINUTE = 60 * 1_000_000_000L;
  public static final long NANOS_PER_SECOND = 1_000_000_000L;

  public static final int HOURS_PER_DAY = 24;

  /**
   * Returns nanoseconds by scaling getSeconds by NANOS_PER_SECOND and adding nanos. For example,
   * 1:30:00 with timezoneMinutes 60 gives 9000 seconds, which is 9_000_000_000_000 nanos.
   */
  public static long fromFields(int hour, int minute, int second, long nanos, int timezoneMinutes) {
    long seconds = getSeconds(hour, minute, second, timezoneMinutes);
    return seconds * NANOS_PER_SECOND + nanos;
  }

  public static int getMillis(int hour, int minute, int second, int nanos, int timezoneMinutes) {
    int millis;
    millis = nanos / 1_000_000;
    millis += second * 1_000;
    millis += (minute + timezoneMinutes) * 60 * 1_000;
    millis += hour * 60 * 60 * 1_000;
    return millis;
  }

  public static int getSeconds(int hour, int minute, int second, int timezoneMinutes) {
    int seconds;
    seconds = second;
    seconds += (minute + timezoneMinutes) * 60;
    seconds += hour * 60 * 60;
    return seconds;
  }

  /**
   * Peels the fields off from the smallest unit up with modulo and division. For example,
   * 3_723_000_000_005 nanos yields 5 nanos, 3 seconds, 2 minutes and 1 hour. Hour is whatever
   * remains and is not reduced modulo 24.
   */
  public static LocalTime toLocalTime(long nanos) {
    long remain = nanos;
    int nanoSecond = (int) (remain % NANOS_PER_SECOND);
    remain /= NANOS_PER_SECOND;
    int second = (int) (remain % 60);
    remain /= 60;
    int minute = (int) (remain % 60);
    remain /= 60;
    int hour = (int) remain;
    return LocalTime.of(hour, minute, second, nanoSecond);
  }

}
