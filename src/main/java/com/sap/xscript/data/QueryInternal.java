/*
 * Evaluates query expressions (filters, function calls, operator calls, property references and
 * property paths) against one structured value and reduces each to a single data value.
 * matchFilter is the usual entry point. It hands the filter to evaluate, which walks the
 * expression tree recursively and dispatches each node by its kind, so a node's arguments are
 * evaluated before the function or operator that consumes them. A null result stands for an
 * unknown value and mostly propagates outward, except where the comparison, AND and OR rules
 * settle it to a boolean. Numeric operators choose a common type by a fixed precedence of data
 * type codes, and the only shared state is one immutable divisor constant.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.DecimalFunction;
import com.sap.xscript.core.DecimalMath;
import com.sap.xscript.core.DecimalOperator;
import com.sap.xscript.core.DoubleMath;
import com.sap.xscript.core.IntegerOperator;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringFunction;

import java.math.BigDecimal;

/**
 * Declared abstract and holds only static members, so it serves as a namespace of evaluation
 * routines rather than something to instantiate.
 */
public abstract class QueryInternal
{
    /**
     * Ten to the ninth, the number of nanoseconds in a second; FRACTIONAL_SECONDS divides a
     * nanosecond count by it to get a fraction of a second.
     */
    private static final BigDecimal DECIMAL_POSITIVE_1000000000;

    static
    {
        // Built from a string so the BigDecimal holds the exact integer value with scale zero.
        DECIMAL_POSITIVE_1000000000 = new BigDecimal("1000000000");
    }

