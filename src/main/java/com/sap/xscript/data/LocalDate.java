package com.sap.xscript.data;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntMath;
import com.sap.xscript.core.PearsonHashing;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * LocalDate is a date consisting of year, month, and day fields based on the ISO-8601 standard.
 * 
 * <p>The year field has a range of -999999999 to +999999999.</P>
 * 
 * <p>Computations are performed as if the date values were civil-calendar
 * values; they don't reckon with time zones.</P>
 * 
 * <p>Local date values are comparable.</P>
 * 
 * <p>A date can be obtained by parsing a string representation in the ISO-8601 date format,
 * for example LocalDate.parse("2005-04-15").</P>
 *
 */
public class LocalDate extends DataValue
{
  private LocalDate()
  {
    /* nothing to do */
  }

  public static LocalDate castOptional(final DataValue that)
  {
    return Any_asNullable_data_LocalDate.cast(that);
  }

  public static LocalDate castRequired(final DataValue that)
  {
    return Any_as_data_LocalDate.cast(that);
  }

  /**
   * Compares two local date values.
   *
   * @param left is a local date value.
   * @param right is a local date value.
   * @return 0 if the date values represent the same point in time, otherwise it returns a value less than or greater than 0 depending on whether the left date represents a more or less recent point in time than the right date.
   */
  public static int compare(final LocalDate left, final LocalDate right)
  {
    return left.compareTo(right);
  }

  /**
   * Compares two local date values.
   *
   * @param right is a local date value.
   * @return 0 if the date values represent the same point in time, otherwise it returns a value less than or greater than 0 depending on whether this date represents a more or less recent point in time than the right date.
   */
  public int compareTo(final LocalDate right)
  {
    // The difference is a whole day count, so only its sign matters here; a null right throws
    // rather than ordering.
    final double cmp = this.minus(right);
    if (cmp < 0) {
      return -1;
    }
    return (cmp == 0) ? 0 : +1;
  }

  /**
   * Returns whether two local date values represent the same point in time.
   *
   * @param left is a local date value.
   * @param right is a local date value.
   * @return A Boolean value indicating whether both local date values represent the same point in time.
   */
  public static boolean equal(final LocalDate left, final LocalDate right)
  {
    if (left == null || right == null) {
      // Two nulls count as equal, while a null and a non-null never do.
      return (left == null) == (right == null);
    }
    return left.compareTo(right) == 0;
  }

  @Override
   public boolean equals(final Object that)
  {
    if (that instanceof LocalDate) {
      // Equality goes by calendar fields, matching compareTo, so hashCode must also depend only on
      // the fields.
      return this.compareTo((LocalDate)that) == 0;
    }
    return false;
  }

  @Override
  public DataType getDataType()
  {
    return BasicType.LOCAL_DATE;
  }

  /**
   * Returns the day field of this local date value.
   *
   * @return An Int value representing the day field of this local date value, 1 being the first day of the month.
   */
  public int getDay()
  {
    return my_day;
  }

  /**
   * Returns the day-of-week field of this local date value.
   *
   * @return An Int value representing the day-of-week field of this local date value, from 1 to 7.
   */
  public int getDayOfWeek()
  {
    final long day_number = DateNumber.fromFields(my_year, my_month, my_day);
    // The day number is shifted by 2 before the modulo so the result lands in 1..7 with the same
    // weekday cycle as the day numbering.
    return (int)((day_number + 2) % 7) + 1;
  }

  /**
   * Returns the day-of-year field of this local date value.
   *
   * @return An Int value representing the day-of-year field of this local date value, 1 being January 1st.
   */
  public int getDayOfYear()
  {
    final long day_number = DateNumber.fromFields(my_year, my_month, my_day);
    final long y_number = DateNumber.fromFields(my_year, 1, 1);
    // Counts days from January 1 of the same year, so January 1 gives 1 and December 31 of a leap
    // year gives 366.
    return (int)(day_number - y_number) + 1;
  }

  /**
   * Returns the month field of this local date value.
   *
   * @return An Int value representing the month field of this local date value, 1 being January.
   */
  public int getMonth()
  {
    return my_month;
  }

  /**
   * Returns the year field of this local date value.
   *
   * @return An Int value representing the year field of this local date value, 1 being AD 1.
   */
  public int getYear()
  {
    return my_year;
  }

  /**
   * Returns whether this local date value is later than or equal to the given local date value.
   *
   * <p>Routine can be called as member function call this.greaterEqual(right).</p>
   *
   * @param right is a local date value.
   * @return A Bool value indicating whether this local date value is later than or equal to the given local date value.
   */
  public boolean greaterEqual(final LocalDate right)
  {
    return this.compareTo(right) >= 0;
  }

