/*
 * Converts calendar dates to and from a running day count, with toLocalDate undoing fromFields,
 * and gives month lengths under the Gregorian leap year rule.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Assert;

abstract class DateNumber {

  public static int daysInMonth(final int year, final int month){
    Assert.isTrue(month >= 1 && month <= 12, "/data/home/builduser/xMDP/workspace/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/data/CalendarTypes.xs:3356:9");
    switch(month){
      case 2:
        // A year is a leap year when divisible by 4, unless it is divisible by 100 but not by 400,
        // so 2000 gets 29 days and 1900 gets 28.
        if(year % 4 == 0 && !(year % 100 == 0 && !(year % 400 == 0))) {
          return 29;
        }
        return 28;
      case 4:
      case 6:
      case 9:
      case 11:
        return 30;
      case 1:
      case 3:
      case 5:
      case 7:
      case 8:
      case 10:
      case 12:
        return 31;
      default:
        return 0;
    }
  }

  public static long fromFields(final int year, final int month, final int day){
    // Months are shifted so March is 0 and February is 11, and January and February count in the
    // previous year, which puts the leap day at the end of a counted year; for example, 2000-03-01
    // gives 730485.
    final int adjMonth = (month + 9) % 12;
    final int adjYear = year - adjMonth / 10;
    return adjYear * 365L + adjYear / 4 + adjYear / 400 - adjYear / 100 + (adjMonth * 0x132 + 5) / 10 + (day - 1);
  }

  public static LocalDate toLocalDate(final long value){
    // Estimates the shifted year, and the next lines step back one year when the estimate
    // overshoots; for example, 730805 gives year 2000 and day 320, then month 1 after the wrap, so
    // the result is 2001-01-15.
    final long i = (10000 * value + 14780) / 3652425;
    final long jj = value - (i * 365 + i / 4 - i / 100 + i / 400);
    final long j = jj < 0? i - 1: i;
    final long k = jj < 0? value - (j * 365 + j / 4 - j / 100 + j / 400): jj;
    final long h = (100 * k + 52) / 3060;
    final long rless10 = h + 2;
    final long r = rless10 % 12 + 1;
    return LocalDate.of((int)(j + rless10 / 12), (int)r, (int)(k - (h * 0x132 + 5) / 10 + 1));
  }
}