    /**
     * Evaluates one function call node. Each case first evaluates its own arguments against the
     * structure, then applies the function only to values of the kinds it handles. For any other
     * argument kind, or a null argument, the case leaves the result null, so callers see null
     * rather than an error. Function codes with no case throw a DataQueryException naming the
     * function.
     */
    public static DataValue applyFunction(final QueryFunctionCall call, final StructureBase structure)
    {
        final QueryFunction function = call.getQueryFunction();

        // Stays null unless a case recognises its arguments; null is the "no value" result
        // returned at the end.
        DataValue value = null;

        switch (function.getCode())
        {
            // The two-argument string tests share one pattern. Both arguments go through
            // evaluateString, which turns non-string values into their toString text, and the test
            // runs only when both are non-null; otherwise the result stays null rather than false,
            // and matchFilter later treats that null as no match.
            case QueryFunctionCode.CONTAINS: // includes
            {
                final StringValue string1 = evaluateString(call.getCallArguments().getNullable(0), structure);
                final StringValue string2 = evaluateString(call.getCallArguments().getNullable(1), structure);

                if ((string1 != null) && (string2 != null))
                {
                    value = BooleanValue.of(StringFunction.includes(string1.getValue(), string2.getValue()));
                }

                break;
            }
            case QueryFunctionCode.ENDS_WITH: // ends with
            {
                final StringValue string1 = evaluateString(call.getCallArguments().getNullable(0), structure);
                final StringValue string2 = evaluateString(call.getCallArguments().getNullable(1), structure);

                if ((string1 != null) && (string2 != null))
                {
                    value = BooleanValue.of(StringFunction.endsWith(string1.getValue(), string2.getValue()));
                }

                break;
            }
            case QueryFunctionCode.STARTS_WITH: // starts with
            {
                final StringValue string1 = evaluateString(call.getCallArguments().getNullable(0), structure);
                final StringValue string2 = evaluateString(call.getCallArguments().getNullable(1), structure);

                if ((string1 != null) && (string2 != null))
                {
                    value = BooleanValue.of(StringFunction.startsWith(string1.getValue(), string2.getValue()));
                }

                break;
            }
            // LENGTH evaluates its argument without string conversion so binary and list values
            // keep their own kinds. A string reports Java String length, which counts UTF-16 code
            // units; a binary value reports its array length; a list reports its own length(). Any
            // other kind, including numbers and dates, leaves the result null.
            case QueryFunctionCode.LENGTH: // length
            {
                final DataValue parameterValue = evaluate(call.getCallArguments().getNullable(0), structure);
                if (parameterValue instanceof StringValue)
                {
                    value = IntValue.of(((StringValue) parameterValue).getValue().length());
                    break;
                }
                if (parameterValue instanceof BinaryValue)
                {
                    value = IntValue.of(((BinaryValue) parameterValue).getValue().length);
                    break;
                }
                if (parameterValue instanceof ListBase)
                {
                    value = IntValue.of(((ListBase) parameterValue).length());
                    break;
                }
                break;
            }
            // INDEX_OF returns whatever StringFunction.indexOf yields, wrapped as an IntValue; as
            // with the other string tests, a null on either side leaves the result null.
            case QueryFunctionCode.INDEX_OF: // index of
            {
                final StringValue string1 = evaluateString(call.getCallArguments().getNullable(0), structure);
                final StringValue string2 = evaluateString(call.getCallArguments().getNullable(1), structure);

                if ((string1 != null) && (string2 != null))
                {
                    value = IntValue.of(StringFunction.indexOf(string1.getValue(), string2.getValue()));
                }

                break;
            }
            // SUBSTRING takes two or three arguments. The string and the start must both be
            // non-null; the start is evaluated with evaluate rather than evaluateString so it
            // stays numeric, then QueryNumber.getInt converts it to an int.
            case QueryFunctionCode.SUBSTRING: // substring
            {
                final StringValue string = evaluateString(call.getCallArguments().getNullable(0), structure);

                final DataValue start = evaluate(call.getCallArguments().getNullable(1), structure);

                if ((string != null) && (start != null))
                {
                    final int startValue = QueryNumber.getInt(start);

                    // The third argument is read only when present. If it is present but evaluates
                    // to null, the result stays null rather than falling back to the two-argument
                    // form.
                    if (call.getCallArguments().length() >= 3)
                    {
                        final DataValue end = evaluate(call.getCallArguments().getNullable(2), structure);

                        if (end != null)
                        {
                            final int endValue = QueryNumber.getInt(end);

                            value = StringValue.of(StringFunction.substr(string.getValue(), startValue, endValue));
                        }
                    }
                    else
                    {
                        // Two-argument form, reached only when fewer than three arguments were
                        // given; StringFunction.substr is called with the start alone.
                        value = StringValue.of(StringFunction.substr(string.getValue(), startValue));
                    }
                }

                break;
            }
            // TO_LOWER, TO_UPPER and TRIM each take one argument, coerced to text by
            // evaluateString, and return null for a null argument.
            case QueryFunctionCode.TO_LOWER: // to lower case
            {
                final StringValue string = evaluateString(call.getCallArguments().getNullable(0), structure);

                if (string != null)
                {
                    value = StringValue.of(StringFunction.toLowerCase(string.getValue()));
                }

                break;
            }
            case QueryFunctionCode.TO_UPPER: // to upper case
            {
                final StringValue string = evaluateString(call.getCallArguments().getNullable(0), structure);

                if (string != null)
                {
                    value = StringValue.of(StringFunction.toUpperCase(string.getValue()));
                }

                break;
            }
            case QueryFunctionCode.TRIM: // trim
            {
                final StringValue string = evaluateString(call.getCallArguments().getNullable(0), structure);

                if (string != null)
                {
                    value = StringValue.of(StringFunction.trim(string.getValue()));
                }

                break;
            }
            // CONCAT joins exactly the first two arguments; further arguments are not read. A
            // non-string argument contributes its toString text, and a null on either side yields
            // null rather than the other string.
            case QueryFunctionCode.CONCAT: // concat
            {
                final StringValue string1 = evaluateString(call.getCallArguments().getNullable(0), structure);
                final StringValue string2 = evaluateString(call.getCallArguments().getNullable(1), structure);

                if ((string1 != null) && (string2 != null))
                {
                    value = StringValue.of(CharBuffer.join2(string1.getValue(), string2.getValue()));
                }

                break;
            }
            // YEAR, MONTH and DAY accept LocalDate, LocalDateTime and GlobalDateTime; a LocalTime
            // or any other kind leaves the result null. Each branch breaks right after assigning,
            // so the later instanceof tests are skipped.
            case QueryFunctionCode.YEAR: // year
            {
                final DataValue parameterValue = evaluate(call.getCallArguments().getNullable(0), structure);
                if (parameterValue instanceof LocalDate)
                {
                    value = IntValue.of(((LocalDate) parameterValue).getYear());
                    break;
                }
                if (parameterValue instanceof LocalDateTime)
                {
                    value = IntValue.of(((LocalDateTime) parameterValue).getYear());
                    break;
                }
                if (parameterValue instanceof GlobalDateTime)
                {
                    value = IntValue.of(((GlobalDateTime) parameterValue).getYear());
                    break;
                }
                break;
            }
            case QueryFunctionCode.MONTH: // month
            {
                final DataValue parameterValue = evaluate(call.getCallArguments().getNullable(0), structure);
                if (parameterValue instanceof LocalDate)
                {
                    value = IntValue.of(((LocalDate) parameterValue).getMonth());
                    break;
                }
                if (parameterValue instanceof LocalDateTime)
                {
                    value = IntValue.of(((LocalDateTime) parameterValue).getMonth());
                    break;
                }
                if (parameterValue instanceof GlobalDateTime)
                {
                    value = IntValue.of(((GlobalDateTime) parameterValue).getMonth());
                    break;
                }
                break;
            }
            case QueryFunctionCode.DAY: // day
            {
                final DataValue parameterValue = evaluate(call.getCallArguments().getNullable(0), structure);
                if (parameterValue instanceof LocalDate)
                {
                    value = IntValue.of(((LocalDate) parameterValue).getDay());
                    break;
                }
                if (parameterValue instanceof LocalDateTime)
                {
                    value = IntValue.of(((LocalDateTime) parameterValue).getDay());
                    break;
                }
                if (parameterValue instanceof GlobalDateTime)
                {
                    value = IntValue.of(((GlobalDateTime) parameterValue).getDay());
                    break;
                }
                break;
            }
            // HOUR, MINUTE and SECOND follow the date-part cases but accept LocalTime instead of
            // LocalDate, so a LocalDate argument yields null here.
            case QueryFunctionCode.HOUR: // hour
            {
                final DataValue parameterValue = evaluate(call.getCallArguments().getNullable(0), structure);
                if (parameterValue instanceof LocalTime)
                {
                    value = IntValue.of(((LocalTime) parameterValue).getHour());
                    break;
                }
                if (parameterValue instanceof LocalDateTime)
                {
                    value = IntValue.of(((LocalDateTime) parameterValue).getHour());
                    break;
                }
                if (parameterValue instanceof GlobalDateTime)
                {
                    value = IntValue.of(((GlobalDateTime) parameterValue).getHour());
                    break;
                }
                break;
            }
            case QueryFunctionCode.MINUTE: // minute
            {
                final DataValue parameterValue = evaluate(call.getCallArguments().getNullable(0), structure);
                if (parameterValue instanceof LocalTime)
                {
                    value = IntValue.of(((LocalTime) parameterValue).getMinute());
                    break;
                }
                if (parameterValue instanceof LocalDateTime)
                {
                    value = IntValue.of(((LocalDateTime) parameterValue).getMinute());
                    break;
                }
                if (parameterValue instanceof GlobalDateTime)
                {
                    value = IntValue.of(((GlobalDateTime) parameterValue).getMinute());
                    break;
                }
                break;
            }
            case QueryFunctionCode.SECOND: // second
            {
                final DataValue parameterValue = evaluate(call.getCallArguments().getNullable(0), structure);
                if (parameterValue instanceof LocalTime)
                {
                    value = IntValue.of(((LocalTime) parameterValue).getSecond());
                    break;
                }
                if (parameterValue instanceof LocalDateTime)
                {
                    value = IntValue.of(((LocalDateTime) parameterValue).getSecond());
                    break;
                }
                if (parameterValue instanceof GlobalDateTime)
                {
                    value = IntValue.of(((GlobalDateTime) parameterValue).getSecond());
                    break;
                }
                break;
            }
            // FRACTIONAL_SECONDS turns the nanosecond field into a decimal fraction of a second,
            // returned as a DecimalValue. Example: a time with 250,000,000 nanoseconds gives
            // 250000000 / 1000000000 = 0.25. Arguments of non-time kinds leave the result null.
            case QueryFunctionCode.FRACTIONAL_SECONDS: // fractional seconds
            {
                final DataValue parameterValue = evaluate(call.getCallArguments().getNullable(0), structure);
                // Local alias of the shared constant, used by all three branches below.
                final BigDecimal billion = DECIMAL_POSITIVE_1000000000;
                if (parameterValue instanceof LocalTime)
                {
                    // The nanosecond count is converted to a decimal, passed to DecimalMath.round
                    // with 9, and then divided by the billion constant; the same three-step
                    // expression is repeated for each accepted type.
                    value =
                        DecimalValue.of(DecimalOperator.divide(
                            DecimalMath.round(DecimalFunction.fromInt(((LocalTime) parameterValue).getNano()), 9),
                            billion));
                    break;
                }
                if (parameterValue instanceof LocalDateTime)
                {
                    value =
                        DecimalValue.of(DecimalOperator.divide(
                            DecimalMath.round(DecimalFunction.fromInt(((LocalDateTime) parameterValue).getNano()), 9),
                            billion));
                    break;
                }
                if (parameterValue instanceof GlobalDateTime)
                {
                    value =
                        DecimalValue.of(DecimalOperator.divide(
                            DecimalMath.round(DecimalFunction.fromInt(((GlobalDateTime) parameterValue).getNano()), 9),
                            billion));
                    break;
                }
                break;
            }
            // DATE passes a LocalDate argument through unchanged and takes the date part of either
            // date-time kind through getDate. TIME below follows the same scheme, passing a
            // LocalTime through and using getTime for the date-time kinds.
            case QueryFunctionCode.DATE: // date
            {
                final DataValue parameterValue = evaluate(call.getCallArguments().getNullable(0), structure);
                if (parameterValue instanceof LocalDate)
                {
                    value = (LocalDate) parameterValue;
                    break;
                }
                if (parameterValue instanceof LocalDateTime)
                {
                    value = ((LocalDateTime) parameterValue).getDate();
                    break;
                }
                if (parameterValue instanceof GlobalDateTime)
                {
                    value = ((GlobalDateTime) parameterValue).getDate();
                    break;
                }
                break;
            }
            case QueryFunctionCode.TIME: // time
            {
                final DataValue parameterValue = evaluate(call.getCallArguments().getNullable(0), structure);
                if (parameterValue instanceof LocalTime)
                {
                    value = (LocalTime) parameterValue;
                    break;
                }
                if (parameterValue instanceof LocalDateTime)
                {
                    value = ((LocalDateTime) parameterValue).getTime();
                    break;
                }
                if (parameterValue instanceof GlobalDateTime)
                {
                    value = ((GlobalDateTime) parameterValue).getTime();
                    break;
                }
                break;
            }
            // TOTAL_OFFSET_MINUTES handles only GlobalDateTime; every other kind, including
            // LocalDateTime, gives null. The int from getOffset is returned without any unit
            // conversion.
            case QueryFunctionCode.TOTAL_OFFSET_MINUTES: // offset
            {
                final DataValue parameterValue = evaluate(call.getCallArguments().getNullable(0), structure);
                if (parameterValue instanceof GlobalDateTime)
                {
                    value = IntValue.of(((GlobalDateTime) parameterValue).getOffset());
                    break;
                }
                break;
            }
            // NOW reads no arguments and does not use the structure, so it yields a value even
            // when evaluate is given a null structure.
            case QueryFunctionCode.NOW: // now
            {
                value = GlobalDateTime.now();
                break;
            }
            // MIN_DATE_TIME and MAX_DATE_TIME return at once instead of breaking. The effect is
            // the same as assigning value, because nothing runs between the switch and the final
            // return. The arguments run year, month, day, hour, minute, second and nanosecond,
            // giving the first instant of year 0 and the last nanosecond of year 9999.
            case QueryFunctionCode.MIN_DATE_TIME: // minimum date time
            {
                return GlobalDateTime.of(0, 1, 1,
                    0, 0, 0, 0);
            }
            case QueryFunctionCode.MAX_DATE_TIME: // maximum date time
            {
                return GlobalDateTime
                    .of(9999, 12, 31,
                        23, 59, 59, 999999999);
            }
            // ROUND, FLOOR and CEILING keep binary floating point for float and double input and
            // use decimal arithmetic for everything else. A FloatValue is read through
            // QueryNumber.getDouble, so its result is a DoubleValue, not a FloatValue.
            case QueryFunctionCode.ROUND: // round
            {
                final DataValue parameterValue = evaluate(call.getCallArguments().getNullable(0), structure);
                if (parameterValue != null)
                {
                    if ((parameterValue instanceof FloatValue) || (parameterValue instanceof DoubleValue))
                    {
                        value = DoubleValue.of(DoubleMath.round(QueryNumber.getDouble(parameterValue)));
                    }
                    else
                    {
                        // Every non-floating input, integral ones included, is converted by
                        // QueryNumber.getDecimal, so the result is always a DecimalValue here;
                        // whether a non-numeric kind is accepted depends on that conversion.
                        value = DecimalValue.of(DecimalMath.round(QueryNumber.getDecimal(parameterValue)));
                    }
                }
                break;
            }
            case QueryFunctionCode.FLOOR: // floor
            {
                final DataValue parameterValue = evaluate(call.getCallArguments().getNullable(0), structure);
                if (parameterValue != null)
                {
                    if ((parameterValue instanceof FloatValue) || (parameterValue instanceof DoubleValue))
                    {
                        value = DoubleValue.of(DoubleMath.floor(QueryNumber.getDouble(parameterValue)));
                    }
                    else
                    {
                        value = DecimalValue.of(DecimalMath.floor(QueryNumber.getDecimal(parameterValue)));
                    }
                }
                break;
            }
            case QueryFunctionCode.CEILING: // ceiling
            {
                final DataValue parameterValue = evaluate(call.getCallArguments().getNullable(0), structure);
                if (parameterValue != null)
                {
                    if ((parameterValue instanceof FloatValue) || (parameterValue instanceof DoubleValue))
                    {
                        value = DoubleValue.of(DoubleMath.ceil(QueryNumber.getDouble(parameterValue)));
                    }
                    else
                    {
                        value = DecimalValue.of(DecimalMath.ceil(QueryNumber.getDecimal(parameterValue)));
                    }
                }
                break;
            }
            // Codes with no case here throw instead of returning null, so an unsupported function
            // fails the whole evaluation rather than yielding a null that would read as no match.
            default:
            {
                throw DataQueryException.withMessage(CharBuffer.join2("Unsupported function call: ",
                    ObjectFunction.toString(function)));
            }
        }

        // Null here means a null argument, or an argument kind the selected case does not handle.
        return value;
    }