  /**
   * Returns whether this local date value is later than the given local date value.
   *
   * <p>Routine can be called as member function call this.greaterThan(right).</p>
   *
   * @param right is a local date value.
   * @return A Bool value indicating whether this local date value is later than the given local date value.
   */
  public boolean greaterThan(final LocalDate right)
  {
    return this.compareTo(right) > 0;
  }

  @Override
   public int hashCode()
  {
    // Hashing the formatted text keeps equal dates, which format identically, on equal hash codes.
    return PearsonHashing.hashString(this.toString());
  }

  /**
   * Returns whether this local date value is earlier than or equal to the given local date value.
   *
   * <p>Routine can be called as member function call this.lessEqual(right).</p>
   *
   * @param right is a local date value.
   * @return A Bool value indicating whether this local date value is earlier than or equal to the given local date value.
   */
  public boolean lessEqual(final LocalDate right)
  {
    return this.compareTo(right) <= 0;
  }

  /**
   * Returns whether this local date value is earlier than the given local date value.
   *
   * <p>Routine can be called as member function call this.lessThan(right).</p>
   *
   * @param right is a local date value.
   * @return A Bool value indicating whether this local date value is earlier than the given local date value.
   */
  public boolean lessThan(final LocalDate right)
  {
    return this.compareTo(right) < 0;
  }

  /**
   * Returns the signed number of days between the two dates, for example 2005-04-15 minus
   * 2005-04-10 gives 5.
   */
  public double minus(final LocalDate that)
  {
    final long day_number_minuend = DateNumber.fromFields(my_year, my_month, my_day);
    final long day_number = DateNumber.fromFields(that.my_year, that.my_month, that.my_day);
    return day_number_minuend - day_number;
  }

  /**
   * Returns whether this local date value and the given local date value do not represent the same point of time.
   *
   * <p>Routine can be called as member function call this.notEqual(right).</P>
   *
   * @param right is a local date value.
   * @return A Bool value indicating whether this local date value and the given local date value do not represent the same point of time.
   */
  public boolean notEqual(final LocalDate right)
  {
    return this.compareTo(right) != 0;
  }
  
  public static LocalDate now()
  {
    final GregorianCalendar gc = LocalDateTime.gc();
    gc.setTimeInMillis(System.currentTimeMillis());
    // Calendar months count from 0, hence the +1 to get 1 for January.
    return LocalDate.of(gc.get(Calendar.YEAR), gc.get(Calendar.MONTH) + 1, gc.get(Calendar.DAY_OF_MONTH));
  }

  /**
   * Creates a local date value from numeric field values.
   *
   * @param year is an Int value representing the year field, 1 being AD 1.
   * @param month is an Int value representing the month field, 1 being January.
   * @param day is an Int value representing the day field, 1 being the first day of the month.
   * @return A new local date value for the given points in time.
   */
  public static LocalDate of(final int year, final int month, final int day)
  {
    // Each field is checked before the month and day are narrowed to bytes, so the casts below
    // never lose data.
    Assert.isTrue(year >= -999999999 && year <= 999999999,
        "/data/home/builder/workspace/src/main/xs/data/CalendarTypes.xs:223:9");
    Assert.isTrue(month >= 1 && month <= 12,
        "/data/home/builder/workspace/src/main/xs/data/CalendarTypes.xs:224:9");
    // The day limit depends on both year and month, so 29 is accepted for February only in leap
    // years.
    Assert.isTrue(day >= 1 && day <= DateNumber.daysInMonth(year, month),
        "/data/home/builder/workspace/src/main/xs/data/CalendarTypes.xs:225:9");
    return LocalDate.newInstance(year, (byte)month, (byte)day);
  }

  /**
   * Creates a local date value from a string representation.
   *
   * @param description is a string representation in the ISO-8601 date format, for example, 2011-09-02.
   * @return A new local date value for the string representation, or null if the representation is invalid.
   */
  public static LocalDate parse(final String description)
  {
    try {
      final DateTimeParser parser = DateTimeParser.getInstance("LocalDate", description);
      // A leading minus makes a negative year; the year takes 4 to 9 digits, month and day exactly
      // 2.
      final int sign = parser.lookingAt('-') ? -1 : +1;
      final int year = sign * parser.nextNumber(4, 9, 0, 999999999);
      parser.assertNext('-');
      final int month = parser.nextNumber(2, 2, 1, 12);
      parser.assertNext('-');
      // The day's upper bound comes from the already parsed year and month, so 2005-02-30 is
      // rejected here.
      final int day = parser.nextNumber(2, 2, 1, DateNumber.daysInMonth(year, month));
      parser.assertDone();
      return LocalDate.of(year, month, day);
    }
    catch (RuntimeException e) {
      Ignore.valueOf_error(e);
      return null;
    }
  }

