/*
 * Wraps a single DataValue so it can act as an operand in query expressions, and offers fluent
 * builders that grow it into larger expressions. Comparisons and string tests return a
 * QueryFilter, while arithmetic, string and date/time functions return a QueryValue. Each overload
 * that takes a Java primitive, BigInteger, BigDecimal or String first boxes its argument with the
 * matching XxxValue.of factory. It then forwards to the DataValue overload, which hands this value
 * and the operand to QueryOperator or QueryFunction. Instances come from wrap, which reuses an
 * existing QueryValue or stores the value through the private create and setValue pair.
 * getDataType, toString and unwrap all read that stored value.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.UsageException;

import java.math.BigDecimal;
import java.math.BigInteger;

public class QueryValue extends DataValue
{
  /**
   * The wrapped operand. Only create sets it, through setValue, and only getValue reads it, so
   * getDataType, toString and unwrap all report on this one value.
   */
  private DataValue value;

  /**
   * String shortcuts box their text with StringValue.of. contains, endsWith and startsWith then
   * yield a QueryFilter, while indexOf, substring and concat below yield a QueryValue through the
   * same forwarding.
   */
  public QueryFilter contains( String operand )
  {
    return contains( StringValue.of( operand ) );
  }

  public QueryFilter endsWith( String testFor )
  {
    return endsWith( StringValue.of( testFor ) );
  }

  public QueryFilter startsWith( String testFor )
  {
    return startsWith( StringValue.of( testFor ) );
  }

  public QueryValue indexOf( String searchFor )
  {
    return indexOf( StringValue.of( searchFor ) );
  }

  /**
   * Offsets and counts are boxed with IntValue.of. The one-argument form supplies no count, so the
   * DataValue overload ends in the two-argument QueryFunction.substring.
   */
  public QueryValue substring( int offset )
  {
    return substring( IntValue.of( offset ) );
  }

  public QueryValue substring( int offset, int count )
  {
    return substring( IntValue.of( offset ), IntValue.of( count ) );
  }

  public QueryValue concat( String arg2 )
  {
    return concat( StringValue.of( arg2 ) );
  }

  /**
   * The comparison overloads for equal, notEqual, lessThan, lessEqual, greaterThan and
   * greaterEqual all box their argument the same way: int to IntValue, long to LongValue,
   * BigInteger to IntegerValue, BigDecimal to DecimalValue, float to FloatValue, double to
   * DoubleValue, boolean to BooleanValue and String to StringValue. The DataValue overload then
   * builds the filter.
   */
  public QueryFilter equal( boolean operand )
  {
    return equal( BooleanValue.of( operand ) );
  }

  public QueryFilter equal( int operand )
  {
    return equal( IntValue.of( operand ) );
  }

  public QueryFilter equal( long operand )
  {
    return equal( LongValue.of( operand ) );
  }

  public QueryFilter equal( BigInteger operand )
  {
    return equal( IntegerValue.of( operand ) );
  }

  public QueryFilter equal( BigDecimal operand )
  {
    return equal( DecimalValue.of( operand ) );
  }

  public QueryFilter equal( float operand )
  {
    return equal( FloatValue.of( operand ) );
  }

  public QueryFilter equal( double operand )
  {
    return equal( DoubleValue.of( operand ) );
  }

  public QueryFilter equal( String operand )
  {
    return equal( StringValue.of( operand ) );
  }

  public QueryFilter notEqual( boolean operand )
  {
    return notEqual( BooleanValue.of( operand ) );
  }

  public QueryFilter notEqual( int operand )
  {
    return notEqual( IntValue.of( operand ) );
  }

  public QueryFilter notEqual( long operand )
  {
    return notEqual( LongValue.of( operand ) );
  }

  public QueryFilter notEqual( BigInteger operand )
  {
    return notEqual( IntegerValue.of( operand ) );
  }

  public QueryFilter notEqual( BigDecimal operand )
  {
    return notEqual( DecimalValue.of( operand ) );
  }

  public QueryFilter notEqual( float operand )
  {
    return notEqual( FloatValue.of( operand ) );
  }

  public QueryFilter notEqual( double operand )
  {
    return notEqual( DoubleValue.of( operand ) );
  }

  public QueryFilter notEqual( String operand )
  {
    return notEqual( StringValue.of( operand ) );
  }

  public QueryFilter lessThan( boolean operand )
  {
    return lessThan( BooleanValue.of( operand ) );
  }

  public QueryFilter lessThan( int operand )
  {
    return lessThan( IntValue.of( operand ) );
  }

  public QueryFilter lessThan( long operand )
  {
    return lessThan( LongValue.of( operand ) );
  }

  public QueryFilter lessThan( BigInteger operand )
  {
    return lessThan( IntegerValue.of( operand ) );
  }

  public QueryFilter lessThan( BigDecimal operand )
  {
    return lessThan( DecimalValue.of( operand ) );
  }

  public QueryFilter lessThan( float operand )
  {
    return lessThan( FloatValue.of( operand ) );
  }

  public QueryFilter lessThan( double operand )
  {
    return lessThan( DoubleValue.of( operand ) );
  }

  public QueryFilter lessThan( String operand )
  {
    return lessThan( StringValue.of( operand ) );
  }

  public QueryFilter lessEqual( boolean operand )
  {
    return lessEqual( BooleanValue.of( operand ) );
  }

  public QueryFilter lessEqual( int operand )
  {
    return lessEqual( IntValue.of( operand ) );
  }

  public QueryFilter lessEqual( long operand )
  {
    return lessEqual( LongValue.of( operand ) );
  }

  public QueryFilter lessEqual( BigInteger operand )
  {
    return lessEqual( IntegerValue.of( operand ) );
  }

  public QueryFilter lessEqual( BigDecimal operand )
  {
    return lessEqual( DecimalValue.of( operand ) );
  }

  public QueryFilter lessEqual( float operand )
  {
    return lessEqual( FloatValue.of( operand ) );
  }

  public QueryFilter lessEqual( double operand )
  {
    return lessEqual( DoubleValue.of( operand ) );
  }

  public QueryFilter lessEqual( String operand )
  {
    return lessEqual( StringValue.of( operand ) );
  }

  public QueryFilter greaterThan( boolean operand )
  {
    return greaterThan( BooleanValue.of( operand ) );
  }

  public QueryFilter greaterThan( int operand )
  {
    return greaterThan( IntValue.of( operand ) );
  }

  public QueryFilter greaterThan( long operand )
  {
    return greaterThan( LongValue.of( operand ) );
  }

  public QueryFilter greaterThan( BigInteger operand )
  {
    return greaterThan( IntegerValue.of( operand ) );
  }

  public QueryFilter greaterThan( BigDecimal operand )
  {
    return greaterThan( DecimalValue.of( operand ) );
  }

  public QueryFilter greaterThan( float operand )
  {
    return greaterThan( FloatValue.of( operand ) );
  }

  public QueryFilter greaterThan( double operand )
  {
    return greaterThan( DoubleValue.of( operand ) );
  }

  public QueryFilter greaterThan( String operand )
  {
    return greaterThan( StringValue.of( operand ) );
  }

  public QueryFilter greaterEqual( boolean operand )
  {
    return greaterEqual( BooleanValue.of( operand ) );
  }

  public QueryFilter greaterEqual( int operand )
  {
    return greaterEqual( IntValue.of( operand ) );
  }

  public QueryFilter greaterEqual( long operand )
  {
    return greaterEqual( LongValue.of( operand ) );
  }

  public QueryFilter greaterEqual( BigInteger operand )
  {
    return greaterEqual( IntegerValue.of( operand ) );
  }

  public QueryFilter greaterEqual( BigDecimal operand )
  {
    return greaterEqual( DecimalValue.of( operand ) );
  }

  public QueryFilter greaterEqual( float operand )
  {
    return greaterEqual( FloatValue.of( operand ) );
  }

  public QueryFilter greaterEqual( double operand )
  {
    return greaterEqual( DoubleValue.of( operand ) );
  }

  public QueryFilter greaterEqual( String operand )
  {
    return greaterEqual( StringValue.of( operand ) );
  }

  /**
   * The arithmetic overloads for add, subtract, multiply, divide and modulo use the same numeric
   * boxing as the comparisons, but they have no boolean or String form. Each returns the
   * QueryValue built by the matching QueryOperator call.
   */
  public QueryValue add( int value )
  {
    return add( IntValue.of( value ) );
  }

  public QueryValue add( long value )
  {
    return add( LongValue.of( value ) );
  }

  public QueryValue add( BigInteger value )
  {
    return add( IntegerValue.of( value ) );
  }

  public QueryValue add( BigDecimal value )
  {
    return add( DecimalValue.of( value ) );
  }

  public QueryValue add( float value )
  {
    return add( FloatValue.of( value ) );
  }

  public QueryValue add( double value )
  {
    return add( DoubleValue.of( value ) );
  }

  public QueryValue subtract( int value )
  {
    return subtract( IntValue.of( value ) );
  }

  public QueryValue subtract( long value )
  {
    return subtract( LongValue.of( value ) );
  }

  public QueryValue subtract( BigInteger value )
  {
    return subtract( IntegerValue.of( value ) );
  }

  public QueryValue subtract( BigDecimal value )
  {
    return subtract( DecimalValue.of( value ) );
  }

  public QueryValue subtract( float value )
  {
    return subtract( FloatValue.of( value ) );
  }

  public QueryValue subtract( double value )
  {
    return subtract( DoubleValue.of( value ) );
  }

  public QueryValue multiply( int value )
  {
    return multiply( IntValue.of( value ) );
  }

  public QueryValue multiply( long value )
  {
    return multiply( LongValue.of( value ) );
  }

  public QueryValue multiply( BigInteger value )
  {
    return multiply( IntegerValue.of( value ) );
  }

  public QueryValue multiply( BigDecimal value )
  {
    return multiply( DecimalValue.of( value ) );
  }

  public QueryValue multiply( float value )
  {
    return multiply( FloatValue.of( value ) );
  }

  public QueryValue multiply( double value )
  {
    return multiply( DoubleValue.of( value ) );
  }

  public QueryValue divide( int value )
  {
    return divide( IntValue.of( value ) );
  }

  public QueryValue divide( long value )
  {
    return divide( LongValue.of( value ) );
  }

  public QueryValue divide( BigInteger value )
  {
    return divide( IntegerValue.of( value ) );
  }

  public QueryValue divide( BigDecimal value )
  {
    return divide( DecimalValue.of( value ) );
  }

  public QueryValue divide( float value )
  {
    return divide( FloatValue.of( value ) );
  }

  public QueryValue divide( double value )
  {
    return divide( DoubleValue.of( value ) );
  }

  public QueryValue modulo( int value )
  {
    return modulo( IntValue.of( value ) );
  }

  public QueryValue modulo( long value )
  {
    return modulo( LongValue.of( value ) );
  }

  public QueryValue modulo( BigInteger value )
  {
    return modulo( IntegerValue.of( value ) );
  }

  public QueryValue modulo( BigDecimal value )
  {
    return modulo( DecimalValue.of( value ) );
  }

  public QueryValue modulo( float value )
  {
    return modulo( FloatValue.of( value ) );
  }

  public QueryValue modulo( double value )
  {
    return modulo( DoubleValue.of( value ) );
  }
  /**
   * The DataValue overloads from here on pass this value as the left operand, so x.subtract(y)
   * stands for x minus y, and they return whatever QueryOperator or QueryFunction builds.
   */
  public QueryValue add( DataValue value )
  {
    return QueryOperator.add( this, value );
  }

  /**
   * Passes this value, the path and the condition on to QueryOperator.all. The any method below
   * does the same through QueryOperator.any.
   */
  public QueryFilter all( DataPath path, QueryFilter condition )
  {
    return QueryOperator.all( this, path, condition );
  }

  public QueryFilter any( DataPath path, QueryFilter condition )
  {
    return QueryOperator.any( this, path, condition );
  }

  /**
   * The type argument comes first in the QueryFunction.asType call, ahead of this value; isType
   * further down uses the same argument order.
   */
  public QueryValue asType( DataType typeArg )
  {
    return QueryFunction.asType( typeArg, this );
  }

  public QueryValue ceiling()
  {
    return QueryFunction.ceiling( this );
  }

  public QueryValue concat( DataValue arg2 )
  {
    return QueryFunction.concat( this, arg2 );
  }

  public QueryFilter contains( DataValue testFor )
  {
    return QueryFunction.contains( this, testFor );
  }

  public QueryValue date()
  {
    return QueryFunction.date( this );
  }

  public QueryValue day()
  {
    return QueryFunction.day( this );
  }

  public QueryValue divide( DataValue value )
  {
    return QueryOperator.divide( this, value );
  }

  public QueryFilter endsWith( DataValue testFor )
  {
    return QueryFunction.endsWith( this, testFor );
  }

  public QueryFilter equal( DataValue value )
  {
    return QueryOperator.equal( this, value );
  }

  public QueryValue floor()
  {
    return QueryFunction.floor( this );
  }

  public QueryValue fractionalSeconds()
  {
    return QueryFunction.fractionalSeconds( this );
  }

  public QueryValue geoDistance( DataValue arg2 )
  {
    return QueryFunction.geoDistance( this, arg2 );
  }

  public QueryFilter geoIntersectse( DataValue region )
  {
    return QueryFunction.geoIntersects( this, region );
  }

  public QueryValue geoLength()
  {
    return QueryFunction.geoLength( this );
  }

  /**
   * Reports the type of the wrapped operand itself, read through getValue, so it carries the same
   * defined-value check as every other read.
   */
  public DataType getDataType()
  {
    return getValue().getDataType();
  }

  /**
   * Every read of the wrapped value goes through CheckProperty.isDefined, which receives this
   * object and the label QueryValue._value along with the field.
   */
  private DataValue getValue()
  {
    return CheckProperty.isDefined( this, "QueryValue._value", value );
  }

  public QueryFilter greaterEqual( DataValue value )
  {
    return QueryOperator.greaterEqual( this, value );
  }

  public QueryFilter greaterThan( DataValue value )
  {
    return QueryOperator.greaterThan( this, value );
  }

  /**
   * Builds a has filter by converting the int into a value of the target's enum type. That type
   * comes from the PropertyInfo when this value is one, or from the defined property when it is a
   * DataPath. Any other kind of value raises a UsageException that names it. For example, has(3)
   * on a PropertyInfo passes enumType.withInt(3) to QueryOperator.has.
   */
  public QueryFilter has( int value )
  {
    // Starting value only; every branch that does not throw replaces it before withInt is called.
    EnumType enumType = EnumType.undefined;
    if( this instanceof PropertyInfo )
    {
      enumType = ((PropertyInfo)this).getEnumType();
    }
    else if( this instanceof DataPath )
    {
      DataPath path = (DataPath)this;
      PropertyInfo property = path.getDefinedProperty();
      // A path that does not resolve to a declared property has no enum type to convert the int
      // with, so the call fails here with the path's text in the message.
      if( property == null )
      {
        throw UsageException.withMessage( CharBuffer.join2( CharBuffer.join2( "Path '", ObjectFunction.toString( path ) ), "' does not have an enum type for use with the 'has' operator." ) );
      }
      enumType = property.getEnumType();
    }
    else
    {
      throw UsageException.withMessage( CharBuffer.join2( CharBuffer.join2( "Value '", ObjectFunction.toString( this ) ), "' does not have an enum type for use with the 'has' operator." ) );
    }
    return QueryOperator.has( this, enumType.withInt( value ) );
  }

  public QueryValue hour()
  {
    return QueryFunction.hour( this );
  }

  public QueryValue indexOf( DataValue searchFor )
  {
    return QueryFunction.indexOf( this, searchFor );
  }

  /**
   * Expresses a null test as equality with a null operand through QueryOperator.equal; notNull
   * below uses QueryOperator.notEqual the same way.
   */
  public QueryFilter isNull()
  {
    return QueryOperator.equal( this, null );
  }

  public QueryFilter isType( DataType typeArg )
  {
    return QueryFunction.isType( typeArg, this );
  }

  public QueryValue length()
  {
    return QueryFunction.length( this );
  }

  public QueryFilter lessEqual( DataValue value )
  {
    return QueryOperator.lessEqual( this, value );
  }

  public QueryFilter lessThan( DataValue value )
  {
    return QueryOperator.lessThan( this, value );
  }

  public QueryValue minute()
  {
    return QueryFunction.minute( this );
  }

  public QueryValue modulo( DataValue value )
  {
    return QueryOperator.modulo( this, value );
  }

  public QueryValue month()
  {
    return QueryFunction.month( this );
  }

  public QueryValue multiply( DataValue value )
  {
    return QueryOperator.multiply( this, value );
  }

  public QueryValue negate()
  {
    return QueryOperator.negate( this );
  }

  public QueryFilter notEqual( DataValue value )
  {
    return QueryOperator.notEqual( this, value );
  }

  public QueryFilter notNull()
  {
    return QueryOperator.notEqual( this, null );
  }

  public QueryValue round()
  {
    return QueryFunction.round( this );
  }

  public QueryValue second()
  {
    return QueryFunction.second( this );
  }

  private void setValue( DataValue _value )
  {
    value = _value;
  }

  public QueryFilter startsWith( DataValue testFor )
  {
    return QueryFunction.startsWith( this, testFor );
  }

  public QueryValue substring( DataValue offset )
  {
    return substring( offset, (DataValue)null );
  }

  /**
   * A null count selects the two-argument QueryFunction.substring, which is the route
   * substring(offset) takes; any non-null count goes to the three-argument form.
   */
  public QueryValue substring( DataValue offset, DataValue count )
  {
    if( count == null )
    {
      return QueryFunction.substring( this, offset );
    }
    else
    {
      return QueryFunction.substring( this, offset, count );
    }
  }

  public QueryValue subtract( DataValue value )
  {
    return QueryOperator.subtract( this, value );
  }

  public QueryValue time()
  {
    return QueryFunction.time( this );
  }

  public QueryValue toLower()
  {
    return QueryFunction.toLower( this );
  }

  /**
   * Returns the wrapped value's own text, so a QueryValue prints exactly like the DataValue it
   * holds.
   */
  public String toString()
  {
    return getValue().toString();
  }

  public QueryValue toUpper()
  {
    return QueryFunction.toUpper( this );
  }

  public QueryValue totalOffsetMinutes()
  {
    return QueryFunction.totalOffsetMinutes( this );
  }

  public QueryValue trim()
  {
    return QueryFunction.trim( this );
  }

  /**
   * Hands back the stored operand. For a value produced by wrap from a non-query DataValue, this
   * returns that original DataValue.
   */
  public DataValue unwrap()
  {
    return getValue();
  }

  /**
   * Wrapping is idempotent: a QueryValue is returned as the same object, so wrap(wrap(v)) ==
   * wrap(v) and no nested wrappers form. Any other value, including null since null fails
   * instanceof, gets a fresh QueryValue holding it.
   */
  public static QueryValue wrap( DataValue value )
  {
    if( value instanceof QueryValue )
    {
      return (QueryValue)value;
    }
    else
    {
      return create( value );
    }
  }

  public QueryValue year()
  {
    return QueryFunction.year( this );
  }

  /**
   * The only place new instances are made; the no-argument constructor leaves value unset until
   * setValue runs here.
   */
  private static QueryValue create( DataValue value )
  {
    QueryValue queryValue = new QueryValue();
    queryValue.setValue( value );
    return queryValue;
  }
}
