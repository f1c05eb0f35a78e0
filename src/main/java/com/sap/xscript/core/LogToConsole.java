/*
 * Logger that writes each message to DebugConsole at the matching level, with the logger's name in
 * front. Each level has three overloads: the one- and two-argument forms fill in a null exception
 * and binary false. The three-argument form checks its level's enabled method, which here always
 * returns true, before prefixing and writing.
 */
package com.sap.xscript.core;

class LogToConsole extends Logger {
  private String fullName = "";
  private String shortName = "";

  /**
   * The name is kept whole as fullName, which is what getName returns and what the prefix uses.
   */
  LogToConsole(String name) {
    super();
    this.fullName = name;
    if (StringFunction.includes(name, ".")) {
      this.shortName = StringFunction.afterLast(name, ".");
    } else {
      this.shortName = name;
    }
  }

  private String addNameBefore(String text) {
    // A message that starts with "[" gets a space after the name, and any other message gets " -
    // ". For name "app.Net" this gives "app.Net [id] ok" or "app.Net - ok".
    return StringFunction.startsWith(text, "[") ? CharBuffer.join3(fullName, " ", text) : CharBuffer.join3(fullName, " - ", text);
  }

  @Override
  public void debug(String message) {
    // This forwards the same way as Logger's default, and the other one- and two-argument
    // overrides below follow the same pattern.
    debug(message, null, false);
  }

  @Override
  public void debug(String message, RuntimeException exception) {
    debug(message, exception, false);
  }

  @Override
  public void debug(String message, RuntimeException exception, boolean binary) {
    if (isDebugEnabled()) {
      DebugConsole.debug(addNameBefore(message), exception, binary);
    }
  }

  @Override
  public void error(String message) {
    error(message, null, false);
  }

  @Override
  public void error(String message, RuntimeException exception) {
    error(message, exception, false);
  }

  @Override
  public void error(String message, RuntimeException exception, boolean binary) {
    if (isErrorEnabled()) {
      DebugConsole.error(addNameBefore(message), exception, binary);
    }
  }

  @Override
  public String getName() {
    return fullName;
  }

  @Override
  public void info(String message) {
    info(message, null, false);
  }

  @Override
  public void info(String message, RuntimeException exception) {
    info(message, exception, false);
  }

  @Override
  public void info(String message, RuntimeException exception, boolean binary) {
    if (isInfoEnabled()) {
      DebugConsole.info(addNameBefore(message), exception, binary);
    }
  }

  @Override
  public void trace(String message) {
    trace(message, null, false);
  }

  @Override
  public void trace(String message, RuntimeException exception) {
    trace(message, exception, false);
  }

  @Override
  public void trace(String message, RuntimeException exception, boolean binary) {
    if (isTraceEnabled()) {
      DebugConsole.trace(addNameBefore(message), exception, binary);
    }
  }

  @Override
  public void warn(String message) {
    warn(message, null, false);
  }

  @Override
  public void warn(String message, RuntimeException exception) {
    warn(message, exception, false);
  }

  @Override
  public void warn(String message, RuntimeException exception, boolean binary) {
    if (isWarnEnabled()) {
      DebugConsole.warn(addNameBefore(message), exception, binary);
    }
  }

  /**
   * All five level checks return true, so nothing is filtered here; returning false from a check
   * would silence that level.
   */
  @Override
  public boolean isDebugEnabled() {
    return true;
  }

  @Override
  public boolean isErrorEnabled() {
    return true;
  }

  @Override
  public boolean isInfoEnabled() {
    return true;
  }

  @Override
  public boolean isTraceEnabled() {
    return true;
  }

  @Override
  public boolean isWarnEnabled() {
    return true;
  }
}