    /**
     * Evaluates an operator node. The argument count selects the unary or the binary table, the
     * operands are evaluated before the operator code is examined, and a code that the selected
     * table does not handle throws DataQueryException. Comparisons and logic produce BooleanValue;
     * arithmetic produces a numeric value, or null when an operand is null.
     */
    public static DataValue applyOperator(final QueryOperatorCall call, final StructureBase structure)
    {
        final QueryOperator operator = call.getQueryOperator();

        final DataValueList arguments;

        arguments = call.getCallArguments();

        DataValue value = null;

        // Exactly one argument means unary. Every other count, including zero, takes the binary
        // path, which reads only the first two arguments.
        if (arguments.length() == 1)
        {
            // Unary operators

            final DataValue operand = evaluate(arguments.getNullable(0), structure);

            switch (operator.getCode())
            {
                // NEGATE keeps the operand's type for double, float, decimal and integer values;
                // every other kind is read as a long and negated as a LongValue.
                case QueryOperatorCode.NEGATE: // negate
                {
                    if (operand != null)
                    {

                        if (operand instanceof DoubleValue)
                        {
                            value = DoubleValue.of(-DoubleValue.unwrap((DoubleValue) operand));
                        }
                        else if (operand instanceof FloatValue)
                        {
                            value = FloatValue.of(-FloatValue.unwrap((FloatValue) operand));
                        }
                        else if (operand instanceof DecimalValue)
                        {
                            value = DecimalValue.of(DecimalOperator.negate(DecimalValue.unwrap((DecimalValue) operand)));
                        }
                        else if (operand instanceof IntegerValue)
                        {
                            value = IntegerValue.of(IntegerOperator.negate(IntegerValue.unwrap((IntegerValue) operand)));
                        }
                        else
                        {
                            // Any kind not matched above comes back as a LongValue, whatever its
                            // own type. Under Java long arithmetic, 0 - Long.MIN_VALUE wraps back
                            // to Long.MIN_VALUE.
                            value = LongValue.of(0 - QueryNumber.getLong(operand));
                        }
                    }

                    break;
                }
                // NOT on a null operand leaves null, so a negated unknown stays unknown; a
                // non-null operand is read with BooleanValue.unwrap.
                case QueryOperatorCode.NOT: // not
                {
                    if (operand != null)
                    {
                        value = BooleanValue.of(!BooleanValue.unwrap(operand));
                    }

                    break;
                }
                // Only NEGATE and NOT exist in unary form; any other operator code called with one
                // argument throws here.
                default:
                {
                    throw DataQueryException.withMessage(CharBuffer.join2(
                        CharBuffer.join2("Unexpected ", ObjectFunction.toString(operator)), " call"));
                }
            }
        }
        else
        {
            // Binary operators

            final DataValue arg0 = arguments.getNullable(0);
            // getNullable is used for both operands, so a null slot reaches evaluate, which
            // returns null for it.
            final DataValue arg1 = arguments.getNullable(1);

            // Both operands are evaluated up front, so AND and OR below do not short-circuit
            // evaluation. An undefined-property error in the right operand is thrown even when the
            // left operand is false.
            DataValue left = evaluate(arg0, structure);
            DataValue right = evaluate(arg1, structure);

            // Compare an enum with a number by the enum's underlying value
            if (eitherIsEnum(left, right))
            {
                // When one side is numeric, the other side is replaced by its underlying value
                // from getEnumValue, which throws if that side is not an EnumValue. When neither
                // side is numeric, both stay as they are, and the comparison cases below hand them
                // to DataEquality or DataComparer.
                if (left != null && left.getDataType().isNumber())
                {
                    right = getEnumValue(right).getValue();
                }
                else if (right != null && right.getDataType().isNumber())
                {
                    left = getEnumValue(left).getValue();
                }
            }

            // Data type codes: 12 double, 11 float, 10 decimal, 9 integer, otherwise long
            switch (operator.getCode())
            {
                // Arithmetic picks one result type from both operands, testing double first, then
                // float, decimal and integer, and falling back to long. Example: a decimal plus a
                // long fails the double and float tests and passes eitherIs(10, ...), so both
                // sides are converted with QueryNumber.getDecimal and the result is a
                // DecimalValue. A float plus a decimal yields a FloatValue, because float is
                // tested before decimal.
                case QueryOperatorCode.ADD: // add
                {
                    // A null operand on either side leaves the result null, so arithmetic on an
                    // unknown value stays unknown.
                    if ((left != null) && (right != null))
                    {
                        if (eitherIs(12, left, right))
                        {
                            value = DoubleValue.of(QueryNumber.getDouble(left) + QueryNumber.getDouble(right));
                        }
                        else if (eitherIs(11, left, right))
                        {
                            value = FloatValue.of(QueryNumber.getFloat(left) + QueryNumber.getFloat(right));
                        }
                        else if (eitherIs(10, left, right))
                        {
                            value =
                                DecimalValue.of(DecimalOperator.add(QueryNumber.getDecimal(left),
                                    QueryNumber.getDecimal(right)));
                        }
                        else if (eitherIs(9, left, right))
                        {
                            value =
                                IntegerValue.of(IntegerOperator.add(QueryNumber.getInteger(left),
                                    QueryNumber.getInteger(right)));
                        }
                        else
                        {
                            // The long fallback covers every remaining kind, converted by
                            // QueryNumber.getLong; long addition wraps silently on overflow under
                            // Java rules.
                            value = LongValue.of(QueryNumber.getLong(left) + QueryNumber.getLong(right));
                        }
                    }

                    break;
                }
                // SUBTRACT, MULTIPLY, DIVIDE and MODULO repeat ADD's type selection exactly, so a
                // change to the precedence has to be made in every case to keep them consistent.
                case QueryOperatorCode.SUBTRACT: // subtract
                {
                    if ((left != null) && (right != null))
                    {
                        if (eitherIs(12, left, right))
                        {
                            value = DoubleValue.of(QueryNumber.getDouble(left) - QueryNumber.getDouble(right));
                        }
                        else if (eitherIs(11, left, right))
                        {
                            value = FloatValue.of(QueryNumber.getFloat(left) - QueryNumber.getFloat(right));
                        }
                        else if (eitherIs(10, left, right))
                        {
                            value =
                                DecimalValue.of(DecimalOperator.subtract(QueryNumber.getDecimal(left),
                                    QueryNumber.getDecimal(right)));
                        }
                        else if (eitherIs(9, left, right))
                        {
                            value =
                                IntegerValue.of(IntegerOperator.subtract(QueryNumber.getInteger(left),
                                    QueryNumber.getInteger(right)));
                        }
                        else
                        {
                            value = LongValue.of(QueryNumber.getLong(left) - QueryNumber.getLong(right));
                        }
                    }

                    break;
                }
                case QueryOperatorCode.MULTIPLY: // multiply
                {
                    if ((left != null) && (right != null))
                    {
                        if (eitherIs(12, left, right))
                        {
                            value = DoubleValue.of(QueryNumber.getDouble(left) * QueryNumber.getDouble(right));
                        }
                        else if (eitherIs(11, left, right))
                        {
                            value = FloatValue.of(QueryNumber.getFloat(left) * QueryNumber.getFloat(right));
                        }
                        else if (eitherIs(10, left, right))
                        {
                            value =
                                DecimalValue.of(DecimalOperator.multiply(QueryNumber.getDecimal(left),
                                    QueryNumber.getDecimal(right)));
                        }
                        else if (eitherIs(9, left, right))
                        {
                            value =
                                IntegerValue.of(IntegerOperator.multiply(QueryNumber.getInteger(left),
                                    QueryNumber.getInteger(right)));
                        }
                        else
                        {
                            value = LongValue.of(QueryNumber.getLong(left) * QueryNumber.getLong(right));
                        }
                    }

                    break;
                }
                case QueryOperatorCode.DIVIDE: // divide
                {
                    if ((left != null) && (right != null))
                    {
                        if (eitherIs(12, left, right))
                        {
                            // Java double division by zero gives infinity or NaN instead of
                            // throwing.
                            value = DoubleValue.of(QueryNumber.getDouble(left) / QueryNumber.getDouble(right));
                        }
                        else if (eitherIs(11, left, right))
                        {
                            value = FloatValue.of(QueryNumber.getFloat(left) / QueryNumber.getFloat(right));
                        }
                        else if (eitherIs(10, left, right))
                        {
                            value =
                                DecimalValue.of(DecimalOperator.divide(QueryNumber.getDecimal(left),
                                    QueryNumber.getDecimal(right)));
                        }
                        else if (eitherIs(9, left, right))
                        {
                            value =
                                IntegerValue.of(IntegerOperator.divide(QueryNumber.getInteger(left),
                                    QueryNumber.getInteger(right)));
                        }
                        else
                        {
                            // A long divisor of zero throws Java's ArithmeticException, which is
                            // not wrapped in DataQueryException here. Long division truncates
                            // toward zero: long operands 7 and 2 give LongValue 3.
                            value = LongValue.of(QueryNumber.getLong(left) / QueryNumber.getLong(right));
                        }
                    }

                    break;
                }
                // In the double, float and long branches, MODULO follows Java remainder rules: the
                // result takes the sign of the dividend, so -7 % 3 is -1.
                case QueryOperatorCode.MODULO: // remainder
                {
                    if ((left != null) && (right != null))
                    {
                        if (eitherIs(12, left, right))
                        {
                            value = DoubleValue.of(QueryNumber.getDouble(left) % QueryNumber.getDouble(right));
                        }
                        else if (eitherIs(11, left, right))
                        {
                            value = FloatValue.of(QueryNumber.getFloat(left) % QueryNumber.getFloat(right));
                        }
                        else if (eitherIs(10, left, right))
                        {
                            value =
                                DecimalValue.of(DecimalOperator.remainder(QueryNumber.getDecimal(left),
                                    QueryNumber.getDecimal(right)));
                        }
                        else if (eitherIs(9, left, right))
                        {
                            value =
                                IntegerValue.of(IntegerOperator.remainder(QueryNumber.getInteger(left),
                                    QueryNumber.getInteger(right)));
                        }
                        else
                        {
                            // A zero long divisor throws ArithmeticException here too.
                            value = LongValue.of(QueryNumber.getLong(left) % QueryNumber.getLong(right));
                        }
                    }

                    break;
                }
                // EQUAL compares numerically whenever at least one side is a number, using the
                // same type precedence as arithmetic. Example: a double 2.0 and a long 2 both take
                // the double branch and become 2.0, so they compare equal.
                case QueryOperatorCode.EQUAL: // equal
                {
                    if ((left != null) && (right != null))
                    {
                        // Only one side needs to be numeric to enter this branch; the other side
                        // is then converted by the QueryNumber getter of the chosen type, whatever
                        // its own kind.
                        if (left.getDataType().isNumber() || right.getDataType().isNumber())
                        {
                            if (eitherIs(12, left, right))
                            {
                                // In the double and float branches, NaN on either side makes
                                // equality false, following Java == on floating point.
                                value = BooleanValue.of(QueryNumber.getDouble(left) == QueryNumber.getDouble(right));
                            }
                            else if (eitherIs(11, left, right))
                            {
                                value = BooleanValue.of(QueryNumber.getFloat(left) == QueryNumber.getFloat(right));
                            }
                            else if (eitherIs(10, left, right))
                            {
                                value =
                                    BooleanValue.of(DecimalOperator.equal(QueryNumber.getDecimal(left),
                                        QueryNumber.getDecimal(right)));
                            }
                            else if (eitherIs(9, left, right))
                            {
                                value =
                                    BooleanValue.of(IntegerOperator.equal(QueryNumber.getInteger(left),
                                        QueryNumber.getInteger(right)));
                            }
                            else
                            {
                                value = BooleanValue.of(QueryNumber.getLong(left) == QueryNumber.getLong(right));
                            }
                        }
                        else
                        {
                            // Non-numeric pairs, such as strings, dates, or enums that were not
                            // unwrapped above, are compared by DataEquality.singleton.
                            value = BooleanValue.of(DataEquality.singleton.equal(left, right));
                        }
                    }
                    else
                    {
                        // At least one value is null at this point
                        value = BooleanValue.of((left == null) == (right == null));
                    }

                    break;
                }
                // NOT_EQUAL mirrors EQUAL with each test negated. For nulls, two nulls give false
                // and exactly one null gives true.
                case QueryOperatorCode.NOT_EQUAL: // not equal
                {
                    if ((left != null) && (right != null))
                    {
                        if (left.getDataType().isNumber() || right.getDataType().isNumber())
                        {
                            if (eitherIs(12, left, right))
                            {
                                value = BooleanValue.of(QueryNumber.getDouble(left) != QueryNumber.getDouble(right));
                            }
                            else if (eitherIs(11, left, right))
                            {
                                value = BooleanValue.of(QueryNumber.getFloat(left) != QueryNumber.getFloat(right));
                            }
                            else if (eitherIs(10, left, right))
                            {
                                value =
                                    BooleanValue.of(DecimalOperator.notEqual(QueryNumber.getDecimal(left),
                                        QueryNumber.getDecimal(right)));
                            }
                            else if (eitherIs(9, left, right))
                            {
                                value =
                                    BooleanValue.of(IntegerOperator.notEqual(QueryNumber.getInteger(left),
                                        QueryNumber.getInteger(right)));
                            }
                            else
                            {
                                value = BooleanValue.of(QueryNumber.getLong(left) != QueryNumber.getLong(right));
                            }
                        }
                        else
                        {
                            value = BooleanValue.of(!DataEquality.singleton.equal(left, right));
                        }
                    }
                    else
                    {
                        // At least one value is null at this point
                        value = BooleanValue.of((left == null) != (right == null));
                    }

                    break;
                }
                // The four ordering operators share one shape. Numeric pairs use the arithmetic
                // precedence, other pairs use DataComparer.singleton.compare tested against zero,
                // and any null operand yields false rather than null.
                case QueryOperatorCode.LESS_EQUAL: // less than or equal
                {
                    if ((left != null) && (right != null))
                    {
                        if (left.getDataType().isNumber() || right.getDataType().isNumber())
                        {
                            if (eitherIs(12, left, right))
                            {
                                value = BooleanValue.of(QueryNumber.getDouble(left) <= QueryNumber.getDouble(right));
                            }
                            else if (eitherIs(11, left, right))
                            {
                                value = BooleanValue.of(QueryNumber.getFloat(left) <= QueryNumber.getFloat(right));
                            }
                            else if (eitherIs(10, left, right))
                            {
                                value =
                                    BooleanValue.of(DecimalOperator.lessEqual(QueryNumber.getDecimal(left),
                                        QueryNumber.getDecimal(right)));
                            }
                            else if (eitherIs(9, left, right))
                            {
                                value =
                                    BooleanValue.of(IntegerOperator.lessEqual(QueryNumber.getInteger(left),
                                        QueryNumber.getInteger(right)));
                            }
                            else
                            {
                                value = BooleanValue.of(QueryNumber.getLong(left) <= QueryNumber.getLong(right));
                            }
                        }
                        else
                        {
                            // A negative or zero compare result counts as less-or-equal, so equal
                            // values pass.
                            value = BooleanValue.of(DataComparer.singleton.compare(left, right) <= 0);
                        }
                    }
                    else
                    {
                        // Even when both operands are null the result is false, unlike EQUAL,
                        // where two nulls compare equal.
                        value = BooleanValue.of(false);
                    }

                    break;
                }
                // LESS_THAN excludes equal values: the numeric branches use strict comparison, and
                // the compare result must be strictly negative.
                case QueryOperatorCode.LESS_THAN: // less than
                {
                    if ((left != null) && (right != null))
                    {
                        if (left.getDataType().isNumber() || right.getDataType().isNumber())
                        {
                            if (eitherIs(12, left, right))
                            {
                                value = BooleanValue.of(QueryNumber.getDouble(left) < QueryNumber.getDouble(right));
                            }
                            else if (eitherIs(11, left, right))
                            {
                                value = BooleanValue.of(QueryNumber.getFloat(left) < QueryNumber.getFloat(right));
                            }
                            else if (eitherIs(10, left, right))
                            {
                                value =
                                    BooleanValue.of(DecimalOperator.lessThan(QueryNumber.getDecimal(left),
                                        QueryNumber.getDecimal(right)));
                            }
                            else if (eitherIs(9, left, right))
                            {
                                value =
                                    BooleanValue.of(IntegerOperator.lessThan(QueryNumber.getInteger(left),
                                        QueryNumber.getInteger(right)));
                            }
                            else
                            {
                                value = BooleanValue.of(QueryNumber.getLong(left) < QueryNumber.getLong(right));
                            }
                        }
                        else
                        {
                            value = BooleanValue.of(DataComparer.singleton.compare(left, right) < 0);
                        }
                    }
                    else
                    {
                        value = BooleanValue.of(false);
                    }

                    break;
                }
                // GREATER_EQUAL reverses the direction of LESS_EQUAL, keeping equal values; a null
                // operand still gives false.
                case QueryOperatorCode.GREATER_EQUAL: // greater than or equal
                {
                    if ((left != null) && (right != null))
                    {
                        if (left.getDataType().isNumber() || right.getDataType().isNumber())
                        {
                            if (eitherIs(12, left, right))
                            {
                                value = BooleanValue.of(QueryNumber.getDouble(left) >= QueryNumber.getDouble(right));
                            }
                            else if (eitherIs(11, left, right))
                            {
                                value = BooleanValue.of(QueryNumber.getFloat(left) >= QueryNumber.getFloat(right));
                            }
                            else if (eitherIs(10, left, right))
                            {
                                value =
                                    BooleanValue.of(DecimalOperator.greaterEqual(QueryNumber.getDecimal(left),
                                        QueryNumber.getDecimal(right)));
                            }
                            else if (eitherIs(9, left, right))
                            {
                                value =
                                    BooleanValue.of(IntegerOperator.greaterEqual(QueryNumber.getInteger(left),
                                        QueryNumber.getInteger(right)));
                            }
                            else
                            {
                                value = BooleanValue.of(QueryNumber.getLong(left) >= QueryNumber.getLong(right));
                            }
                        }
                        else
                        {
                            value = BooleanValue.of(DataComparer.singleton.compare(left, right) >= 0);
                        }
                    }
                    else
                    {
                        value = BooleanValue.of(false);
                    }

                    break;
                }
                // GREATER_THAN needs a strictly positive compare result or a strict numeric
                // greater-than; a null operand still gives false.
                case QueryOperatorCode.GREATER_THAN: // greater than
                {
                    if ((left != null) && (right != null))
                    {
                        if (left.getDataType().isNumber() || right.getDataType().isNumber())
                        {
                            if (eitherIs(12, left, right))
                            {
                                value = BooleanValue.of(QueryNumber.getDouble(left) > QueryNumber.getDouble(right));
                            }
                            else if (eitherIs(11, left, right))
                            {
                                value = BooleanValue.of(QueryNumber.getFloat(left) > QueryNumber.getFloat(right));
                            }
                            else if (eitherIs(10, left, right))
                            {
                                value =
                                    BooleanValue.of(DecimalOperator.greaterThan(QueryNumber.getDecimal(left),
                                        QueryNumber.getDecimal(right)));
                            }
                            else if (eitherIs(9, left, right))
                            {
                                value =
                                    BooleanValue.of(IntegerOperator.greaterThan(QueryNumber.getInteger(left),
                                        QueryNumber.getInteger(right)));
                            }
                            else
                            {
                                value = BooleanValue.of(QueryNumber.getLong(left) > QueryNumber.getLong(right));
                            }
                        }
                        else
                        {
                            value = BooleanValue.of(DataComparer.singleton.compare(left, right) > 0);
                        }
                    }
                    else
                    {
                        value = BooleanValue.of(false);
                    }

                    break;
                }
                // AND uses three-valued logic. False on either side wins even when the other side
                // is null, two trues give true, and true with null or null with null leaves the
                // result null. Example: left false and right null give false; left true and right
                // null give null, which matchFilter treats as no match.
                case QueryOperatorCode.AND: // and
                {
                    if ((left != null) && (right != null))
                    {
                        // Both operands are already evaluated at this point, so the && here only
                        // combines values and skips no work.
                        value = BooleanValue.of(BooleanValue.unwrap(left) && BooleanValue.unwrap(right));
                    }
                    else if (((left != null) && !BooleanValue.unwrap(left))
                        || ((right != null) && !BooleanValue.unwrap(right)))
                    {
                        value = BooleanValue.of(false);
                    }

                    break;
                }
                // OR mirrors AND. True on either side wins over null, two falses give false, and
                // false with null or two nulls leave null. Example: left null and right true give
                // true.
                case QueryOperatorCode.OR: // or
                {
                    if ((left != null) && (right != null))
                    {
                        value = BooleanValue.of(BooleanValue.unwrap(left) || BooleanValue.unwrap(right));
                    }
                    else if (((left != null) && BooleanValue.unwrap(left))
                        || ((right != null) && BooleanValue.unwrap(right)))
                    {
                        value = BooleanValue.of(true);
                    }

                    break;
                }
                // Binary codes not handled here throw, and so do NEGATE and NOT when they are
                // called with two arguments.
                default:
                {
                    throw DataQueryException.withMessage(CharBuffer.join2("Unsupported operator call: ",
                        ObjectFunction.toString(operator)));
                }
            }
        }

        // Null means an operand was null and the operator's rules above did not settle the result.
        return value;
    }

