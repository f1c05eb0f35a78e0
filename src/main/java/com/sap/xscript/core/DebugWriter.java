/*
 * Wraps one text file writer for the debug console: open and append log the resolved file name,
 * create the writer, and on a runtime error log it and return null instead of throwing. Afterwards
 * write, flush and close swallow runtime errors, so a broken file never breaks the logging caller.
 */
package com.sap.xscript.core;

import com.sap.xscript.file.FileManager;
import com.sap.xscript.file.TextFileWriter;

class DebugWriter
{
  // output file
  private TextFileWriter writer;

  /**
   * Appends output to file.
   */
  public static DebugWriter append(String _fileName)
  {
    try
    {
      DebugWriter result = new DebugWriter();
      // This info line is logged before the new writer is installed in the console, so it reaches
      // the console and capture but not the new file.
      DebugConsole.info("DebugConsole.append: " +
          FileManager.resolveName(_fileName));
      result.writer = TextFileWriter.append(_fileName);
      return result;
    }
    catch (RuntimeException _ex)
    {
      DebugConsole.error(CharBuffer.join2("DebugConsole.append failed: ", _fileName), _ex);
      return null;
    }
  }

  /**
   * Closes output file.
   */
  public void close()
  {
    try
    {
      writer.close();
    }
    catch (RuntimeException _ex)
    {
      Ignore.valueOf_error(_ex);
    }
  }

  /**
   * Flushes output buffers.
   */
  public void flush()
  {
    try
    {
      writer.flush();
    }
    catch (RuntimeException _ex)
    {
      Ignore.valueOf_error(_ex);
    }
  }

  /**
   * Writes output to file.
   */
  public static DebugWriter open(String _fileName)
  {
    try
    {
      DebugWriter result = new DebugWriter();
      DebugConsole.info("DebugConsole.open: " +
          FileManager.resolveName(_fileName));
      // Creates missing parent directories so opening a fresh path does not fail.
      FileManager.createParent(_fileName);
      result.writer = TextFileWriter.open(_fileName);
      return result;
    }
    catch (RuntimeException _ex)
    {
      DebugConsole.error(CharBuffer.join2("DebugConsole.open failed: ", _fileName), _ex);
      return null;
    }
  }

  /**
   * Writes file.
   */
  public void write(String _text)
  {
    try
    {
      writer.writeLine(_text);
    }
    catch (RuntimeException _ex)
    {
      Ignore.valueOf_error(_ex);
    }
  }
}
