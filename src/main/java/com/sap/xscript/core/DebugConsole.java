package com.sap.xscript.core;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Writes messages to debug console.
 */
public abstract class DebugConsole
{
  /**
   * SimpleDateFormat is not thread-safe. It is only used from timePrefix, which runs inside the
   * class lock in formatAndLog.
   */
  private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZ");
  private static DebugWriter writer;
  /**
   * Holds the current unfinished line. It is shared by all threads, so writes must stay under the
   * class lock.
   */
  private static CharBuffer buffer;
  private static CharBuffer capture;

  static
  {
    // Timestamps use the JVM default time zone as it was when this class was loaded.
    DATE_FORMAT.setTimeZone(TimeZone.getDefault());
    buffer = new CharBuffer();
    capture = null;
  }

  /**
   * Adds string to capture buffer.
   */
  private static void addCaptured(String _line)
  {
    // The field is read once, so the null check and the append act on the same buffer even if
    // stopCapture runs in between.
    CharBuffer captured = capture;
    if (captured != null)
    {
      captured.append(_line);
      captured.add('\n');
    }
  }

  /**
   * Appends output to file.
   */
  public static void append(String _fileName)
  {
    synchronized (DebugConsole.class)
    {
      // The background flusher starts before the first file is attached, so file output is flushed
      // about once a second.
      DebugConsole_FlushThread.startOnce();

      if (writer != null)
      {
        // The previous file is released first. close takes the same lock again, which Java allows
        // because the lock is reentrant.
        close();
      }

      // While DebugWriter.append logs its message, the writer field is null, so that message
      // reaches only stderr and the capture buffer. On failure the result is null and no file
      // output follows.
      writer = DebugWriter.append(_fileName);
    }
  }

  /**
   * Closes output file.
   */
  public static void close()
  {
    synchronized (DebugConsole.class)
    {
      DebugWriter w = writer;
      if (w != null)
      {
        // The field is cleared before closing, so anything logged during close cannot reach a
        // closed writer.
        writer = null;
        w.close();
      }
    }
  }

  /**
   * Writes message with level <c>debug</c>.
   */
  public static void debug(String _text)
  {
    debug(_text, null);
  }

  /**
   * Writes message with level <c>debug</c> and exception.
   */
  public static void debug(String _text, RuntimeException _exception)
  {
    debug(_text, _exception, false);
  }

  /**
   * Writes message with level <c>debug</c> and exception.
   */
  public static void debug(String _text, RuntimeException _exception, boolean _printStack)
  {
    formatAndLog("DEBUG", _text, _exception, _printStack);
  }

  /**
   * Dumps stack to debug log.
   */
  public static void dumpStack()
  {
    synchronized (DebugConsole.class)
    {
      try
      {
        // Throwing and catching gives an exception that carries the current stack. That stack is
        // then printed at trace level.
        throw new StackDumpException();
      }
      catch (RuntimeException ex)
      {
        trace("Stack Dump", ex, true);
      }
    }
  }

  /**
   * Writes message with level <c>error</c>.
   */
  public static void error(String _text)
  {
    error(_text, null);
  }

  /**
   * Writes message with level <c>error</c> and exception.
   */
  public static void error(String _text, RuntimeException _exception)
  {
    error(_text, _exception, false);
  }

  /**
   * Writes message with level <c>error</c> and exception.
   */
  public static void error(String _text, RuntimeException _exception, boolean _printStack)
  {
    formatAndLog("ERROR", _text, _exception, _printStack);
  }

  /**
   * Flushes output buffers.
   */
  public static void flush()
  {
    // This method is not synchronized because the flush thread calls it every second. The local
    // copy keeps a concurrent close from nulling the writer between the check and the call.
    DebugWriter w = writer;
    if (w != null)
    {
      w.flush();
    }
  }

  /**
   * Formats text and exception.
   */
  private static void formatAndLog(String _level, String _text, RuntimeException _exception)
  {
    formatAndLog(_level, _text, _exception, false);
  }

