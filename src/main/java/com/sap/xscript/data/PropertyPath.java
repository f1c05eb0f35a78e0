/*
 * Abstract query value whose subclasses supply their DataPath through toPath.
 */
package com.sap.xscript.data;

public abstract class PropertyPath extends QueryValue
{
  public abstract DataPath toPath();
}
