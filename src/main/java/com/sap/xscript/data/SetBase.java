/*
 * Base for typed sets that keeps their elements in one UntypedSet and forwards clear, size and
 * toString to it.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.EmptySet;
import com.sap.xscript.core.UntypedSet;

public abstract class SetBase
{
  private UntypedSet untyped;

  public SetBase( int capacity )
  {
    // Integer.MIN_VALUE is a marker, not a size: it stores an EmptySet cast to UntypedSet, while
    // any other capacity creates a new UntypedSet with that capacity.
    setUntyped( capacity == Integer.MIN_VALUE ? Any_as_core_UntypedSet.cast( new EmptySet() ) : new UntypedSet( capacity ) );
  }

  public void clear()
  {
    getUntyped().clear();
  }

  public UntypedSet getUntypedSet()
  {
    return getUntyped();
  }

  private UntypedSet getUntyped()
  {
    return CheckProperty.isDefined( this, "SetBase._untyped", untyped );
  }

  private void setUntyped( UntypedSet _untyped )
  {
    untyped = _untyped;
  }

  public int size()
  {
    return getUntyped().size();
  }

  public String toString()
  {
    return getUntyped().toString();
  }

}
