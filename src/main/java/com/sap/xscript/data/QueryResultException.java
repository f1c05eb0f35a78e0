/*
 * Exception raised for query results, created through withMessage or withCause. Each factory
 * passes the message or cause to the constructor and also records it with setMessage or setCause.
 * withCause leaves the message null.
 */
package com.sap.xscript.data;

public class QueryResultException
  extends DataException
{

  protected QueryResultException(String message, Throwable cause) {
    super(message, cause);
  }

  public QueryResultException() {
    super();
  }

  public static QueryResultException withCause(RuntimeException cause) {
    return newWithCause(cause);
  }

  public static QueryResultException withMessage(String message) {
    return newWithMessage(message);
  }

  private static QueryResultException newWithCause(RuntimeException cause) {
    QueryResultException value = new QueryResultException(null, cause);
    value.setCause(cause);
    return value;
  }

  private static QueryResultException newWithMessage(String message) {
    QueryResultException value = new QueryResultException(message, null);
    value.setMessage(message);
    return value;
  }
}
