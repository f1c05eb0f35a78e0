/*
 * Models an xs:duration as a year-month part and a day-time part, with the overall sign kept
 * separately as a byte of -1, 0 or 1. of and parse both build the two parts, derive the sign
 * (forcing it to 0 when every component is zero) and hand all three to newWithFields. The
 * component getters read through the two parts, and equal compares the sign and each component one
 * by one. toString rebuilds the lexical form from the parts, and toTime turns a non-negative
 * duration with only a day-time part into a LocalTime.
 */
package com.sap.xscript.xml;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.data.DayTimeDuration;
import com.sap.xscript.data.LocalTime;
import com.sap.xscript.data.YearMonthDuration;

/**
 * Representation of xs:duration, see http://www.w3.org/TR/xmlschema-2/
 *
 */
@SuppressWarnings("unused")
public class XmlDuration {

	public static boolean equal(XmlDuration d1, XmlDuration d2)
	{
		// Two nulls are equal, and a null against a non-null is not. Past that, this method
		// compares raw components and does no normalization of its own.
		if (d1 == null || d2 == null) return (d1 == null) == (d2 == null);
		return d1.getSign() == d2.getSign() && d1.getYears() == d2.getYears() &&
				d1.getMonths() == d2.getMonths() && d1.getDays() == d2.getDays() && d1.getHours() == d2.getHours() &&
				d1.getMinutes() == d2.getMinutes() && d1.getSeconds() == d2.getSeconds() && d1.getNanos() == d2.getNanos();
	}

	private DayTimeDuration _dayTime_;

	/**
	 * Returns day-time duration.
	 * @return day-time duration
	 */
	public DayTimeDuration getDayTime() {
		return this.get_dayTime();
	}

	public int getDays()
	{
		return get_dayTime().getDays();
	}

	public int getHours()
	{
		return get_dayTime().getHours();
	}

	public int getMinutes()
	{
		return get_dayTime().getMinutes();
	}

	public int getMonths()
	{
		return get_yearMonth().getMonths();
	}

	public int getNanos()
	{
		return get_dayTime().getNanos();
	}

	public int getSeconds()
	{
		return get_dayTime().getSeconds();
	}

	/**
	 * The sign of duration: -1(negative), 0(zero), 1(positive).
	 */
	private byte _sign = 0;
	public int getSign()
	{
		return _sign;
	}

	/**
	 * Returns year-month duration.
	 * @return year-month duration
	 */
	public YearMonthDuration getYearMonth() {
		return this.get_yearMonth();
	}

	public int getYears()
	{
		return get_yearMonth().getYears();
	}

	private DayTimeDuration get_dayTime()
	{
		// Reads the field through CheckProperty.isDefined under its property name. An instance not
		// made by newWithFields has no parts set.
		return CheckProperty.isDefined(this, "XmlDuration._dayTime", _dayTime_);
	}

	private YearMonthDuration get_yearMonth()
	{
		return CheckProperty.isDefined(this, "XmlDuration._yearMonth", _yearMonth_);
	}

	public static boolean notEqual(XmlDuration d1, XmlDuration d2)
	{
		return !equal(d1, d2);
	}

	/**
	 * Creates a duration from its parts.
	 * @param sign the sign of the duration: -1, 0 or 1
	 * @return the duration; its sign is 0 if all parts are zero
	 */
	public static XmlDuration of(int sign, int years, int months, int days, int hours, int minutes, int seconds, int nanos)
	{
		// Each argument is checked before any part is built. The sign must be -1, 0 or 1, and
		// nanos must stay below one second.
		Assert.isTrue(sign >= -1 && sign <= 1,
				"/data/home/builduser/xMDP/workspace/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/xml/XmlDuration.xs:107:9");
		Assert.isTrue(years >= 0,
				"/data/home/builduser/xMDP/workspace/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/xml/XmlDuration.xs:108:9");
		Assert.isTrue(months >= 0,
				"/data/home/builduser/xMDP/workspace/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/xml/XmlDuration.xs:109:9");
		Assert.isTrue(hours >= 0,
				"/data/home/builduser/xMDP/workspace/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/xml/XmlDuration.xs:110:9");
		Assert.isTrue(minutes >= 0,
				"/data/home/builduser/xMDP/workspace/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/xml/XmlDuration.xs:111:9");
		Assert.isTrue(seconds >= 0,
				"/data/home/builduser/xMDP/workspace/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/xml/XmlDuration.xs:112:9");
		Assert.isTrue(nanos >= 0 && nanos <= 999999999,
				"/data/home/builduser/xMDP/workspace/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/xml/XmlDuration.xs:113:9");
		// Both parts are built with sign 1, so the duration's direction is held only in _sign.
		YearMonthDuration yearMonth_ = YearMonthDuration.of(1, years, months);
		DayTimeDuration dayTime_ = DayTimeDuration.of(1, days, hours, minutes, seconds, nanos);
		boolean zero_ = years == 0 && months == 0 && days == 0 && hours == 0 && minutes == 0 && seconds == 0 && nanos == 0;
		// A non-zero duration gets sign 1 unless -1 was asked for, so of(0, 0, 0, 1, 0, 0, 0, 0)
		// yields sign 1. An all-zero duration gets 0 even when -1 is passed.
		byte sign_ = (byte) (zero_ ? 0 : (sign == -1 ? -1 : 1));
		return XmlDuration.newWithFields(yearMonth_, sign_, dayTime_);
	}

