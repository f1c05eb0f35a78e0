/*
 * Represents a time of day with no date: hour, minute and second bytes plus a nanosecond int. The
 * constructor is private and nothing mutates the fields afterwards, so instances are made only
 * through of, parse, now or the plus methods. Every comparison, instance or static, reduces to
 * compareTo, which takes the sign of minus, a difference measured in days. The unit-specific plus
 * methods convert to nanoseconds and funnel into plusNanos, which wraps across midnight.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.PearsonHashing;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class LocalTime extends DataValue {
    static public LocalTime castOptional(DataValue value) {
        return Any_asNullable_data_LocalTime.cast(value);
    }
    static public LocalTime castRequired(DataValue value) {
        return Any_as_data_LocalTime.cast(value);
    }
    /**
     * Neither argument may be null, since x.compareTo is called directly.
     */
    static public int compare(LocalTime x, LocalTime y) {
        return x.compareTo(y);
    }
    /**
     * Maps the fractional-day difference from minus onto -1, 0 or 1; for example 10:00:00 against
     * 09:00:00 gives a positive difference and so 1.
     */
    public int compareTo(LocalTime o) {
        double diff = minus(o);
        return diff < 0 ? -1 : diff == 0 ? 0 : 1;
    }
    /**
     * Two nulls count as equal and exactly one null as unequal; otherwise the times are compared.
     */
    static public boolean equal(LocalTime x, LocalTime y) {
        if (x == null || y == null) {
            return (x == null) == (y == null);
        }
        return x.compareTo(y) == 0;
    }
    @Override
    public boolean equals(Object o) {
        return o instanceof LocalTime && compareTo((LocalTime) o) == 0;
    }
    @Override
    public DataType getDataType() {
        return BasicType.LOCAL_TIME;
    }
    public int getHour() {
        return my_hour;
    }
    public int getMinute() {
        return my_minute;
    }
    public int getNano() {
        return my_nano;
    }
    public int getSecond() {
        return my_second;
    }
    public boolean greaterEqual(LocalTime o) {
        return compareTo(o) >= 0;
    }
    public boolean greaterThan(LocalTime o) {
        return compareTo(o) > 0;
    }
    /**
     * Hashes the formatted text rather than the raw fields.
     */
    @Override
    public int hashCode() {
        return PearsonHashing.hashString(toString());
    }
    public boolean lessEqual(LocalTime o) {
        return compareTo(o) <= 0;
    }
    public boolean lessThan(LocalTime o) {
        return compareTo(o) < 0;
    }
    /**
     * Returns this minus o in days. The whole-second difference from TimeNumber.getSeconds is
     * divided by 86400, and the nanosecond difference by 86400 times 10^9, so both terms share the
     * day unit. For example, a nanosecond difference of 500000000 alone contributes about
     * 0.0000058. The result is negative when this is earlier.
     */
    public double minus(LocalTime o) {
        int secs1 = TimeNumber.getSeconds(my_hour, my_minute, my_second, 0);
        int secs2 = TimeNumber.getSeconds(o.my_hour, o.my_minute, o.my_second, 0);
        return (secs1 - secs2) / 86400.0 + (my_nano - o.my_nano) / 86400000000000.0;
    }
    public boolean notEqual(LocalTime o) {
        return compareTo(o) != 0;
    }
    /**
     * Loads the current milliseconds into the calendar from LocalDateTime.gc and reads its fields
     * back. The millisecond field is scaled by 1000000, so the nano value is always a whole number
     * of milliseconds.
     */
    static public LocalTime now() {
        GregorianCalendar gc = LocalDateTime.gc();
        gc.setTimeInMillis(System.currentTimeMillis());
        return LocalTime.of(gc.get(Calendar.HOUR_OF_DAY),
                gc.get(Calendar.MINUTE),
                gc.get(Calendar.SECOND),
                gc.get(Calendar.MILLISECOND) * 1000000);
    }
    /**
     * Each field is checked with Assert.isTrue before hour, minute and second are narrowed to
     * bytes; hour must be 0..23 and nano 0..999999999.
     */
    static public LocalTime of(int hour, int minute, int second, int nano) {
        Assert.isTrue(hour >= 0 && hour <= 23,
                "/data/home/builder/xMDP/workspace/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/data/CalendarTypes.xs:677:9");
        Assert.isTrue(minute >= 0 && minute <= 60,
                "/data/home/builder/xMDP/workspace/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/data/CalendarTypes.xs:678:9");
        Assert.isTrue(second >= 0 && second <= 60,
                "/data/home/builder/xMDP/workspace/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/data/CalendarTypes.xs:679:9");
        Assert.isTrue(nano >= 0 && nano <= 999999999,
                "/data/home/builder/xMDP/workspace/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/data/CalendarTypes.xs:680:9");
        return create(nano, (byte) hour, (byte) minute, (byte) second);
    }
    /**
     * Accepts HH:MM:SS with exactly two digits per field, hour 0..23 and minute and second 0..59,
     * then an optional fraction after a dot, and nothing after that. For example "08:30:05" yields
     * of(8, 30, 5, 0). Any RuntimeException from the parser or from of goes to
     * Ignore.valueOf_error, and null is returned instead.
     */
    static public LocalTime parse(String text) {
        try {
            DateTimeParser parser = DateTimeParser.getInstance("LocalTime", text);
            int hour = parser.nextNumber(2, 2, 0, 23);
            parser.assertNext(':');
            int minute = parser.nextNumber(2, 2, 0, 59);
            parser.assertNext(':');
            int second = parser.nextNumber(2, 2, 0, 59);
            // The fraction is read only when a dot follows the seconds; otherwise nano is zero.
            int nano = parser.lookingAt('.') ? parser.nextNumberN() : 0;
            parser.assertDone();
            return LocalTime.of(hour, minute, second, nano);
        } catch (RuntimeException e) {
            Ignore.valueOf_error(e);
            return null;
        }
    }
    /**
     * Each plus method turns its unit into nanoseconds by long multiplication, so the product must
     * fit in a long; for hours that bounds value to roughly plus or minus 2.56 million.
     */
    public LocalTime plusHours(long value) {
        return plusNanos(value * 3600000000000L);
    }
    public LocalTime plusMicros(long value) {
        return plusNanos(value * 1000L);
    }
    public LocalTime plusMillis(long value) {
        return plusNanos(value * 1000000L);
    }
    public LocalTime plusMinutes(long value) {
        return plusNanos(value * 60000000000L);
    }
    /**
     * Returning this for zero is possible because instances are never changed after create.
     */
    public LocalTime plusNanos(long value) {
        if (value == 0) {
            return this;
        }
        long tmp = TimeNumber.fromFields(my_hour, my_minute, my_second, my_nano + value, 0);
        // Wraps the total into 0 to 86400*10^9 - 1; adding the day length before the second modulo
        // handles negatives, so -1000000000 becomes 86399000000000, one second before the day
        // ends.
        tmp = (tmp % 86400000000000L + 86400000000000L) % 86400000000000L;
        return TimeNumber.toLocalTime(tmp);
    }
    public LocalTime plusSeconds(long value) {
        return plusNanos(value * 1000000000L);
    }
    static public boolean static_greaterEqual(LocalTime x, LocalTime y) {
        return x.compareTo(y) >= 0;
    }
    static public boolean static_greaterThan(LocalTime x, LocalTime y) {
        return x.compareTo(y) > 0;
    }
    static public boolean static_lessEqual(LocalTime x, LocalTime y) {
        return x.compareTo(y) <= 0;
    }
    static public boolean static_lessThan(LocalTime x, LocalTime y) {
        return x.compareTo(y) < 0;
    }
    /**
     * Inverse of equal: exactly one null gives true, two nulls give false.
     */
    static public boolean static_notEqual(LocalTime x, LocalTime y) {
        if (x == null || y == null) {
            return (x == null) != (y == null);
        }
        return x.compareTo(y) != 0;
    }
    @Override
    public String toString() {
        // Eight characters cover a two-digit hour, minute and second with two separators;
        // nanoLength adds room for the fraction.
        CharBuffer buf = new CharBuffer(8 + DateTimeFormat.nanoLength(my_nano));
        DateTimeFormat.timeAppend(buf, my_hour, my_minute, my_second, my_nano);
        return buf.toString();
    }
    /*----------------------------------------------------------------------------*/
    /*-- Static property, method & type declarations -----------------------------*/
    /*----------------------------------------------------------------------------*/
    private static LocalTime create(int nanosec, byte hour, byte minute, byte second) {
        // Assigns all four fields; values passed through of are already range-checked, so
        // narrowing to byte loses nothing.
        LocalTime result = new LocalTime();
        result.my_nano = nanosec;
        result.my_hour = hour;
        result.my_minute = minute;
        result.my_second = second;
        return result;
    }
    /*----------------------------------------------------------------------------*/
    /*-- Private members ---------------------------------------------------------*/
    /*----------------------------------------------------------------------------*/
    private LocalTime() {
    }
    /*----------------------------------------------------------------------------*/
    /*-- Private property, method & type declarations ----------------------------*/
    /*----------------------------------------------------------------------------*/
    private byte my_hour = 0;
    private byte my_minute = 0;
    private byte my_second = 0;
    private int my_nano = 0;
}
