/*
 * An exception for data service failures that can carry an HTTP status code and an ErrorResponse.
 * Static factories build it from a cause, a message, a status, or a status together with a
 * response. The private newWith helpers pass message and cause to the constructor and then set
 * them again with setCause, setMessage and setStatus as each case needs.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.http.HttpStatusText;

public class DataServiceException extends DataException {
  private ErrorResponse response_;

  public ErrorResponse getResponse() {
    return response_;
  }

  /**
   * status_ stays 0 for exceptions made by withCause, withCauseAndMessage or withMessage, since
   * only the status factories set it.
   */
  private int status_ = 0;

  public int getStatus() {
    return status_;
  }

  public String getStatusText() {
    // The text is looked up from the stored code, so it can differ from the statusText given to
    // withStatus, which only became the message.
    return HttpStatusText.forCode(getStatus());
  }

  protected DataServiceException(String message, Throwable cause) {
    super(message, cause);
  }

  public DataServiceException() {
  }

  public void setResponse(ErrorResponse value) {
    response_ = value;
  }

  public void setStatus(int value) {
    status_ = value;
  }

  public static DataServiceException withCause(RuntimeException cause) {
    return newWithCause(cause);
  }

  public static DataServiceException withCauseAndMessage(
      RuntimeException cause, String message) {
    return newWithCauseAndMessage(cause, message);
  }

  public static DataServiceException withMessage(String message) {
    return newWithMessage(message);
  }

  public static DataServiceException withResponse(int status,
      String statusText, ErrorResponse response) {
    // The message is built the same way as in withStatus, and only afterwards is the response
    // attached.
    DataServiceException self = withStatus(status, statusText);
    self.setResponse(response);
    return self;
  }

  public static DataServiceException withStatus(int status) {
    return withStatus(status, null);
  }

  public static DataServiceException withStatus(int status,
      String statusText) {
    // Without status text, the message is made from the code, so withStatus(404) gives the message
    // "Status 404"; a non-null text is used unchanged.
    return newWithMessageAndStatus(
        (statusText == null) ? CharBuffer.join2("Status ", IntFunction.toString(status)) : statusText, status);
  }

  private static DataServiceException newWithCause(RuntimeException cause) {
    DataServiceException self = new DataServiceException(null, cause);
    self.setCause(cause);
    return self;
  }

  private static DataServiceException newWithCauseAndMessage(RuntimeException cause,
      String message) {
    DataServiceException self = new DataServiceException(message, cause);
    self.setCause(cause);
    self.setMessage(message);
    return self;
  }

  private static DataServiceException newWithMessage(String message) {
    DataServiceException self = new DataServiceException(message, null);
    self.setMessage(message);
    return self;
  }

  private static DataServiceException newWithMessageAndStatus(String message, int status) {
    DataServiceException self = new DataServiceException(message, null);
    {
      self.setMessage(message);
      self.setStatus(status);
    }
    return self;
  }
}
