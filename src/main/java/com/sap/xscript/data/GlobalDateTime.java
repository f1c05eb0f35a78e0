/*
 * Holds a date, time of day to the nanosecond and a zone offset in minutes as separate fields, and
 * works out the instant these describe. Instances come only from newWithFields: of validates the
 * fields, parse reads the text form, ofMillis reads epoch milliseconds, and each plus or zone
 * method rebuilds from fields. Comparison, equality and hashing first normalize both sides to
 * offset zero, so one instant written with different offsets counts as equal. ofMillis and
 * toMillis convert through one GMT calendar per thread, which they reconfigure on every call.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntMath;
import com.sap.xscript.core.PearsonHashing;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class GlobalDateTime
        extends DataValue
{
    /**
     * One calendar per thread, created on first use by gc(); ofMillis and toMillis overwrite its
     * fields on every call, so a caller must read what it needs before the next conversion on the
     * same thread.
     */
    private static final ThreadLocal<GregorianCalendar> _gc = new ThreadLocal<GregorianCalendar>();

    static GregorianCalendar gc()
    {
        GregorianCalendar gc = _gc.get();
        if (gc == null) {
            gc = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
            _gc.set(gc);
        }
        return gc;
    }

    /**
     * Reads the fields in GMT and so always yields offset zero; Calendar months start at 0, hence
     * the +1, and milliseconds become nanoseconds by multiplying by 1,000,000, so millis 0 gives
     * 1970-01-01T00:00:00Z.
     */
    public static GlobalDateTime ofMillis(long millis)
    {
        GregorianCalendar gc = gc();
        gc.setTimeInMillis(millis);
        return GlobalDateTime.of(gc.get(Calendar.YEAR), gc.get(Calendar.MONTH) + 1, gc.get(Calendar.DAY_OF_MONTH),
                gc.get(Calendar.HOUR_OF_DAY), gc.get(Calendar.MINUTE), gc.get(Calendar.SECOND),
                gc.get(Calendar.MILLISECOND) * 1000000);
    }

    /**
     * Normalizes to offset zero first, because the calendar is in GMT and its fields must hold UTC
     * wall-clock values.
     */
    public static long toMillis(GlobalDateTime date)
    {
        if (date.getOffset() != 0)
            return toMillis(date.normalize());
        GregorianCalendar gc = gc();
        gc.set(Calendar.YEAR, date.getYear());
        gc.set(Calendar.MONTH, date.getMonth() - 1);
        gc.set(Calendar.DAY_OF_MONTH, date.getDay());
        gc.set(Calendar.HOUR_OF_DAY, date.getHour());
        gc.set(Calendar.MINUTE, date.getMinute());
        gc.set(Calendar.SECOND, date.getSecond());
        // Nanoseconds are truncated to whole milliseconds, so a nano of 1,999,999 sets 1 ms and
        // the rest is lost.
        gc.set(Calendar.MILLISECOND, date.getNano() / 1000000);
        return gc.getTimeInMillis();
    }

    /**
     * Fields are immutable after newWithFields; every plus and zone method returns a new instance (or this
     * when nothing changes).
     */
    private int my_nano = 0;
    private int my_year = 0;
    private byte my_month = 0;
    private byte my_day = 0;
    private byte my_hour = 0;
    private byte my_minute = 0;
    private byte my_second = 0;
    /**
     * Offset in minutes, positive ahead of UTC: parsing "+05:30" stores 330, and normalize
     * subtracts it to reach UTC.
     */
    private short my_offset = 0;

    private GlobalDateTime()
    {
    }

    public static GlobalDateTime castOptional(DataValue otherValue)
    {
        return Any_asNullable_data_GlobalDateTime.cast(otherValue);
    }

    public static GlobalDateTime castRequired(DataValue otherValue)
    {
        return Any_as_data_GlobalDateTime.cast(otherValue);
    }

    public static int compare(GlobalDateTime a, GlobalDateTime b)
    {
        return a.compareTo(b);
    }

    /**
     * Only the sign of the fractional-day difference from minus is used, so nanosecond differences
     * still order the values.
     */
    public int compareTo(GlobalDateTime other)
    {
        double diff = minus(other);
        return diff < 0 ? -1 : (diff == 0 ? 0 : 1);
    }

    public static boolean equal(GlobalDateTime a, GlobalDateTime b)
    {
        // Two nulls are equal and a single null is unequal; only non-null pairs reach compareTo.
        if (a == null || b == null)
            return (a == null) == (b == null);
        return a.compareTo(b) == 0;
    }

    public boolean equals(Object other)
    {
        // Equality follows compareTo, so equal instants with different offsets are equal, and
        // hashCode hashes the text form of the value normalized to offset zero.
        return (other instanceof GlobalDateTime) ? compareTo((GlobalDateTime)other) == 0 : false;
    }

    public DataType getDataType()
    {
        return BasicType.GLOBAL_DATE_TIME;
    }

    public int getDay()
    {
        return (int)my_day;
    }

    public LocalDate getDate()
    {
        return LocalDate.of(my_year, my_month, my_day);
    }

    /**
     * Shifts the day number by 2 and folds it into seven consecutive values starting at 1; which
     * weekday is 1 follows from the epoch of DateNumber.fromFields.
     */
    public int getDayOfWeek()
    {
        return (int)((DateNumber.fromFields(my_year, my_month, my_day) + 2) % 7) + 1;
    }

    /**
     * Counts from January 1 of the same year, so January 1 gives 1 and February 1 gives 32.
     */
    public int getDayOfYear()
    {
        return (int)(DateNumber.fromFields(my_year, my_month, my_day) - DateNumber.fromFields(my_year, 1, 1)) + 1;
    }

    public int getHour()
    {
        return (int)my_hour;
    }

    public int getMinute()
    {
        return (int)my_minute;
    }

    public int getMonth()
    {
        return (int)my_month;
    }

    public int getNano()
    {
        return my_nano;
    }

    public int getOffset()
    {
        return my_offset;
    }

    public int getSecond()
    {
        return (int)my_second;
    }

    public LocalTime getTime()
    {
        return LocalTime.of(my_hour, my_minute, my_second, my_nano);
    }

    public int getYear()
    {
        return my_year;
    }

    public boolean greaterEqual(GlobalDateTime other)
    {
        return compareTo(other) >= 0;
    }

    public boolean greaterThan(GlobalDateTime other)
    {
        return compareTo(other) > 0;
    }

    /**
     * Hashing the offset-zero text keeps hashCode consistent with equals: 10:00+01:00 and 09:00Z
     * both hash the text of 09:00Z.
     */
    public int hashCode()
    {
        return PearsonHashing.hashString(normalize().toString());
    }

    public boolean lessEqual(GlobalDateTime other)
    {
        return compareTo(other) <= 0;
    }

    public boolean lessThan(GlobalDateTime other)
    {
        return compareTo(other) < 0;
    }

    /**
     * Each side is turned into a millisecond count from its day number times 86,400,000 plus
     * TimeNumber.getMillis of its time fields and offset; the result is b's count minus a's,
     * positive when b's count is larger.
     */
    public static long millisBetween(GlobalDateTime a, GlobalDateTime b)
    {
        long ma = DateNumber.fromFields(a.my_year, a.my_month, a.my_day) * 86400000L
                + TimeNumber.getMillis(a.my_hour, a.my_minute, a.my_second, a.my_nano, a.my_offset);
        long mb = DateNumber.fromFields(b.my_year, b.my_month, b.my_day) * 86400000L
                + TimeNumber.getMillis(b.my_hour, b.my_minute, b.my_second, b.my_nano, b.my_offset);
        return mb - ma;
    }

    /**
     * Returns this minus other in days as a double: whole seconds are divided by 86,400 and the
     * nanosecond difference by the nanoseconds in a day, so 12:00 minus 00:00 on the same day
     * gives 0.5.
     */
    public double minus(GlobalDateTime other)
    {
        // Both sides are normalized before any arithmetic, so the seconds computed below always
        // see offset zero.
        if (my_offset != 0)
            return (my_offset == 0 ? this : normalize()).minus(other.my_offset == 0 ? other : other.normalize());
        if (other.my_offset != 0)
            return minus(other.normalize());
        long sthis = DateNumber.fromFields(my_year, my_month, my_day) * 86400
                + TimeNumber.getSeconds(my_hour, my_minute, my_second, my_offset);
        long sother = DateNumber.fromFields(other.my_year, other.my_month, other.my_day) * 86400
                + TimeNumber.getSeconds(other.my_hour, other.my_minute, other.my_second, other.my_offset);
        return ((sthis - sother) / 86400.0) + ((my_nano - other.my_nano) / (24.0 * 3600 * 1000000000));
    }

    /**
     * Shifts the wall-clock fields back by the offset, so 01:30+02:00 becomes 23:30 of the
     * previous day at offset zero.
     */
    public GlobalDateTime normalize()
    {
        if (my_offset == 0) return this;
        GlobalDateTime time = plusMinutes(-my_offset);
        // plusMinutes keeps the old offset through zone, so the result is rebuilt here with offset
        // 0.
        return newWithFields(time.my_year, time.my_nano, time.my_hour, time.my_minute, time.my_second, (short)0,
                time.my_month, time.my_day);
    }

    public boolean notEqual(GlobalDateTime other)
    {
        return compareTo(other) != 0;
    }

    public static GlobalDateTime now()
    {
        return ofMillis(System.currentTimeMillis());
    }

    public static GlobalDateTime of(int year, int month, int day, int hour, int minute, int second)
    {
        return of(year, month, day, hour, minute, second, 0);
    }

    /**
     * Each field is checked with Assert.isTrue, the day against the length of that month and year,
     * so a 30th of February is rejected; the result always has offset zero.
     */
    public static GlobalDateTime of(int year, int month, int day, int hour, int minute, int second, int nano)
    {
        Assert.isTrue(year >= -999999999 && year <= 999999999,
                "/data/home/builder/xMDP/workspace/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/data/CalendarTypes.xs:1949:9");
        Assert.isTrue(month >= 1 && month <= 12,
                "/data/home/builder/xMDP/workspace/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/data/CalendarTypes.xs:1950:9");
        Assert.isTrue(day >= 1 && day <= DateNumber.daysInMonth(year, month),
                "/data/home/builder/xMDP/workspace/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/data/CalendarTypes.xs:1951:9");
        Assert.isTrue(hour >= 0 && hour <= 23,
                "/data/home/builder/xMDP/workspace/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/data/CalendarTypes.xs:1952:9");
        Assert.isTrue(minute >= 0 && minute <= 60,
                "/data/home/builder/xMDP/workspace/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/data/CalendarTypes.xs:1953:9");
        Assert.isTrue(second >= 0 && second <= 60,
                "/data/home/builder/xMDP/workspace/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/data/CalendarTypes.xs:1954:9");
        Assert.isTrue(nano >= 0 && nano <= 999999999,
                "/data/home/builder/xMDP/workspace/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/data/CalendarTypes.xs:1955:9");
        // newWithFields takes year, nano, hour, minute, second, offset, month, day in that order,
        // not the order of this method's parameters.
        return newWithFields(year, nano, (byte)hour, (byte)minute, (byte)second, (short)0, (byte)month, (byte)day);
    }

    /**
     * Reads [-]YYYY-MM-DDTHH:MM:SS[.fraction] followed by Z or a signed HH:MM offset; the year
     * takes 4 to 9 digits.
     */
    public static GlobalDateTime parse(String str)
    {
        try {
            DateTimeParser p = DateTimeParser.getInstance("GlobalDateTime", str);
            // lookingAt consumes the character when it matches, which the sign handling below
            // relies on, since a matched '-' is never read again.
            int year = p.lookingAt('-') ? -1 : 1;
            year *= p.nextNumber(4, 9, 0, 999999999);
            p.assertNext('-');
            int month = p.nextNumber(2, 2, 1, 12);
            p.assertNext('-');
            int day = p.nextNumber(2, 2, 1, DateNumber.daysInMonth(year, month));
            p.assertNext('T');
            int hour = p.nextNumber(2, 2, 0, 23);
            p.assertNext(':');
            int minute = p.nextNumber(2, 2, 0, 59);
            p.assertNext(':');
            int second = p.nextNumber(2, 2, 0, 59);
            int nano = 0;
            if (p.lookingAt('.'))
                nano = p.nextNumberN();
            int offset = 0;
            if (!p.lookingAt('Z')) {
                int sign = 1;
                if (!p.lookingAt('-')) {
                    p.assertNext('+');
                } else {
                    sign = -1;
                }
                // The sign applies to hours and minutes alike: "-05:30" gives -300 + -30 = -330.
                int zoffset = sign * p.nextNumber(2, 2, 0, 14) * 60;
                p.assertNext(':');
                // At 14 hours the minutes must be 00, keeping the offset within the ±840 minutes
                // that zone accepts.
                int zoffset2 = p.nextNumber(2, 2, 0, zoffset == sign * 840 ? 0 : 59);
                offset = zoffset + sign * zoffset2;
            }
            p.assertDone();
            return newWithFields(year, nano, (byte)hour, (byte)minute, (byte)second, (short)offset,
                    (byte)month, (byte)day);
        }
        catch (RuntimeException e) {
            // Any parse failure is passed to Ignore.valueOf_error and yields null, so callers must
            // check the result rather than catch an exception.
            Ignore.valueOf_error(e);
            return null;
        }
    }

    /**
     * Adds n to the day number and converts back, leaving the time of day and offset unchanged.
     */
    public GlobalDateTime plusDays(int n)
    {
        if (n == 0)
            return this;
        LocalDate tmp = DateNumber.toLocalDate(DateNumber.fromFields(my_year, my_month, my_day) + n);
        // of resets the offset to zero, so zone puts the original offset back.
        return of(tmp.getYear(), tmp.getMonth(), tmp.getDay(), (int)my_hour, (int)my_minute, (int)my_second, my_nano)
                .zone(my_offset);
    }

    /**
     * Each unit-based plus method splits n into whole days, truncated toward zero, and a remainder
     * under one day, so the nanosecond product cannot overflow a long; plusHours(50) is
     * plusDays(2) then two hours of nanoseconds, and plusHours(-50) is plusDays(-2) then minus two
     * hours.
     */
    public GlobalDateTime plusHours(long n)
    {
        int days = (int)(n / 24);
        return this.plusDays(days).plusNanos((n - days * 24) * 60 * 60 * 1000000000);
    }

    public GlobalDateTime plusMicros(long n)
    {
        int days = (int)(n / (24 * 60 * 60 * 1000000L));
        return this.plusDays(days).plusNanos((n - days * (24 * 60 * 60 * 1000000L)) * 1000L);
    }

    public GlobalDateTime plusMillis(long n)
    {
        int days = (int)(n / (24 * 60 * 60 * 1000));
        return this.plusDays(days).plusNanos((n - days * (24 * 60 * 60 * 1000L)) * 1000000L);
    }

    public GlobalDateTime plusMinutes(long n)
    {
        int days = (int)(n / (24 * 60));
        return this.plusDays(days).plusNanos((n - days * (24 * 60L)) * (60 * 1000000000L));
    }

    /**
     * Negative n is handled through -n so that / and % work on positive values; a month past
     * either end borrows or carries one year, so month 11 plus 3 is month 2 of the next year and
     * month 2 minus 3 is month 11 of the previous year.
     */
    public GlobalDateTime plusMonths(int n)
    {
        if (n == 0) {
            return this;
        }
        int year;
        int month;
        if (n < 0) {
            year = my_year - (-n / 12);
            month = my_month - (-n % 12);
            if (month < 1) {
                month += 12;
                year -= 1;
            }
        } else {
            year = my_year + (n / 12);
            month = my_month + (n % 12);
            if (month > 12) {
                month -= 12;
                year += 1;
            }
        }
        // The day is clamped to the target month's length, so the 31st plus one month into a
        // 30-day month lands on the 30th.
        return of(year, month, IntMath.min(my_day, DateNumber.daysInMonth(year, month)),
                my_hour, my_minute, my_second, my_nano).zone(my_offset);
    }

    /**
     * The sum is treated as nanoseconds since midnight, as the division by the nanoseconds in a
     * day shows, and split into a day shift and a time of day.
     */
    public GlobalDateTime plusNanos(long n)
    {
        if (n == 0)
            return this;
        long tmp = TimeNumber.fromFields(my_hour, my_minute, my_second, my_nano + n, 0);
        // 86400000000000 nanoseconds per day
        int dayDiff = (int)(tmp / 86400000000000L);
        long timeOfDay = tmp % 86400000000000L;
        // Java's % keeps the sign of the dividend, so a negative time of day borrows one day:
        // 00:00:00 minus 1 ns gives 23:59:59.999999999 of the previous day.
        if (timeOfDay < 0) {
            --dayDiff;
            timeOfDay += 86400000000000L;
        }
        LocalDate date = DateNumber.toLocalDate(DateNumber.fromFields(my_year, my_month, my_day) + dayDiff);
        LocalTime time = TimeNumber.toLocalTime(timeOfDay);
        return of(date.getYear(), date.getMonth(), date.getDay(), time.getHour(), time.getMinute(), time.getSecond(),
                time.getNano()).zone(my_offset);
    }

    public GlobalDateTime plusSeconds(long n)
    {
        int days = (int)(n / (24 * 60 * 60));
        return this.plusDays(days).plusNanos((n - days * (24 * 60 * 60L)) * 1000000000L);
    }

    public GlobalDateTime plusWeeks(int n)
    {
        return plusDays(n * 7);
    }

    /**
     * The day is clamped as in plusMonths, so February 29 plus one year becomes February 28.
     */
    public GlobalDateTime plusYears(int n)
    {
        if (n == 0)
            return this;
        int year = my_year + n;
        return of(year, my_month, IntMath.min(my_day, DateNumber.daysInMonth(year, my_month)),
                my_hour, my_minute, my_second, my_nano).zone(my_offset);
    }

    public static boolean static_greaterEqual(GlobalDateTime a, GlobalDateTime b)
    {
        return a.compareTo(b) >= 0;
    }

    public static boolean static_greaterThan(GlobalDateTime a, GlobalDateTime b)
    {
        return a.compareTo(b) > 0;
    }

    public static boolean static_lessEqual(GlobalDateTime a, GlobalDateTime b)
    {
        return a.compareTo(b) <= 0;
    }

    public static boolean static_lessThan(GlobalDateTime a, GlobalDateTime b)
    {
        return a.compareTo(b) < 0;
    }

    /**
     * Exactly one null counts as not equal; two nulls are not unequal.
     */
    public static boolean static_notEqual(GlobalDateTime a, GlobalDateTime b)
    {
        if (a == null || b == null)
            return (a == null) != (b == null);
        return a.compareTo(b) != 0;
    }

    /**
     * Keeps the stored wall-clock fields and drops the offset without normalizing, so 10:00+01:00
     * gives local 10:00.
     */
    public LocalDateTime toLocal()
    {
        return LocalDateTime.of(my_year, my_month, my_day, my_hour, my_minute, my_second, my_nano);
    }

    /**
     * The buffer is pre-sized from the fixed date and time part plus the lengths of the fraction
     * and zone suffix that DateTimeFormat reports.
     */
    public String toString()
    {
        CharBuffer cb = new CharBuffer(18
                + DateTimeFormat.nanoLength(my_nano) + DateTimeFormat.zoneLength(my_offset));
        DateTimeFormat.dateAppend(cb, my_year, my_month, my_day);
        cb.add('T');
        DateTimeFormat.timeAppend(cb, my_hour, my_minute, my_second, my_nano);
        DateTimeFormat.zoneAppend(cb, my_offset);
        return cb.toString();
    }

    /**
     * Only relabels the offset and keeps the wall-clock fields, so unlike normalize it changes the
     * instant whenever the offset differs; offsets beyond ±840 minutes fail the assertion.
     */
    public GlobalDateTime zone(int zoneOffsetMinutes)
    {
        Assert.isTrue(zoneOffsetMinutes >= -14 * 60 && zoneOffsetMinutes <= 14 * 60,
                "/data/home/builder/xMDP/workspace/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/data/CalendarTypes.xs:1973:9");
        return newWithFields(my_year, my_nano, my_hour, my_minute, my_second, (short)zoneOffsetMinutes, my_month, my_day);
    }

    /**
     * The only place fields are assigned; a new instance is returned every time, even when the
     * values match an existing one.
     */
    private static GlobalDateTime newWithFields(int my_year, int my_nano, byte my_hour, byte my_minute, byte my_second, short my_offset, byte my_month, byte my_day)
    {
        GlobalDateTime s = new GlobalDateTime();
        s.my_year = my_year;
        s.my_nano = my_nano;
        s.my_hour = my_hour;
        s.my_minute = my_minute;
        s.my_second = my_second;
        s.my_offset = my_offset;
        s.my_month = my_month;
        s.my_day = my_day;
        return s;
    }
}
