/*
 * Immutable date and time without a zone, kept as separate year, month, day, hour, minute, second
 * and nanosecond fields and built only through of, which range-checks each field before handing
 * them to the private create. Conversions to and from epoch milliseconds reuse one
 * GregorianCalendar per thread. Ordering, equality and the comparison helpers all reduce to minus,
 * which turns both values into a day count plus a nanosecond fraction. Most plus methods split
 * their amount into whole days for plusDays and a remainder for plusNanos, which rolls any
 * overflow back into the date.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntMath;
import com.sap.xscript.core.PearsonHashing;

import java.util.GregorianCalendar;

public class LocalDateTime extends DataValue {
	/**
	 * One calendar per thread, created lazily by gc, because GregorianCalendar is mutable and
	 * ofMillis and toMillis set fields on it before reading them back.
	 */
	private static final ThreadLocal<GregorianCalendar> _gc = new ThreadLocal<GregorianCalendar>();

	static GregorianCalendar gc() {
		GregorianCalendar gc = _gc.get();
		if (gc == null) {
			gc = new GregorianCalendar();
			_gc.set(gc);
		}
		return gc;
	}

	/**
	 * Uses the calendar's default time zone; Calendar months are 0-based so one is added, and
	 * milliseconds are scaled to nanoseconds, e.g. 250 ms becomes 250000000 ns.
	 */
	public static LocalDateTime ofMillis(long time) {
		GregorianCalendar gc = gc();
		gc.setTimeInMillis(time);
		return LocalDateTime.of(
			gc.get(GregorianCalendar.YEAR),
			gc.get(GregorianCalendar.MONTH) + 1,
			gc.get(GregorianCalendar.DATE),
			gc.get(GregorianCalendar.HOUR_OF_DAY),
			gc.get(GregorianCalendar.MINUTE),
			gc.get(GregorianCalendar.SECOND),
			gc.get(GregorianCalendar.MILLISECOND) * 1000000
		);
	}

	/**
	 * Inverse of ofMillis: the month goes back to 0-based and nanoseconds are truncated to whole
	 * milliseconds, so 1999999 ns contributes 1 ms.
	 */
	public static long toMillis(LocalDateTime local) {
		GregorianCalendar gc = gc();
		gc.set(GregorianCalendar.YEAR, local.getYear());
		gc.set(GregorianCalendar.MONTH, local.getMonth() - 1);
		gc.set(GregorianCalendar.DATE, local.getDay());
		gc.set(GregorianCalendar.HOUR_OF_DAY, local.getHour());
		gc.set(GregorianCalendar.MINUTE, local.getMinute());
		gc.set(GregorianCalendar.SECOND, local.getSecond());
		gc.set(GregorianCalendar.MILLISECOND, local.getNano() / 1000000);
		return gc.getTimeInMillis();
	}

	/**
	 * Set only by create; the byte fields hold month, day, hour, minute and second, which of has
	 * already range-checked.
	 */
	private int my_nano = 0;
	private int my_year = 0;
	private byte my_month = 0;
	private byte my_day = 0;
	private byte my_hour = 0;
	private byte my_minute = 0;
	private byte my_second = 0;

	private LocalDateTime() {
	}

	public static LocalDateTime castOptional(DataValue value) {
		return Any_asNullable_data_LocalDateTime.cast(value);
	}

	public static LocalDateTime castRequired(DataValue value) {
		return Any_as_data_LocalDateTime.cast(value);
	}

	public static int compare(LocalDateTime this_, LocalDateTime other_) {
		return this_.compareTo(other_);
	}

	/**
	 * Takes the sign of minus, so values with equal fields compare as 0 and equals agrees with
	 * this ordering.
	 */
	public int compareTo(LocalDateTime other_) {
		double delta = minus(other_);
		return (delta < 0) ? -1 : (delta == 0) ? 0 : 1;
	}

	/**
	 * Null-tolerant: two nulls are equal, exactly one null is not, otherwise equality follows
	 * compareTo.
	 */
	public static boolean equal(LocalDateTime this_, LocalDateTime other_) {
		if (this_ == null || other_ == null) {
			return ((this_ == null) != (other_ == null)) ? false : true;
		}
		return (this_.compareTo(other_) == 0) ? true : false;
	}

	@Override
	public boolean equals(Object any) {
		return (any instanceof LocalDateTime) && compareTo((LocalDateTime)any) == 0;
	}

	@Override
	public DataType getDataType() {
		return BasicType.LOCAL_DATE_TIME;
	}

	public LocalDate getDate() {
		return LocalDate.of(my_year, my_month, my_day);
	}

	public int getDay() {
		return my_day;
	}

	public int getDayOfWeek() {
		// Derived from the day count of DateNumber.fromFields, offset by 2, reduced modulo 7 and
		// made 1-based.
		return (int)((DateNumber.fromFields(my_year, my_month, my_day) + 2) % 7) + 1;
	}

	public int getDayOfYear() {
		// Day-count difference from January 1 of the same year plus one, so January 1 gives 1 and
		// February 1 gives 32.
		return (int)(DateNumber.fromFields(my_year, my_month, my_day) - DateNumber.fromFields(my_year, 1, 1) + 1);
	}

	public int getHour() {
		return my_hour;
	}

	public int getMinute() {
		return my_minute;
	}

	public int getMonth() {
		return my_month;
	}

	public int getNano() {
		return my_nano;
	}

	public int getSecond() {
		return my_second;
	}

	public LocalTime getTime() {
		return LocalTime.of(my_hour, my_minute, my_second, my_nano);
	}

	public int getYear() {
		return my_year;
	}

	public boolean greaterEqual(LocalDateTime other_) {
		return compareTo(other_) >= 0;
	}

	public boolean greaterThan(LocalDateTime other_) {
		return compareTo(other_) > 0;
	}

	@Override
	public int hashCode() {
		// Hashes the text form, so values with equal fields, which print identically, hash alike.
		return PearsonHashing.hashString(toString());
	}

	public boolean lessEqual(LocalDateTime other_) {
		return compareTo(other_) <= 0;
	}

	public boolean lessThan(LocalDateTime other_) {
		return compareTo(other_) < 0;
	}

	public static long millisBetween(LocalDateTime start_, LocalDateTime finish_) {
		// Each side becomes its day count times 86400000 plus time-of-day milliseconds; the result
		// is finish minus start, negative when finish is earlier.
		long millis1 = DateNumber.fromFields(start_.my_year, start_.my_month, start_.my_day) * 86400000L + TimeNumber.getMillis(start_.my_hour, start_.my_minute, start_.my_second, start_.my_nano, 0);
		long millis2 = DateNumber.fromFields(finish_.my_year, finish_.my_month, finish_.my_day) * 86400000L + TimeNumber.getMillis(finish_.my_hour, finish_.my_minute, finish_.my_second, finish_.my_nano, 0);
		return millis2 - millis1;
	}

	public double minus(LocalDateTime other_) {
		// Difference in days as a double: the whole-second difference divided by 86400 plus the
		// nanosecond difference divided by 86400e9, e.g. twelve hours later gives 0.5.
		return (DateNumber.fromFields(my_year, my_month, my_day) * 86400L + TimeNumber.getSeconds(my_hour, my_minute, my_second, 0) - (DateNumber.fromFields(other_.my_year, other_.my_month, other_.my_day) * 86400L + TimeNumber.getSeconds(other_.my_hour, other_.my_minute, other_.my_second, 0))) / 86400.0 + (double)(my_nano - other_.my_nano) / 86400000000000.0;
	}

	public boolean notEqual(LocalDateTime other_) {
		return compareTo(other_) != 0;
	}

	public static LocalDateTime now() {
		return ofMillis(System.currentTimeMillis());
	}

	public static LocalDateTime of(int year_, int month_, int day_, int hour_, int minute_, int second_) {
		return of(year_, month_, day_, hour_, minute_, second_, 0);
	}

	public static LocalDateTime of(int year_, int month_, int day_, int hour_, int minute_, int second_, int nano_) {
		// Every field is asserted in range before create; the day bound depends on year and month,
		// so February 29 passes only where DateNumber.daysInMonth gives February 29 days.
		Assert.isTrue(year_ >= -999999999 && year_ <= 999999999, "/data/home/devuser/xMDP/workspace/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/data/CalendarTypes.xs:1223:9");
		Assert.isTrue(month_ >= 1 && month_ <= 12, "/data/home/devuser/xMDP/workspace/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/data/CalendarTypes.xs:1224:9");
		Assert.isTrue(day_ >= 1 && day_ <= DateNumber.daysInMonth(year_, month_), "/data/home/devuser/xMDP/workspace/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/data/CalendarTypes.xs:1225:9");
		Assert.isTrue(hour_ >= 0 && hour_ <= 23, "/data/home/devuser/xMDP/workspace/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/data/CalendarTypes.xs:1226:9");
		Assert.isTrue(minute_ >= 0 && minute_ <= 60, "/data/home/devuser/xMDP/workspace/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/data/CalendarTypes.xs:1227:9");
		Assert.isTrue(second_ >= 0 && second_ <= 60, "/data/home/devuser/xMDP/workspace/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/data/CalendarTypes.xs:1228:9");
		Assert.isTrue(nano_ >= 0 && nano_ <= 999999999, "/data/home/devuser/xMDP/workspace/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/data/CalendarTypes.xs:1229:9");
		// create takes its arguments in year, nano, hour, minute, second, month, day order, unlike
		// of.
		return create(year_, nano_, (byte)hour_, (byte)minute_, (byte)second_, (byte)month_, (byte)day_);
	}

	/**
	 * Expects year-month-dayThour:minute:second with an optional leading minus on the year and an
	 * optional fraction after a dot; any RuntimeException from parsing or from of is passed to
	 * Ignore.valueOf_error and null is returned instead.
	 */
	public static LocalDateTime parse(String string_) {
		try {
			DateTimeParser this_ = DateTimeParser.getInstance("LocalDateTime", string_);
			int sign_ = this_.lookingAt('-') ? -1 : 1;
			int year_ = sign_ * this_.nextNumber(4, 9, 0, 999999999);
			this_.assertNext('-');
			int month_ = this_.nextNumber(2, 2, 1, 12);
			this_.assertNext('-');
			// The day's upper bound uses the year and month parsed just before.
			int day_ = this_.nextNumber(2, 2, 1, DateNumber.daysInMonth(year_, month_));
			this_.assertNext('T');
			int hour_ = this_.nextNumber(2, 2, 0, 23);
			this_.assertNext(':');
			int minute_ = this_.nextNumber(2, 2, 0, 59);
			this_.assertNext(':');
			int second_ = this_.nextNumber(2, 2, 0, 59);
			int nano_ = this_.lookingAt('.') ? this_.nextNumberN() : 0;
			this_.assertDone();
			return of(year_, month_, day_, hour_, minute_, second_, nano_);
		}
		catch (RuntimeException error_) {
			Ignore.valueOf_error(error_);
		}
		return null;
	}

	public LocalDateTime plusDays(int days_) {
		if (days_ == 0) {
			return this;
		}
		// Works on the day count, so month and year rollovers come from DateNumber.toLocalDate;
		// the time of day is kept.
		LocalDate date_ = DateNumber.toLocalDate(DateNumber.fromFields(my_year, my_month, my_day) + (long)days_);
		return of(date_.getYear(), date_.getMonth(), date_.getDay(), my_hour, my_minute, my_second, my_nano);
	}

	public LocalDateTime plusHours(long hours_) {
		// Whole days go to plusDays and the rest to plusNanos, e.g. 50 hours is 2 days then 2
		// hours as 7200000000000 ns; division truncates toward zero, so -30 hours is -1 day then
		// -6 hours.
		int days_ = (int)(hours_ / 24);
		return plusDays(days_).plusNanos((hours_ - days_ * 24) * 3600000000000L);
	}

	public LocalDateTime plusMicros(long micros_) {
		// Same day-and-remainder split as plusHours, with 86400000000 microseconds per day.
		int days_ = (int)(micros_ / 86400000000L);
		return plusDays(days_).plusNanos((micros_ - days_ * 86400000000L) * 1000);
	}

	public LocalDateTime plusMillis(long millis_) {
		int days_ = (int)(millis_ / 86400000);
		return plusDays(days_).plusNanos((millis_ - days_ * 86400000L) * 1000000);
	}

	public LocalDateTime plusMinutes(long minutes_) {
		int days_ = (int)(minutes_ / 1440);
		return plusDays(days_).plusNanos((minutes_ - days_ * 1440L) * 60000000000L);
	}

	/**
	 * Year and month move separately with one year borrowed or carried, e.g. March minus 5 months
	 * gives month -2, so the year drops by one and the month becomes 10; the day is clamped, so
	 * January 31 plus one month lands on February's last day.
	 */
	public LocalDateTime plusMonths(int months_) {
		if (months_ == 0) {
			return this;
		}
		int year_;
		int month_;
		if (months_ < 0) {
			int months0_ = -months_;
			year_ = my_year - months0_ / 12;
			month_ = my_month - months0_ % 12;
			if (month_ < 1) {
				year_ -= 1;
				month_ += 12;
			}
		}
		else {
			year_ = my_year + months_ / 12;
			month_ = my_month + months_ % 12;
			if (month_ > 12) {
				year_ += 1;
				month_ -= 12;
			}
		}
		return of(year_, month_, IntMath.min(my_day, DateNumber.daysInMonth(year_, month_)), my_hour, my_minute, my_second, my_nano);
	}

	public LocalDateTime plusNanos(long nanos_) {
		if (nanos_ == 0) {
			return this;
		}
		// Nanoseconds since midnight after the addition; this may exceed one day or be negative.
		long time_ = TimeNumber.fromFields(my_hour, my_minute, my_second, my_nano + nanos_, 0);
		int days_ = (int)(time_ / 86400000000000L);
		long time0_ = time_ % 86400000000000L;
		// Java's remainder keeps the dividend's sign, so a negative remainder borrows a day, e.g.
		// -1 ns gives days -1 and time 86399999999999.
		if (time0_ < 0) {
			days_ -= 1;
			time0_ += 86400000000000L;
		}
		LocalDate date_ = DateNumber.toLocalDate(DateNumber.fromFields(my_year, my_month, my_day) + days_);
		LocalTime timeOfDay_ = TimeNumber.toLocalTime(time0_);
		return of(date_.getYear(), date_.getMonth(), date_.getDay(), timeOfDay_.getHour(), timeOfDay_.getMinute(), timeOfDay_.getSecond(), timeOfDay_.getNano());
	}

	public LocalDateTime plusSeconds(long seconds_) {
		int days_ = (int)(seconds_ / 86400);
		return plusDays(days_).plusNanos((seconds_ - days_ * 86400L) * 1000000000L);
	}

	public LocalDateTime plusWeeks(int weeks_) {
		return plusDays(weeks_ * 7);
	}

	/**
	 * Only the year changes; the day is clamped, so February 29 plus one year becomes February 28
	 * when that year's February is shorter.
	 */
	public LocalDateTime plusYears(int years_) {
		if (years_ == 0) {
			return this;
		}
		int y_ = my_year + years_;
		byte month_ = my_month;
		return of(y_, month_, IntMath.min(my_day, DateNumber.daysInMonth(y_, month_)), my_hour, my_minute, my_second, my_nano);
	}

	public static boolean static_greaterEqual(LocalDateTime this_, LocalDateTime other_) {
		return this_.compareTo(other_) >= 0;
	}

	public static boolean static_greaterThan(LocalDateTime this_, LocalDateTime other_) {
		return this_.compareTo(other_) > 0;
	}

	public static boolean static_lessEqual(LocalDateTime this_, LocalDateTime other_) {
		return this_.compareTo(other_) <= 0;
	}

	public static boolean static_lessThan(LocalDateTime this_, LocalDateTime other_) {
		return this_.compareTo(other_) < 0;
	}

	public static boolean static_notEqual(LocalDateTime this_, LocalDateTime other_) {
		// Negation of equal: exactly one null is not equal, two nulls are equal.
		if (this_ == null || other_ == null) {
			return ((this_ == null) == (other_ == null)) ? false : true;
		}
		return (this_.compareTo(other_) == 0) ? false : true;
	}

	public GlobalDateTime toGlobal() {
		return toGlobal(0);
	}

	public GlobalDateTime toGlobal(int minutes_) {
		// Builds a GlobalDateTime from the same fields and applies zone with the given minute
		// offset; toGlobal() passes 0.
		return GlobalDateTime.of(my_year, my_month, my_day, my_hour, my_minute, my_second, my_nano).zone(minutes_);
	}

	@Override
	public String toString() {
		// Capacity is 18 characters plus the fraction length from DateTimeFormat.nanoLength;
		// output is the date, a literal T, then the time.
		CharBuffer buffer_ = new CharBuffer(18 + DateTimeFormat.nanoLength(my_nano));
		DateTimeFormat.dateAppend(buffer_, my_year, my_month, my_day);
		buffer_.add('T');
		DateTimeFormat.timeAppend(buffer_, my_hour, my_minute, my_second, my_nano);
		return buffer_.toString();
	}

	/**
	 * Copies the arguments without checks, so any caller must validate first as of does.
	 */
	private static LocalDateTime create(int year_, int nano_, byte hour_, byte minute_, byte second_, byte month_, byte day_) {
		LocalDateTime object_ = new LocalDateTime();
		object_.my_year = year_;
		object_.my_nano = nano_;
		object_.my_hour = hour_;
		object_.my_minute = minute_;
		object_.my_second = second_;
		object_.my_month = month_;
		object_.my_day = day_;
		return object_;
	}
}