  /**
   * Formats text and exception.
   */
  private static void formatAndLog(String _level, String _text, RuntimeException _exception, boolean _printStack)
  {
    synchronized (DebugConsole.class)
    {
      // Pads every level to five characters, so "INFO " and "WARN " line up with "DEBUG", "ERROR"
      // and "TRACE".
      String level = StringFunction.padRight(_level, 5);

      String text = _text;
      if (_exception != null)
      {
        if (_printStack)
        {
          StringWriter stringWriter = new StringWriter();
          PrintWriter printWriter = new PrintWriter(stringWriter);
          _exception.printStackTrace(printWriter);
          printWriter.flush();
          // Stack-trace tabs become four spaces. Otherwise writeChar would escape each tab as a
          // non-printable character.
          text = text + "\n" + stringWriter.toString().replace("\t", "    ");
        }
        else
        {
          text = CharBuffer.join3(text, "\n", ErrorFunction.toString(_exception));
        }
      }

      // The layout is timestamp, padded level, "[thread]", then the text. The trailing newline
      // makes writeChar emit the last line at once instead of leaving it buffered.
      String message = CharBuffer.join8(timePrefix(), " ", level, " ", threadInfo(), " ", text, "\n");
      write(message);
    }
  }

  /**
   * Returns the capture buffer.
   */
  public static String getCaptured()
  {
    synchronized (DebugConsole.class)
    {
      CharBuffer captured = capture;
      // Returns an empty string when no capture is active.
      return (captured != null) ? captured.toString() : "";
    }
  }

  /** Current trace indentation */
  private static ThreadLocal my_indent = new ThreadLocal();

  /** Get indent level for current thread. */
  private static int getIndent()
  {
    // The indent is kept per thread and starts at 0 on first use.
    Object myIndent = my_indent.get();
    if (myIndent == null)
    {
      myIndent = new MutableInt();
      my_indent.set(myIndent);
    }
    if (myIndent instanceof MutableInt)
    {
      return ((MutableInt) myIndent).getValue();
    }
    // Only MutableInt is ever stored here, so any other value is rejected.
    throw new UndefinedException();
  }

  /** Return indent spaces. */
  private static String getSpaces()
  {
    return StringFunction.repeat(" ", getIndent());
  }

  /**
   * Writes message with level <c>info</c>.
   */
  public static void info(String _text)
  {
    info(_text, null);
  }

  /**
   * Writes message with level <c>info</c> and exception.
   */
  public static void info(String _text, RuntimeException _exception)
  {
    info(_text, _exception, false);
  }

  /**
   * Writes message with level <c>info</c> and exception.
   */
  public static void info(String _text, RuntimeException _exception, boolean _printStack)
  {
    formatAndLog("INFO", _text, _exception, _printStack);
  }

  /**
   * Returns whether duplicating messages to console.
   */
  private static boolean isDuplicated()
  {
    synchronized (DebugConsole.class)
    {
      if (capture != null)
      {
        return true;
      }
      return writer != null;
    }
  }

  /**
   * Writes message with level <c>debug</c>.
   */
  public static void log(String _text)
  {
    debug(_text, null);
  }

  /**
   * Writes message with level <c>debug</c> and exception.
   */
  public static void log(String _text, RuntimeException _exception)
  {
    debug(_text, _exception, false);
  }

  /**
   * Writes message with level <c>debug</c>.
   */
  public static void log(String _text, RuntimeException _exception, boolean _printStack)
  {
    debug(_text, _exception, _printStack);
  }

  /**
   * Writes an unexpected error message and then exits.
   */
  public static void mainException(RuntimeException _ex)
  {
    // The full stack is printed, then the writer is flushed so buffered file output is written
    // before the process exits with status 1.
    error("Unhandled Exception", _ex, true);
    flush();
    SystemProcess.exit(1);
  }

  /**
   * Writes output to file.
   */
  public static void open(String _path)
  {
    synchronized (DebugConsole.class)
    {
      DebugConsole_FlushThread.startOnce();

      if (writer != null)
      {
        close();
      }

      writer = DebugWriter.open(_path);
    }
  }

  /**
   * Set current indent level.
   */
  private static void setIndent(int _value)
  {
    Object myIndent = my_indent.get();
    if (myIndent == null)
    {
      myIndent = new MutableInt();
      my_indent.set(myIndent);
    }
    if (myIndent instanceof MutableInt)
    {
      ((MutableInt) myIndent).setValue(_value);
    }
    else throw new UndefinedException();
  }

  /**
   * Creates a new capture string buffer.
   */
  public static void startCapture()
  {
    synchronized (DebugConsole.class)
    {
      capture = new CharBuffer();
    }
  }

  /**
   * Removes the capture string buffer.
   */
  public static void stopCapture()
  {
    synchronized (DebugConsole.class)
    {
      capture = null;
    }
  }

  /** Returns thread identifier. */
  private static String threadInfo()
  {
    // The thread name is wrapped in brackets, e.g. "[main]".
    return CharBuffer.join3("[", CurrentThread.getName(), "]");
  }

