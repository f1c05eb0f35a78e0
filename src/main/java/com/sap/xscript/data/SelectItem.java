/*
 * Holds one DataPath as an entry of a select list and can be built from a PropertyPath through its
 * toPath form. It resolves a one-step path back to its PropertyInfo. toRequiredProperty turns a
 * failed resolution into an UndefinedException, and toString renders the item as an AnyMap with
 * @type and path entries.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.UndefinedException;

public class SelectItem
{
  private DataPath path;

  public DataPath getPath()
  {
    return CheckProperty.isDefined( this, "SelectItem.path", path );
  }

  public static SelectItem of( PropertyPath path )
  {
    return create( path.toPath() );
  }

  public void setPath( DataPath value )
  {
    path = value;
  }

  public PropertyInfo toProperty()
  {
    DataPath path = getPath();
    // Only a path with no parent counts as a simple property; a nested path yields null here even
    // when it ends in a defined property.
    if( path.getParentPath() == null )
    {
      return path.getDefinedProperty();
    }
    return null;
  }

  public PropertyInfo toRequiredProperty()
  {
    PropertyInfo property = toProperty();
    if( property == null )
    {
      throw UndefinedException.withMessage( CharBuffer.join2( "Select item does not reference a simple property path: ", ObjectFunction.toString( this ) ) );
    }
    return property;
  }

  public String toString()
  {
    AnyMap value = new AnyMap();
    value.set( "@type", StringValue.of( "SelectItem" ) );
    value.set( "path", StringValue.of( getPath().toString() ) );
    return value.toString();
  }

  private static SelectItem create( DataPath path )
  {
    SelectItem item = new SelectItem();
    item.setPath( path );
    return item;
  }
}
