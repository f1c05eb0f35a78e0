/*
 * Comparer that throws UndefinedException on every call, whatever the arguments.
 */
package com.sap.xscript.core;

class UndefinedComparer extends Comparer
{
  @Override
  public int compare(Object left, Object right)
  {
    Ignore.valueOf_any(left);
    Ignore.valueOf_any(right);
    throw new UndefinedException();
  }
}
