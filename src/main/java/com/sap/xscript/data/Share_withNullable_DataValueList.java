/*
 * Builds a DataValueList over another list. Null entries are kept in place through addNullable,
 * and DataValue entries are added. Any other object is dropped and sets partial, which shareWith
 * receives together with the source; for example, [v, null, "s"] gives [v, null] if "s" is not a
 * DataValue.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.UntypedList;

abstract class Share_withNullable_DataValueList
{
  public static DataValueList call( ListBase list )
  {
    UntypedList source = list.getUntypedList();
    int length = source.length();
    DataValueList result = new DataValueList( length );
    boolean partial = false;
    for( int index = 0; index < length; index++ )
    {
      Object item = source.get( index );
      if( item == null )
      {
        result.addNullable( (DataValue)null );
      }
      else if( item instanceof DataValue )
      {
        result.add( (DataValue)item );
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
