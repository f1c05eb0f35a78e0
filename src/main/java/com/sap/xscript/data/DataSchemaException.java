/*
 * Abstract base for schema-related data exceptions; it hands message and cause up to
 * DataException.
 */
package com.sap.xscript.data;

public abstract class DataSchemaException extends DataException 
{
  
  protected DataSchemaException(String message, Throwable cause)
  {
    super(message, cause);
  }
  
  public DataSchemaException()
  {
  }
  

}