    /**
     * Returns true when either operand's data type code equals the given code. A null operand
     * counts as not matching, so the method can be called before the null checks, as the enum test
     * does.
     */
    private static boolean eitherIs(int dataCategory, DataValue left, DataValue right)
    {
        boolean result = false;
        // The left test alone sets the starting result; the right operand is then checked only if
        // it is non-null, and its match is OR-ed in.
        result = (left != null && left.getDataType().getCode() == dataCategory);
        if (right != null) {
            result = (result || right.getDataType().getCode() == dataCategory);
        }
        return result;
    }
    
    /**
     * Called only for the enum unwrapping in applyOperator, which runs before any null checks on
     * the operands.
     */
    private static boolean eitherIsEnum(DataValue left, DataValue right)
    {
        // 17 is the enum data type code
        return eitherIs(17, left, right);
    }
    
    /**
     * Central dispatcher that turns an expression node into a plain value. Property references are
     * read from the given structure, and paths go through evaluatePath. Wrapped query values are
     * unwrapped and evaluated again, and filters recurse into their body. Function and operator
     * calls go to applyFunction and applyOperator, which call back here for their arguments. Any
     * other value is a literal and is returned as it is.
     */
    public static DataValue evaluate(final DataValue input, final StructureBase structure)
    {
        DataValue value = null;
        // A null input returns null at once, so callers can pass slots from getNullable directly.
        if (input == null)
        {
            return null;
        }
        else if (input instanceof PropertyInfo)
        {
            // PropertyInfo, DataPath and QueryValue are checked before the type-code switch, so
            // inputs of these kinds never reach its default, which would return the node itself
            // instead of its value.
            final PropertyInfo propertyInfo = (PropertyInfo) input;
            // Without a structure, a property reference yields null rather than an error, and the
            // operators above then apply their null rules.
            if (structure != null)
            {
                final StructureType structureType = structure.getStructureType();
                // The structure type's map entry under the property's name is checked against the
                // given PropertyInfo with NullableObject.hasValue, so a name match alone does not
                // decide the read. When the check fails, the else branch below throws.
                if (NullableObject.hasValue(structureType.getPropertyMap().get(propertyInfo.getName()), propertyInfo))
                {
                    // A property the type declares but the structure holds no value for is an
                    // error, not a null. This differs from evaluatePath, which reads declared
                    // properties without that check.
                    if (structure.hasDataValue(propertyInfo))
                    {
                        value = structure.getDataValue(propertyInfo);
                    }
                    else
                    {
                        // The message names the qualified property and says complex or entity
                        // according to structureType.isComplex().
                        throw DataQueryException.withMessage(CharBuffer.join5("The value of property '",
                            propertyInfo.getQualifiedName(), "' is undefined in the ",
                            structureType.isComplex() ? "complex" : "entity", " value!"));
                    }
                }
                else
                {
                    throw DataQueryException.withMessage(CharBuffer.join5("Property '",
                        propertyInfo.getQualifiedName(), "' cannot be obtained from a '", structureType.getQualifiedName(), "'!"));
                }
            }
        }
        else if (input instanceof DataPath)
        {
            // Paths can move to a different structure as they descend, so they are resolved by
            // evaluatePath instead of here.
            value = evaluatePath((DataPath)input, structure);
        }
        else if (input instanceof QueryValue)
        {
            // The wrapped value is evaluated again against the same structure, so nested wrappers
            // unwrap fully.
            value = evaluate(((QueryValue) input).unwrap(),
                    structure);
        }
        else
        {
            // Remaining inputs are sorted by data type code, and the cast helpers turn each into
            // the matching query node type.
            switch (input.getDataType().getCode())
            {
                case DataType.QUERY_FILTER: // query filter
                {
                    // A filter node evaluates to whatever its body gives, so a filter nested
                    // inside an expression behaves as its body.
                    value = evaluate(Any_as_data_QueryFilter.cast(input).getValue(), structure);
                    break;
                }
                case DataType.QUERY_FUNCTION_CALL: // query function call
                {
                    value = applyFunction(Any_as_data_QueryFunctionCall.cast(input), structure);
                    break;
                }
                case DataType.QUERY_OPERATOR_CALL: // query operator call
                {
                    value = applyOperator(Any_as_data_QueryOperatorCall.cast(input), structure);
                    break;
                }
                default:
                    // Literal values such as strings, numbers and dates are their own result.
                    value = input;
            }
        }
        return value;
    }

