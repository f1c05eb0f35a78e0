/*
 * Builds an EntityValueList over another list. Nulls are kept through addNullable, and EntityValue
 * entries are added. Any other entry is left out and sets partial, which goes to shareWith with
 * the source. A source of [e, null, e] copies all three entries, so partial stays false.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.UntypedList;

abstract class Share_withNullable_EntityValueList
{
  public static EntityValueList call( ListBase list )
  {
    UntypedList source = list.getUntypedList();
    int length = source.length();
    EntityValueList result = new EntityValueList( length );
    boolean partial = false;
    for( int index = 0; index < length; index++ )
    {
      Object item = source.get( index );
      if( item == null )
      {
        result.addNullable( (EntityValue)null );
      }
      else if( item instanceof EntityValue )
      {
        result.add( (EntityValue)item );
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
