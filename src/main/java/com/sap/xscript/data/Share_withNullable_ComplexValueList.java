/*
 * Builds a ComplexValueList over another list. Null entries are kept through addNullable, and
 * ComplexValue entries are added. Any other entry is dropped and sets partial, which goes to
 * shareWith with the source. For example, [a, null, 7] with a ComplexValue a yields [a, null] with
 * partial true.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.UntypedList;

abstract class Share_withNullable_ComplexValueList
{
  public static ComplexValueList call( ListBase list )
  {
    UntypedList source = list.getUntypedList();
    int length = source.length();
    ComplexValueList result = new ComplexValueList( length );
    boolean partial = false;
    for( int index = 0; index < length; index++ )
    {
      Object item = source.get( index );
      // Null is tested first because it fails the instanceof check below and would otherwise be
      // counted as a foreign entry that sets partial.
      if( item == null )
      {
        result.addNullable( (ComplexValue)null );
      }
      else if( item instanceof ComplexValue )
      {
        result.add( (ComplexValue)item );
      }
      else
      {
        partial = true;
      }
    }
    result.shareWith( list, partial );
    return result;
  }
}