    /**
     * Resolves a property path from its root outward. The parent path is evaluated first,
     * recursively, and its value becomes the structure for this segment. Example: for a path a/b
     * over structure s, a is read from s, and if that value is a StructureBase, b is read from it;
     * if a is null or not a structure, the whole path gives null. A one-segment path reads
     * directly from the given structure.
     */
    public static DataValue evaluatePath(final DataPath path, StructureBase structure)
    {
        final DataPath parentPath = path.getParentPath();

        DataValue value = null;

        DataValue parent = null;

        if (parentPath != null)
        {
            parent = evaluatePath(parentPath, structure);

            if (parent instanceof StructureBase)
            {
                // The parameter is reassigned so the lookup below reads from the parent's value
                // instead of the caller's structure.
                structure = (StructureBase) parent;
            }
            else
            {
                // A non-structure parent, including null, blocks the lookup, so this segment gives
                // null rather than throwing.
                structure = null;
            }
        }

        if (structure != null)
        {
            final StructureType structureType = structure.getStructureType();
            final String propertyName;
            // A defined property supplies the name first; the dynamic property name is used only
            // when no defined property is present.
            if (path.getDefinedProperty() != null)
            {
                propertyName = ((PropertyInfo) NullableObject.getValue(path.getDefinedProperty())).getName();
            }
            else if (path.getDynamicProperty() != null)
            {
                propertyName = NullableString.getValue(path.getDynamicProperty());
            }
            else
            {
                // With neither kind of property set, the lookup below uses this literal name, and
                // the result comes from a property of that name, the open-type fallback, or stays
                // null.
                propertyName = "???";
            }
            final PropertyInfo propertyInfo =
                structureType.getPropertyMap().get(
                    propertyName);
            // Declared properties are read with getDataValue directly, without the hasDataValue
            // check that evaluate performs.
            if (propertyInfo != null)
            {
                value = structure.getDataValue(propertyInfo);
            }
            else if (structureType.isOpenType())
            {
                // Names the type does not declare are looked up among dynamic properties only for
                // open types; on other types the segment gives null.
                value = structure.getDynamicProperties().get(
                    propertyName);
            }
        }
        return value;
    }

