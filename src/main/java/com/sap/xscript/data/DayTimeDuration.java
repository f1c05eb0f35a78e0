/*
 * Holds a signed day-time duration as a sign of -1, 0 or 1 plus non-negative day, hour, minute,
 * second and nanosecond counts, and converts it to and from the xml duration text form. Instances
 * come only from of(), which checks the ranges and forces the sign to 0 for an all-zero duration.
 * parse() reads text into of(), and toString() writes the stored components back without carrying.
 * Ordering and equality go through compareTo, which compares signs and then the normalize()
 * results field by field, so different but equivalent components, such as PT25H and P1DT1H, count
 * as equal.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.StringOperator;

/** <p>Duration-Type that only contains day, hour, minute and second components(no month or year component)</p><p>Supported format is the xml duration <span class="par-value">PnDTnHnMnS</span>, where the seconds may carry a fraction after a dot.</p><p><ul><li>Example: P99D -> 99 days</li><li>Example: P1DT2H -> 1 day and 2 hours</li><li>Example: P1DT2M -> 1 day and 2 minutes</li><li>Example: P1DT2S -> 1 day and 2 seconds</li><li>Example: P1DT2.3S -> 1 day, 2 seconds and 300 milliseconds</li></ul></p> */
public class DayTimeDuration extends DataValue
{
    /**
     * Always -1, 0 or 1; of() sets 0 whenever every component is zero, so -PT0S and PT0S share
     * sign 0 and compare equal.
     */
    private byte my_sign = 0;
    /**
     * The magnitude fields are never negative when built by of(), but they need not be carried, so
     * minutes may exceed 59 until normalize() is applied.
     */
    private int my_days = 0;
    private int my_hours = 0;
    private int my_minutes = 0;
    private int my_seconds = 0;
    /**
     * Fraction of a second in nanoseconds, kept within 0 to 999999999 by of().
     */
    private int my_nanos = 0;

    /**
     * Instances are built only through create(), which of() calls after its checks.
     */
    private DayTimeDuration()
    {
    }

    public static DayTimeDuration castOptional(DataValue value)
    {
        return Any_asNullable_data_DayTimeDuration.cast(value);
    }

    public static DayTimeDuration castRequired(DataValue value)
    {
        return Any_as_data_DayTimeDuration.cast(value);
    }

    /**
     * Both arguments must be non-null, since compareTo reads fields of each.
     */
    public static int compare(DayTimeDuration a, DayTimeDuration b)
    {
        return a.compareTo(b);
    }

    /** Compare this value to another */
    public int compareTo(DayTimeDuration other)
    {
        // The result is a raw difference, not just -1, 0 or 1, so callers test only its sign.
        // Signs compare first, and with -1 < 0 < 1 every negative duration orders below zero and
        // zero below every positive one.
        int result;
        result = my_sign - other.my_sign;
        if (0 != result)
        {
            return result;
        }
        // Normalizing both sides makes the field-by-field comparison agree with total length; for
        // example, PT25H becomes P1DT1H, so the two compare as 0.
        DayTimeDuration self = this.normalize();
        other = other.normalize();
        // For a negative sign the sides are swapped before comparing magnitudes, so -P2D orders
        // below -P1D here.
        if (my_sign < 0)
        {
            DayTimeDuration swap = self;
            self = other;
            other = swap;
        }
        // Fields are compared from days down to nanos; after normalization each lower field is
        // below its carry limit, so the first difference decides.
        result = self.my_days - other.my_days;
        if (0 != result)
        {
            return result;
        }
        result = self.my_hours - other.my_hours;
        if (0 != result)
        {
            return result;
        }
        result = self.my_minutes - other.my_minutes;
        if (0 != result)
        {
            return result;
        }
        result = self.my_seconds - other.my_seconds;
        if (0 != result)
        {
            return result;
        }
        result = self.my_nanos - other.my_nanos;
        return result;
    }

    //______________________________________________________________________
    //  SECTION: System Methods
    //
    /** Whether the instances are considered equal. */
    public static boolean equal(DayTimeDuration a, DayTimeDuration b)
    {
        // Two nulls count as equal and one null as unequal; only when both are present does
        // compareTo decide.
        if ((null == a) || (null == b))
        {
            return (null == a) == (null == b);
        }
        return a.compareTo(b) == 0;
    }

    /** Whether the value is considered equal to another */
    public boolean equals(Object other)
    {
        boolean result;
        // Any other type, including null, gives false; otherwise equality follows compareTo, so
        // components are compared after normalizing.
        if (other instanceof DayTimeDuration)
        {
            DayTimeDuration otherDuration = (DayTimeDuration)other;
            result = (this.compareTo(otherDuration) == 0);
        }
        else
        {
            result = false;
        }
        return (result);
    }

    public DataType getDataType()
    {
        return BasicType.DAY_TIME_DURATION;
    }

    public int getDays()
    {
        return my_days;
    }

    public int getHours()
    {
        return my_hours;
    }

