/*
 * Stores one client log entry and renders it as a single `#`-delimited text record. The
 * constructor sets the source, level, message, date and zone. Package-private setters fill the
 * optional ids, and `setException` attaches a throwable. `toString` writes the fields in a fixed
 * column order, puts a one-space placeholder in absent or unused columns, and appends the
 * exception and its stack frames before the closing `#`. `getMessageType` reports PLAIN for every
 * entry.
 */
package com.sap.smp.client.supportability.log;

import com.sap.smp.client.supportability.ClientLogEntry;
import com.sap.smp.client.supportability.ClientLogLevel;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ClientLogEntryImpl implements ClientLogEntry, Serializable {

  private static final long serialVersionUID = 393421901499816847L;

  /**
   * Delimits every column in `toString`, which is why `#` characters inside the message text are
   * replaced.
   */
  private static final String SEP = "#";
  private static final String NL = "\n";
  private static final String COL = ":";

  /**
   * A single space written in place of a column with no value.
   */
  private static final String EMPTY = " ";

  private String sourceName;
  private ClientLogLevel logLevel;
  private String message;
  private Date date;
  private TimeZone timeZone;

  /**
   * Defaults to 0 when never set; `toString` writes the placeholder column rather than this value.
   */
  private int messageCode;
  private String guid;
  private String location;
  private String application;
  private String correlationId;
  private String rootContextId;
  private String transactionId;
  private String user;
  private String dcComponent;

  private Throwable exception;

  /**
   * Nothing is checked here, but `toString` dereferences date, sourceName and message, so those
   * must be non-null before it is called.
   */
  public ClientLogEntryImpl(final String aSourceName, final ClientLogLevel aLogLevel, final String aMessage,
          final Date aDate, final TimeZone aTimeZone) {
    super();
    this.sourceName = aSourceName;
    this.logLevel = aLogLevel;
    this.message = aMessage;
    this.date = aDate;
    this.timeZone = aTimeZone;
  }

  @Override
  public ClientLogLevel getLogLevel() {
    return logLevel;
  }

  @Override
  public String getMessage() {
    return message;
  }

  @Override
  public Date getDate() {
    return date;
  }

  @Override
  public TimeZone getTimeZone() {
    return timeZone;
  }

  @Override
  public String getSourceName() {
    return sourceName;
  }

  @Override
  public int getMessageCode() {
    return messageCode;
  }

  @Override
  public String getGUID() {
    return guid;
  }

  @Override
  public String getLocation() {
    return location;
  }

  @Override
  public String getApplication() {
    return application;
  }

  @Override
  public String getCorrelationId() {
    return correlationId;
  }

  @Override
  public String getRootContextId() {
    return rootContextId;
  }

  @Override
  public String getTransactionId() {
    return transactionId;
  }

  @Override
  public String getUser() {
    return user;
  }

  @Override
  public MessageType getMessageType() {
    return MessageType.PLAIN;
  }

  @Override
  public String getDCComponent() {
    return dcComponent;
  }

  /**
   * Package-private, so only code in this package can change an entry after construction.
   */
  void setLogLevel(final ClientLogLevel logLevel) {
    this.logLevel = logLevel;
  }

  void setMessage(final String message) {
    this.message = message;
  }

  void setDate(final Date date) {
    this.date = date;
  }

  void setTimeZone(final TimeZone timeZone) {
    this.timeZone = timeZone;
  }

  void setSourceName(final String sourceName) {
    this.sourceName = sourceName;
  }

  void setMessageCode(final int messageCode) {
    this.messageCode = messageCode;
  }

  void setGuid(final String guid) {
    this.guid = guid;
  }

  void setLocation(final String location) {
    this.location = location;
  }

  void setApplication(final String application) {
    this.application = application;
  }

  void setCorrelationId(final String correlationId) {
    this.correlationId = correlationId;
  }

  void setRootContextId(final String rootContextId) {
    this.rootContextId = rootContextId;
  }

  void setTransactionId(final String transactionId) {
    this.transactionId = transactionId;
  }

  void setUser(final String user) {
    this.user = user;
  }

  void setDcComponent(final String dcComponent) {
    this.dcComponent = dcComponent;
  }

  @Override
  public String toString() {

    // A new formatter is created on each call instead of a shared one being used.
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy MM dd HH:mm:ss:SSSZ", Locale.ENGLISH);
    String dateStr = dateFormat.format(date.getTime());
    // The `Z` pattern ends in five characters such as "+0200", so cutting five from the end splits
    // it off: "...12:34:56:789+0200" becomes "...12:34:56:789" and "+0200".
    int indexOfGMT = dateStr.length() - 5;
    String dateWithoutGMT = dateStr.substring(0, indexOfGMT);
    String gmt = dateStr.substring(indexOfGMT);
    // a colon needs to separate between the hour and minute part of the time zone
    StringBuilder sb = new StringBuilder(gmt);
    // Index 3 falls between the hour and minute digits, turning "+0200" into "+02:00".
    sb.insert(3, ":");
    String gmtStr = sb.toString();

    // The record opens with `#`, and each later column is followed by one.
    StringBuilder buffer = new StringBuilder(SEP); // Timestamp
    buffer.append(dateWithoutGMT).append(SEP);
    buffer.append(gmtStr).append(SEP);
    buffer.append(logLevel).append(SEP); // Severity
    // source name is cut to at most 32 chars
    if (sourceName.length() > 32) {
      buffer.append(this.getSourceName().substring(0, 32)).append(SEP);
    } else {
      buffer.append(getSourceName()).append(SEP);
    }
    buffer.append(EMPTY).append(SEP); // place holder for location
    buffer.append(EMPTY).append(SEP); // place holder for message code
    // guid and application are appended without a null check, so an unset value appears as the
    // text "null".
    buffer.append(guid).append(SEP); // guid
    if (correlationId != null) {
      buffer.append(correlationId).append(SEP); // correlation id
    } else {
      buffer.append(EMPTY).append(SEP); // correlation id
    }
    buffer.append(application).append(SEP); // Application
    buffer.append(EMPTY).append(SEP); // place holder for user
    buffer.append(EMPTY).append(SEP); // place holder for dc_component
    if (rootContextId != null) {
      buffer.append(rootContextId).append(SEP); // rcid
    } else {
      buffer.append(EMPTY).append(SEP); // rcid
    }
    if (transactionId != null) {
      buffer.append(transactionId).append(SEP); // trid
    } else {
      buffer.append(EMPTY).append(SEP); // trid
    }

    String msg = this.getMessage();
    // Replacing `#` with `?` keeps the message inside one column; "a#b" becomes "a?b".
    buffer.append(msg.contains(SEP) ? msg.replace(SEP, "?") : msg);

    // The exception's `toString` and each stack frame go on their own lines inside the message
    // column, ahead of the closing `#`.
    if (this.getException() != null) {
      buffer.append(NL);
      buffer.append(this.getException());
      buffer.append(NL);
      StackTraceElement[] stack = this.getException().getStackTrace();
      if (stack != null && stack.length > 0) {
        for (int i = 0; i < stack.length; i++) {
          buffer.append(stack[i].toString());
          buffer.append(NL);
        }
      }
    }

    // A final `#` and a newline end the record.
    buffer.append(SEP).append(NL);
    return buffer.toString();
  }

  @Override
  public Throwable getException() {
    return this.exception;
  }

  public void setException(final Throwable exception) {
    this.exception = exception;
  }

}