  /**
   * Returns this local date value plus the given number of days as a new local date value.
   * 
   * <p>Routine can be called as member function call this.plusDays(ofsDays).</p>
   *
   * @param ofsDays the number of days.
   * @return A new local date value for start date plus the given number of days.
   */
  public LocalDate plusDays(final int ofsDays)
  {
    // Zero returns this same instance; any other offset goes through a day number so month and
    // year boundaries roll over.
    return 0 == ofsDays ? this : DateNumber.toLocalDate(DateNumber.fromFields(my_year, my_month, my_day) + ofsDays);
  }

  /**
   * Returns this local date value plus the given number of months as a new local date value.
   * 
   * <p>Routine can be called as member function call this.plusMonths(ofsMonths).</p>
   *
   * @param ofsMonths the number of months.
   * @return A new local date value for start date plus the given number of months.
   */
  public LocalDate plusMonths(final int ofsMonths)
  {
    if (0 == ofsMonths) {
      return this;
    }
    int year;
    int month;
    if (ofsMonths < 0) {
      // The magnitude is split into whole years and leftover months, for example -14 months from
      // March 2005 is one year and two months back, giving January 2004.
      year = my_year - (-ofsMonths / 12);
      month = my_month - -ofsMonths % 12;
      // A leftover month below 1 borrows one year, for example January minus 2 months becomes
      // November of the year before.
      if (month < 1) {
        year--;
        month += 12;
      }
    }
    else {
      year = my_year + (ofsMonths / 12);
      month = my_month + ofsMonths % 12;
      // A month past 12 carries one year, for example November plus 3 months becomes February of
      // the next year.
      if (month > 12) {
        year++;
        month -= 12;
      }
    }
    // The day is clamped to the target month's length, so January 31 plus one month gives the last
    // day of February.
    return LocalDate.of(year, month, IntMath.min(my_day, DateNumber.daysInMonth(year, month)));
  }

  /**
   * Returns this local date value plus the given number of weeks as a new local date value.
   * 
   * <p>Routine can be called as member function call this.plusWeeks(ofsWeeks).</p>
   *
   * @param ofsWeeks the number of weeks.
   * @return A new local date value for start date plus the given number of weeks.
   */
  public LocalDate plusWeeks(final int ofsWeeks)
  {
    // The week count is multiplied in int arithmetic before being passed on as days.
    return plusDays(7 * ofsWeeks);
  }

  /**
   * Returns this local date value plus the given number of years as a new local date value.
   * 
   * <p>Routine can be called as member function call this.plusYears(ofsYears).</p>
   *
   * @param ofsYears the number of years.
   * @return A new local date value for start date plus the given number of years.
   */
  public LocalDate plusYears(final int ofsYears)
  {
    if (0 == ofsYears) {
      return this;
    }
    final int year = my_year + ofsYears;
    // The day is clamped, so February 29 plus one year gives February 28.
    return LocalDate.of(year, my_month, IntMath.min(my_day, DateNumber.daysInMonth(year, my_month)));
  }

  public static boolean static_greaterEqual(final LocalDate left, final LocalDate right)
  {
    return left.compareTo(right) >= 0;
  }

  public static boolean static_greaterThan(final LocalDate left, final LocalDate right)
  {
    return left.compareTo(right) > 0;
  }

  public static boolean static_lessEqual(final LocalDate left, final LocalDate right)
  {
    return left.compareTo(right) <= 0;
  }

  public static boolean static_lessThan(final LocalDate left, final LocalDate right)
  {
    return left.compareTo(right) < 0;
  }

  public static boolean static_notEqual(final LocalDate left, final LocalDate right)
  {
    if (left == null || right == null) {
      // Returns true when exactly one side is null and false when both are null.
      return !((left == null) == (right == null));
    }
    return left.compareTo(right) != 0;
  }

  @Override
   public String toString()
  {
    // Ten characters fit a YYYY-MM-DD date; wider years simply grow the buffer.
    final CharBuffer format_buffer = new CharBuffer(10); /* YYYY-MM-DD */
    DateTimeFormat.dateAppend(format_buffer, my_year, my_month, my_day);
    return format_buffer.toString();
  }

  /**
   * Fields stay zero only until newInstance fills them; instances made through of are always in
   * range.
   */
  private int my_year = 0;
  private byte my_month = 0;
  private byte my_day = 0;

  private static LocalDate newInstance(final int year, final byte month, final byte day)
  {
    final LocalDate that = new LocalDate();
    that.my_year = year;
    that.my_month = month;
    that.my_day = day;
    return that;
  }
}