    /**
     * Evaluates the input and returns it as a StringValue. Null stays null, strings pass through,
     * and any other value becomes a StringValue of its toString text. The string functions in
     * applyFunction rely on this, so a number argument to CONTAINS, for instance, is matched by
     * its text.
     */
    public static StringValue evaluateString(final DataValue value, final StructureBase structure)
    {
        StringValue result = null;

        final DataValue evaluatedValue = evaluate(value, structure);

        if (evaluatedValue == null)
        {
            result = null;
        }
        else if (evaluatedValue instanceof StringValue)
        {
            result = (StringValue) evaluatedValue;
        }
        else
        {
            // Relies on the value's toString, so the text of numbers, dates and other kinds is
            // whatever those classes produce.
            result = StringValue.of(evaluatedValue.toString());
        }

        return result;
    }

    /**
     * Narrows a value to EnumValue for the enum-to-number comparison in applyOperator. A null or
     * non-enum value throws DataQueryException wrapping a CastException, so the caller never gets
     * null back.
     */
    private static EnumValue getEnumValue(DataValue value) 
    {
        if (value instanceof EnumValue) 
        {
            return (EnumValue)value;
        } 
        else 
        {
            throw DataQueryException.withCause(CastException.cannotCast(value, "com.sap.xscript.data.EnumValue"));
        }
    }