	/**
	 * Parses a duration string.
	 * @param duration the duration string
	 * @return duration on success, null for invalid strings
	 */
	public static XmlDuration parse(String duration)
	{
		int sign_ = 0;
		int i = 0;
		// A leading minus sets the sign and moves the start index i past it. The P must then sit
		// at i, or the string is rejected.
		if (StringFunction.startsWith(duration, "-")) {
			sign_ = -1;
			i = 1;
		} else {
			sign_ = 1;
		}
		if (!StringFunction.startsWith(duration, "P", i)) {
			return null;
		}
		YearMonthDuration yearMonth_ = XmlDuration.yearMonthZero;
		DayTimeDuration dayTime_ = XmlDuration.dayTimeZero;
		int sepY = StringFunction.indexOf(duration, "Y");
		int sepM = StringFunction.indexOf(duration, "M");
		int sepT = StringFunction.indexOf(duration, "T");
		int sepD = StringFunction.indexOf(duration, "D");
		// The branch depends on first positions: an M before the T, or with no T, means months,
		// and an M after it means minutes. For PT5M, sepM at 3 lies after sepT at 1, so the string
		// goes to the day-time branch.
		if (sepY != -1 || (sepM != -1 && (sepT == -1 || sepM <= sepT))) {
			// Year-month or mixed
			if (sepM != -1 && (sepT == -1 || sepM < sepT)) {
				// When months are present, the split point moves from the Y to the M, so the
				// year-month slice ends after the months.
				sepY = sepM;
			}
			if (sepD != -1 || sepT != -1) {
				// Mixed
				String ym = StringFunction.slice(duration, i, sepY + 1);
				String dt = CharBuffer.join2("P", StringFunction.slice(duration, sepY + 1));
				yearMonth_ = YearMonthDuration.parse(ym);
				dayTime_ = DayTimeDuration.parse(dt);
				if (yearMonth_ == null || dayTime_ == null) {
					return null;
				}
			} else {
				// Year-month only
				yearMonth_ = YearMonthDuration.parse(StringFunction.slice(duration, i));
				if (yearMonth_ == null) {
					return null;
				}
			}
		} else {
			// Day-time only
			String dt = i != 0 ? StringFunction.slice(duration, i) : duration;
			dayTime_ = DayTimeDuration.parse(dt);
			if (dayTime_ == null) {
				return null;
			}
		}
		// Whichever part the string lacked keeps its zero default, so this test and the later
		// getters work on every branch.
		boolean zero_ = yearMonth_.getYears() == 0 && yearMonth_.getMonths() == 0 && dayTime_.getDays() == 0 && dayTime_.getHours() == 0 && dayTime_.getMinutes() == 0 && dayTime_.getSeconds() == 0 && dayTime_.getNanos() == 0;
		byte sign__ = (byte) (zero_ ? 0 : (sign_ == -1 ? -1 : 1));
		return XmlDuration.newWithFields(yearMonth_, sign__, dayTime_);
	}

	private void set_dayTime(DayTimeDuration value)
	{
		_dayTime_ = value;
	}

	private void set_yearMonth(YearMonthDuration value)
	{
		_yearMonth_ = value;
	}

	/**
	 * Returns the duration as lexical xs:duration
	 */
	@Override
	public String toString()
	{
		// The minus is written once in front, and the parts supply their own text. With both parts
		// present, the day-time text loses its first character, so P1Y and PT2H combine into
		// P1YT2H.
		String sign = _sign == -1 ? "-" : "";
		YearMonthDuration ym = get_yearMonth();
		DayTimeDuration dt = get_dayTime();
		// A year-month part with sign 0 is left out, and only the day-time text follows the sign.
		if (ym.getSign() != 0) {
			if (dt.getSign() != 0) {
				return CharBuffer.join3(sign, ym.toString(), StringFunction.slice(dt.toString(), 1));
			} else {
				return CharBuffer.join2(sign, ym.toString());
			}
		} else {
			return CharBuffer.join2(sign, dt.toString());
		}
	}

	/**
	 * Creates a LocalTime from a xs:duration if possible.
	 * Duration must not be negative, may only contain a day-time part
	 * and its normalized days must be zero.
	 * @return time on success, null if conversion is not possible
	 * @see com::sap::xscript::data::LocalTime
	 */
	public LocalTime toTime()
	{
		YearMonthDuration ym = get_yearMonth();
		// The day-time part is normalized before the check, so the days test sees the normalized
		// value.
		DayTimeDuration dt = get_dayTime().normalize();
		if (getSign() == -1 || ym.getSign() != 0 || dt.getDays() != 0) {
			return null;
		}
		return LocalTime.of(dt.getHours(), dt.getMinutes(), dt.getSeconds(), dt.getNanos());
	}

	private static XmlDuration newWithFields(YearMonthDuration yearMonth_, byte sign_, DayTimeDuration dayTime_)
	{
		XmlDuration instance = new XmlDuration();
		instance.set_yearMonth(yearMonth_);
		instance._sign = sign_;
		instance.set_dayTime(dayTime_);
		return instance;
	}

	private YearMonthDuration _yearMonth_;

	/**
	 * These zero parts are what parse uses for whichever half the string does not contain.
	 */
	private static final YearMonthDuration yearMonthZero = YearMonthDuration.of(0, 0, 0);

	private static final DayTimeDuration dayTimeZero = DayTimeDuration.of(0, 0, 0, 0, 0, 0);
}
