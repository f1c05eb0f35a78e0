/*
 * Equality whose equal throws UndefinedException on every call, whatever the arguments.
 */
package com.sap.xscript.core;

class UndefinedEquality extends Equality
{
  @Override
  public boolean equal(Object left, Object right)
  {
    Ignore.valueOf_any(left);
    Ignore.valueOf_any(right);
    throw new UndefinedException();
  }
}