    public int getMinutes()
    {
        return my_minutes;
    }

    public int getNanos()
    {
        return my_nanos;
    }

    public int getSeconds()
    {
        return my_seconds;
    }

    public int getSign()
    {
        return my_sign;
    }

    /** Whether the first value is considered greaterEquals than the second */
    public boolean greaterEqual(DayTimeDuration other)
    {
        return (this.compareTo(other) >= 0);
    }

    /** Whether the first value is considered greaterThan than the second */
    public boolean greaterThan(DayTimeDuration other)
    {
        return (this.compareTo(other) > 0);
    }

    /** The hashcode for the value */
    public int hashCode()
    {
        // The hash comes from the string form of the normalized value, so PT90M and PT1H30M
        // hash alike, matching equals().
        String string = this.normalize().toString();
        return PearsonHashing.hashString(string);
    }

    /** Whether the first value is considered lessEquals than the second */
    public boolean lessEqual(DayTimeDuration other)
    {
        return (this.compareTo(other) <= 0);
    }

    /** Whether the first value is considered lessThan than the second */
    public boolean lessThan(DayTimeDuration other)
    {
        return (this.compareTo(other) < 0);
    }

    /** To normalize */
    public DayTimeDuration normalize()
    {
        // Carries upward from nanos to days and keeps the sign: each step divides by the unit size
        // and keeps the remainder. For PT150M, minutes becomes 0 + 150, hours 150 / 60 = 2, and
        // minutes 150 % 60 = 30, giving PT2H30M. Days have no upper limit and absorb the final
        // carry.
        long current_nanos = my_nanos;
        int nanos = (int)(current_nanos % 1000000000l);
        int seconds = (int)(current_nanos / 1000000000l);
        seconds += my_seconds;
        int minutes = seconds / 60;
        seconds %= 60;
        minutes += my_minutes;
        int hours = minutes / 60;
        minutes %= 60;
        hours += my_hours;
        int days = hours / 24;
        hours %= 24;
        days += my_days;
        return (of(my_sign, days, hours, minutes, seconds, nanos));
    }

    /** Whether the instances are not considered equal. */
    public boolean notEqual(DayTimeDuration other)
    {
        return (this.compareTo(other) != 0);
    }

    //______________________________________________________________________
    //  SECTION: Helper Boxing Methods
    //
    /** Constructs a DayTimeDuration instance from the given values */
    public static DayTimeDuration of(int sign, int days, int hours, int minutes, int seconds, int nanos)
    {
        // The sign is range-checked first; the zero test then rewrites it to 0, so a parsed -P0D
        // keeps no sign.
        Assert.isTrue(sign >= -1 && sign <= 1, "/data/home/builduser/xMDP/workspace/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/data/CalendarTypes.xs:2660:9");
        if ((days == 0) && (hours == 0) && (minutes == 0) && (seconds == 0) && (nanos == 0))
        {
            sign = 0;
        }
        // Every component must be non-negative because the sign alone carries direction; nanos
        // must also stay below one second.
        Assert.isTrue(days >= 0, "/data/home/builduser/xMDP/workspace/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/data/CalendarTypes.xs:2669:9");
        Assert.isTrue(hours >= 0, "/data/home/builduser/xMDP/workspace/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/data/CalendarTypes.xs:2670:9");
        Assert.isTrue(minutes >= 0, "/data/home/builduser/xMDP/workspace/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/data/CalendarTypes.xs:2671:9");
        Assert.isTrue(seconds >= 0, "/data/home/builduser/xMDP/workspace/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/data/CalendarTypes.xs:2672:9");
        Assert.isTrue(nanos >= 0 && nanos <= 999999999, "/data/home/builduser/xMDP/workspace/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/data/CalendarTypes.xs:2673:9");
        // create takes its arguments in the order hours, days, sign, seconds, nanos, minutes,
        // which differs from of(), so this call lists them in that order.
        return create(hours, days, (byte)sign, seconds, nanos, minutes);
    }

