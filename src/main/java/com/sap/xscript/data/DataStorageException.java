/*
 * Abstract base for storage-related data exceptions; it passes message and cause to DataException.
 */
package com.sap.xscript.data;

public abstract class DataStorageException extends DataException {
  protected DataStorageException(String message, Throwable cause) {
    super(message, cause);
  }

  public DataStorageException() {
  }
}
