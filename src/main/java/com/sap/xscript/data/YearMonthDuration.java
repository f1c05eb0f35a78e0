/*
 * Holds a signed duration of whole years and months, created only through of, which checks the
 * counts and gives a zero duration sign 0. parse reads text such as -P1Y2M and returns null on
 * failure, and toString writes that form back. compareTo and hashCode work on the normalised form,
 * so P1Y and P12M are equal. equals and the instance and static comparison helpers all route
 * through compareTo.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.StringOperator;

public class YearMonthDuration extends DataValue {
	/**
	 * Always -1, 0 or 1; of makes it 0 whenever both counts are zero.
	 */
	private byte my_sign = 0;

	/**
	 * Counts are stored as given and not normalised, so months may be 12 or more.
	 */
	private int my_years = 0;

	private int my_months = 0;

	private YearMonthDuration() {
	}

	public static YearMonthDuration castOptional(DataValue value) {
		return Any_asNullable_data_YearMonthDuration.cast(value);
	}

	public static YearMonthDuration castRequired(DataValue value) {
		return Any_as_data_YearMonthDuration.cast(value);
	}

	public static int compare(YearMonthDuration value1, YearMonthDuration value2) {
		return value1.compareTo(value2);
	}

	public int compareTo(YearMonthDuration other) {
		// Signs are compared first: any negative is below zero and zero is below any positive,
		// e.g. -P1Y against P1M gives -1 - 1 = -2.
		int diff = my_sign - other.my_sign;
		if (diff != 0) {
			return diff;
		}

		// Normalising both sides lets P14M and P1Y2M compare as equal.
		YearMonthDuration self = normalize();
		YearMonthDuration o = other.normalize();

		// Magnitudes are compared and the result is scaled by the shared sign, so for two negatives
		// the larger magnitude counts as smaller.
		diff = self.my_years - o.my_years;
		if (diff != 0) {
			return diff * my_sign;
		}

		diff = self.my_months - o.my_months;
		return diff * my_sign;
	}

	public static boolean equal(YearMonthDuration value1, YearMonthDuration value2) {
		// Two nulls are equal and a single null is unequal; compareTo is reached only when both
		// are present.
		if (value1 == null || value2 == null) {
			return (value1 == null) == (value2 == null);
		}
		return value1.compareTo(value2) == 0;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof YearMonthDuration && this.compareTo((YearMonthDuration) other) == 0;
	}

	public DataType getDataType() {
		return BasicType.YEAR_MONTH_DURATION;
	}

	public int getMonths() {
		return my_months;
	}

	public int getSign() {
		return my_sign;
	}

	public int getYears() {
		return my_years;
	}

	public boolean greaterEqual(YearMonthDuration other) {
		return compareTo(other) >= 0;
	}

	public boolean greaterThan(YearMonthDuration other) {
		return compareTo(other) > 0;
	}

	/**
	 * Hashes the normalised string form, so P1Y and P12M hash the same, as equals treats them as
	 * equal.
	 */
	public int hashCode() {
		return PearsonHashing.hashString(normalize().toString());
	}

	public boolean lessEqual(YearMonthDuration other) {
		return compareTo(other) <= 0;
	}

	public boolean lessThan(YearMonthDuration other) {
		return compareTo(other) < 0;
	}

	/**
	 * Moves whole years out of the month count and keeps the sign, e.g. 1 year 26 months becomes 3
	 * years 2 months.
	 */
	public YearMonthDuration normalize() {
		int months = my_months;
		int monthsRem = months % 12;
		int years = my_years + months / 12;
		return YearMonthDuration.of(my_sign, years, monthsRem);
	}

	public boolean notEqual(YearMonthDuration other) {
		return compareTo(other) != 0;
	}

	public static YearMonthDuration of(int sign, int years, int months) {
		// The sign range is checked before zeroing, so even a zero duration needs a sign of -1, 0
		// or 1.
		Assert.isTrue(sign >= -1 && sign <= 1, "/data/home/builder/xMDP/workspace/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/data/CalendarTypes.xs:3070:9");
		sign = (years == 0 && months == 0) ? 0 : sign;
		Assert.isTrue(years >= 0, "/data/home/builder/xMDP/workspace/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/data/CalendarTypes.xs:3076:9");
		Assert.isTrue(months >= 0, "/data/home/builder/xMDP/workspace/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/data/CalendarTypes.xs:3077:9");
		return newWithFields((byte) sign, years, months);
	}

	/**
	 * Accepts an optional '-', then 'P', then either years with 'Y' optionally followed by months
	 * with 'M', or months alone with 'M'; nothing may follow. Example: "-P1Y2M" gives sign -1, 1
	 * year and 2 months, while "P14M" keeps 14 unnormalised months.
	 */
	public static YearMonthDuration parse(String text) {
		try {
			DateTimeParser parser = DateTimeParser.getInstance("YearMonthDuration", text);
			int sign = parser.lookingAt('-') ? -1 : 1;
			parser.assertNext('P');
			int number1 = parser.nextNumberP();
			int years, months;
			if (parser.lookingAt('Y')) {
				years = number1;
				if (parser.hasMore()) {
					months = parser.nextNumberP();
					parser.assertNext('M');
				} else {
					months = 0;
				}
			} else {
				parser.assertNext('M');
				months = number1;
				years = 0;
			}
			parser.assertDone();
			return YearMonthDuration.of(sign, years, months);
		} catch (RuntimeException error) {
			Ignore.valueOf_error(error);
			return null;
		}
	}

	public static boolean static_greaterEqual(YearMonthDuration value1, YearMonthDuration value2) {
		return value1.compareTo(value2) >= 0;
	}

	public static boolean static_greaterThan(YearMonthDuration value1, YearMonthDuration value2) {
		return value1.compareTo(value2) > 0;
	}

	public static boolean static_lessEqual(YearMonthDuration value1, YearMonthDuration value2) {
		return value1.compareTo(value2) <= 0;
	}

	public static boolean static_lessThan(YearMonthDuration value1, YearMonthDuration value2) {
		return value1.compareTo(value2) < 0;
	}

	public static boolean static_notEqual(YearMonthDuration value1, YearMonthDuration value2) {
		// Null handling mirrors equal: exactly one null counts as not equal.
		if (value1 == null || value2 == null) {
			return (value1 == null) != (value2 == null);
		}
		return value1.compareTo(value2) != 0;
	}

	/**
	 * Writes the stored, unnormalised counts and leaves out a part that is zero.
	 */
	public String toString() {
		CharBuffer out = new CharBuffer();
		if (my_sign == -1) {
			out.add('-');
		}
		out.add('P');
		int years = my_years;
		if (years != 0) {
			out.append(IntFunction.toString(years));
			out.add('Y');
		}
		int months = my_months;
		if (months != 0) {
			out.append(IntFunction.toString(months));
			out.add('M');
		}
		String result = out.toString();
		// With both counts zero only the prefix is left, and that is written as P0M.
		if (StringOperator.equal(result, "P") || StringOperator.equal(result, "-P")) {
			result = "P0M";
		}
		return result;
	}

	/**
	 * Sets the fields with no checks; of is its only caller and does the validation.
	 */
	private static YearMonthDuration newWithFields(byte sign, int years, int months) {
		YearMonthDuration result = new YearMonthDuration();
		result.my_sign = sign;
		result.my_years = years;
		result.my_months = months;
		return result;
	}
}