    /**
     * Decides whether a structure matches a filter. No filter matches every structure, a filter
     * that evaluates to null does not match, and a boolean result is used as it is. Any other
     * result type throws DataQueryException naming the type. Example: an ordering comparison with
     * a null operand already yields false, while an AND of true and null yields null, which this
     * method also turns into false.
     */
    public static boolean matchFilter(final QueryFilter queryFilter, final StructureBase structure)
    {
        final boolean result;

        if (queryFilter != null)
        {
            final DataValue filterResultValue;

            filterResultValue = evaluate(queryFilter, structure);
            // Null is the unknown result of three-valued logic or of a null property; treating it
            // as false excludes the structure.
            if (filterResultValue == null)
            {
                result = false;
            }
            else if (filterResultValue instanceof BooleanValue)
            {
                // Only a BooleanValue is unwrapped here; every other kind falls through to the
                // exception below.
                result = BooleanValue.unwrap((BooleanValue) filterResultValue);
            }
            else
            {
                throw DataQueryException.withMessage(CharBuffer.join2(
                    CharBuffer.join2(
                        "Result of query filter has data type '",
                        ObjectFunction.toString(filterResultValue.getDataType())),
                    "', which cannot be converted to type 'boolean'."));
            }
        }
        else
        {
            // A null filter means no condition, so every structure matches.
            result = true;
        }

        return result;
    }

}