  /** Returns time prefix. */
  private static String timePrefix()
  {
    String now = DATE_FORMAT.format(new Date());
    // The formatted offset has no colon, so one is inserted before its last two digits, e.g.
    // "+0200" becomes "+02:00". A value ending in "Z" is kept as is.
    return !(StringFunction.endsWith(now, "Z")) ? CharBuffer.join3(
        StringFunction.slice(now, 0, -2),
        ":", StringFunction.slice(now, -2)) : now;
  }

  /**
   * Writes message with level <c>trace</c>.
   */
  public static void trace(String _text)
  {
    trace(_text, null);
  }

  /**
   * Writes message with level <c>trace</c> and exception.
   */
  public static void trace(String _text, RuntimeException _exception)
  {
    trace(_text, _exception, false);
  }

  /**
   * Writes message with level <c>trace</c> and exception.
   */
  public static void trace(String _text, RuntimeException _exception, boolean _printStack)
  {
    formatAndLog("TRACE", _text, _exception, _printStack);
  }

  /**
   * Writes message with level <c>trace</c> and exception.
   */
  public static void traceEx(RuntimeException _exception)
  {
    synchronized (DebugConsole.class)
    {
      // The exception text is flattened to one line and placed at the current indent after "!! ".
      // The full stack trace follows.
      String line = CharBuffer.join3(getSpaces(), "!! ", StringFunction.trim(StringFunction.replaceAll(
          ErrorFunction.toString(_exception),
          "\n", " ")));
      trace(line, _exception, true);
    }
  }

  /**
   * Writes message with level <c>trace</c> and increases indent level.
   */
  public static void traceIn(String _text)
  {
    synchronized (DebugConsole.class)
    {
      // The indent is taken before it grows, so the ">>" line sits at the outer level and nested
      // lines are three spaces deeper.
      String indent = getSpaces();
      setIndent(getIndent() + 3);
      String text = CharBuffer.join3(indent, ">> ", _text);
      trace(text);
    }
  }

  /**
   * Writes message with level <c>trace</c> and decreases indent level.
   */
  public static void traceOut(String _text)
  {
    synchronized (DebugConsole.class)
    {
      // The indent shrinks before formatting, so the "<<" line lines up with its matching ">>".
      // Calls must pair with traceIn.
      setIndent(getIndent() - 3);
      String text = CharBuffer.join3(getSpaces(), "<< ", _text);
      trace(text);
    }
  }

  /**
   * Writes message with level <c>warn</c>.
   */
  public static void warn(String _text)
  {
    warn(_text, null);
  }

  /**
   * Writes message with level <c>warn</c> and exception.
   */
  public static void warn(String _text, RuntimeException _exception)
  {
    warn(_text, _exception, false);
  }

  /**
   * Writes message with level <c>warn</c> and exception.
   */
  public static void warn(String _text, RuntimeException _exception, boolean _printStack)
  {
    formatAndLog("WARN", _text, _exception, _printStack);
  }

  /**
   * Writes message.
   */
  private static void write(String _message)
  {
    int n = _message.length();
    for (int i = 0; i < n; i++)
    {
      writeChar(_message.charAt(i));
    }
  }

  /**
   * Writes character.
   */
  private static void writeChar(char _char)
  {
    // Carriage returns are dropped, so "\r\n" ends a line only once.
    if (_char == '\r')
    {
      return;
    }

    CharBuffer buffer_ = buffer;

    if (_char == '\n')
    {
      String line = buffer_.toString();

      // The buffer is reset before writeLine, so a message logged from inside writeLine starts on
      // a fresh line.
      buffer_.setLength(0);

      writeLine(line);

      return;
    }

    // non-printable characters are written in escaped form
    if (_char < 32 || _char >= 127)
    {
      // Tab and every non-ASCII character fall in this range too. Emitted lines therefore hold
      // only printable ASCII.
      buffer_.append(CharFunction.unicodePlus(_char));
      return;
    }

    buffer_.add(_char);
  }

  /**
   * Writes line.
   */
  private static void writeLine(String _line)
  {
    addCaptured(_line);

    // This always returns true, so every line also goes to stderr.
    if (mainConsole())
    {
      System.err.println(_line);
    }

    // The field is read once, matching flush, so a concurrent close cannot null it between the
    // check and the write.
    DebugWriter w = writer;
    if (w != null)
    {
      w.write(_line);
    }
  }

  private static boolean mainConsole()
  {
    return true;
  }
}
