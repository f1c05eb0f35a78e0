/*
 * Appends ISO-style date, time and zone text to a CharBuffer as zero-padded digits. nanoLength and
 * zoneLength give the character counts that nanoAppend and zoneAppend produce, so each length
 * method must change together with its append method.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.IntMath;

abstract class DateTimeFormat {

  /**
   * Expects 0 to 99; for example, 7 appends "07".
   */
  public static void append2(final CharBuffer res, final int value){
    res.add(digit(value / 10));
    res.add(digit(value % 10));
  }

  /**
   * For example, 45 appends "045": append2(4) gives "04", then the digit 5 follows.
   */
  public static void append3(final CharBuffer res, final int value){
    append2(res, value / 10);
    res.add(digit(value % 10));
  }

  public static void append4(final CharBuffer res, final int value){
    // Values past 9999 are written in full; smaller values are padded to four digits, so 812
    // becomes "0812".
    if(value > 9999) {
      res.append(IntFunction.toString(value));
    } else {
      final int d1 = value / 1000;
      final int d1m = value % 1000;
      final int d2 = d1m / 100;
      final int d2m = d1m % 100;
      final int d3 = d2m / 10;
      final int d4 = d2m % 10;
      res.add(digit(d1));
      res.add(digit(d2));
      res.add(digit(d3));
      res.add(digit(d4));
    }
  }

  public static void dateAppend(final CharBuffer res, final int year, final int month, final int day){
    // A negative year gets a leading minus before its padded absolute value, so -44 becomes
    // "-0044".
    if(year < 0) {
      res.add('-');
      append4(res, -year);
    } else {
      append4(res, year);
    }
    res.add('-');
    append2(res, month);
    res.add('-');
    append2(res, day);
  }

  public static void nanoAppend(final CharBuffer res, final int value){
    // Trailing groups of three zeros are dropped, so 120000000 becomes ".120" and 123456000
    // becomes ".123456"; zero writes nothing.
    if(value != 0) {
      res.add('.');
      final int m3 = value / 1000000;
      final int m2n = value % 1000000;
      final int m2 = m2n / 1000;
      final int m1 = m2n % 1000;
      if(m1 != 0) {
        append3(res, m3);
        append3(res, m2);
        append3(res, m1);
      } else if(m2 != 0) {
        append3(res, m3);
        append3(res, m2);
      } else {
        append3(res, m3);
      }
    }
  }

  public static int nanoLength(final int value){
    // Counts the dot plus the digit groups that nanoAppend writes: 0, 4, 7 or 10 characters.
    if(value == 0) {
      return 0;
    } else if(value % 1000000 == 0) {
      return 4;
    } else if(value % 1000 == 0) {
      return 7;
    } else {
      return 1 + 3 + 3 + 3;
    }
  }

  public static void timeAppend(final CharBuffer res, final int hour, final int minute, final int second, final int nano){
    append2(res, hour);
    res.add(':');
    append2(res, minute);
    res.add(':');
    append2(res, second);
    nanoAppend(res, nano);
  }

  public static void zoneAppend(final CharBuffer res, final int offsetMinutes){
    // A zero offset is written as Z; any other offset gets a sign plus hours and minutes, so -330
    // becomes "-05:30".
    if(offsetMinutes != 0) {
      final int posMinutes = IntMath.abs(offsetMinutes);
      if(offsetMinutes < 0) {
        res.add('-');
      } else {
        res.add('+');
      }
      append2(res, posMinutes / 60);
      res.add(':');
      append2(res, posMinutes % 60);
    } else {
      res.add('Z');
    }
  }

  public static char digit(final int digit){
    // 0x30 is the character code of '0', so digits 0 to 9 map to '0' to '9'.
    return (char)((0x30 + digit) & 0xffff);
  }

  public static int zoneLength(final int offsetMinutes){
    // 1 for Z; otherwise 6, for a sign, two hour digits, a colon and two minute digits.
    return offsetMinutes == 0? 1: 1 + 2 + 1 + 2;
  }
}