    /** Parses a day-time duration from the given string. If the string is not valid, null is returned. */
    public static DayTimeDuration parse(String stringValue)
    {
        // Null is returned for any RuntimeException raised inside the try, whether it comes from
        // the parser or from of().
        DayTimeDuration result = null;
        try
        {
            DateTimeParser p = DateTimeParser.getInstance("DayTimeDuration", stringValue);
            int sign;
            int days;
            int hours;
            int minutes;
            int secnanos;
            // lookingAt tests for a character and moves past it on a match, as its use before
            // nextNumberP below relies on, so an optional leading minus sets the sign and is
            // skipped.
            sign = p.lookingAt('-') ? (-1) : 1;
            p.assertNext('P');
            boolean t = false;
            days = 0;
            hours = 0;
            minutes = 0;
            secnanos = 0;
            // A number before any T is the day count and must be followed by D; t records that a
            // day part was read.
            if (!p.lookingAt('T'))
            {
                days = p.nextNumberP();
                t = true;
                p.assertNext('D');
            }
            // With days read and no T after them, the text must end, as in P99D; a T at the start
            // or after D leads into the time part.
            if (t && !p.lookingAt('T'))
            {
                result = of(sign, days, 0, 0, 0, 0);
                p.assertDone();
            }
            else
            {
                // The first time number is taken as hours and shifted down while its designator
                // turns out to be later. For PT5M, no H follows, so 5 moves to minutes; then M
                // matches with nothing left, and 5 minutes is returned.
                hours = p.nextNumberP();
                if (p.lookingAt('H'))
                {
                    // Text ending right after H returns at once, as in P1DT2H; the early returns
                    // skip assertDone because nothing is left to read.
                    if (!p.hasMore())
                    {
                        return of(sign, days, hours, 0, 0, 0);
                    }
                    else
                    {
                        // After H the next number may still be seconds: for PT1H5S it lands in
                        // minutes, then with no M it shifts to secnanos.
                        minutes = p.nextNumberP();
                    }
                }
                else
                {
                    minutes = hours;
                    hours = 0;
                }
                if (p.lookingAt('M'))
                {
                    if (!p.hasMore())
                    {
                        return of(sign, days, hours, minutes, 0, 0);
                    }
                    else
                    {
                        secnanos = p.nextNumberP();
                    }
                }
                else
                {
                    secnanos = minutes;
                    minutes = 0;
                }
                // A whole-second value ends with S; otherwise a dot must follow, then the digits
                // that nextNumberN reads as nanos, then S, as in P1DT2.3S.
                if (p.lookingAt('S'))
                {
                    result = of(sign, days, hours, minutes, secnanos, 0);
                    p.assertDone();
                }
                else
                {
                    p.assertNext('.');
                    int nanos = p.nextNumberN();
                    p.assertNext('S');
                    result = of(sign, days, hours, minutes, secnanos, nanos);
                    p.assertDone();
                }
            }
        }
        catch (RuntimeException e)
        {
            Ignore.valueOf_error(e);
            result = null;
        }
        return result;
    }

    /**
     * As in the other static_ comparisons except static_notEqual, neither argument may be null,
     * since compareTo reads fields of both.
     */
    public static boolean static_greaterEqual(DayTimeDuration a, DayTimeDuration b)
    {
        return (a.compareTo(b) >= 0);
    }

    public static boolean static_greaterThan(DayTimeDuration a, DayTimeDuration b)
    {
        return (a.compareTo(b) > 0);
    }

    public static boolean static_lessEqual(DayTimeDuration a, DayTimeDuration b)
    {
        return (a.compareTo(b) <= 0);
    }

    public static boolean static_lessThan(DayTimeDuration a, DayTimeDuration b)
    {
        return (a.compareTo(b) < 0);
    }

    public static boolean static_notEqual(DayTimeDuration a, DayTimeDuration b)
    {
        // Unlike the other static_ comparisons, nulls are accepted here: exactly one null counts
        // as not equal, and two nulls count as equal.
        if ((null == a) || (null == b))
        {
            return (null == a) != (null == b);
        }
        return a.compareTo(b) != 0;
    }

    /** The string representation of the value */
    public String toString()
    {
        // Writes the components as stored, without normalizing, so PT90M stays PT90M; zero
        // components and their designators are left out.
        CharBuffer result = new CharBuffer();
        if (my_sign == -1)
        {
            result.add('-');
        }
        result.add('P');
        if (0 != my_days)
        {
            result.append(IntFunction.toString(my_days));
            result.add('D');
        }
        if ((0 != my_hours) || (0 != my_minutes) || (0 != my_seconds) || (0 != my_nanos))
        {
            result.add('T');
            if (0 != my_hours)
            {
                result.append(IntFunction.toString(my_hours));
                result.add('H');
            }
            if (0 != my_minutes)
            {
                result.append(IntFunction.toString(my_minutes));
                result.add('M');
            }
            // Seconds are written whenever a fraction exists, so a value below one second still
            // gets its leading 0 before nanoAppend adds the fraction.
            if ((0 != my_seconds) || (0 != my_nanos))
            {
                result.append(IntFunction.toString(my_seconds));
                if (0 != my_nanos)
                {
                    DateTimeFormat.nanoAppend(result, my_nanos);
                }
                result.add('S');
            }
        }
        String resultString = result.toString();
        // A zero duration leaves only P, or -P, so it is written as PT0S instead.
        if (StringOperator.equal(resultString, "P") || StringOperator.equal(resultString, "-P"))
        {
            resultString = "PT0S";
        }
        return resultString;
    }

    //______________________________________________________________________
    //  SECTION: Constructors
    //
    private static DayTimeDuration create(int hours, int days, byte sign, int seconds, int nanos, int minutes)
    {
        DayTimeDuration instance = new DayTimeDuration();
        instance.my_hours = hours;
        instance.my_days = days;
        instance.my_sign = sign;
        instance.my_seconds = seconds;
        instance.my_nanos = nanos;
        instance.my_minutes = minutes;
        return instance;
    }

}
