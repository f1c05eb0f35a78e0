package com.sap.mobile.lib.supportability;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * BufferedReader with a limit for how long lines it can read.
 *
 * Standard BufferedReader with a limit for how long lines it can read.
 * This guards against situations where a delimiter is never found.
 */
@Deprecated
public class BoundedBufferedReader extends BufferedReader
{
    /** Buffer for reading line by line. */
    private static final int    LINE_BUF_SIZE    = 1024;
    /** Longest possible line which can be read. */
    private static final int    MAX_LINE_SIZE    = 50 * LINE_BUF_SIZE;
        
    /** List of set of fully read lines. */
    private List<String>      finishedLineQueue;
    /** Still being read line. */
    private StringBuilder     unfinishedLine;
    
    
    public BoundedBufferedReader(Reader in, int sz)
    {
        super(in, sz);
    }
    
    public BoundedBufferedReader(Reader in)
    {
        super(in);
    }
    

  @Override
  public String readLine() throws IOException
  {
    if (this.finishedLineQueue != null && !this.finishedLineQueue.isEmpty())
    {
      Iterator<String> i = this.finishedLineQueue.iterator();
      String result = i.next();
      i.remove();
      return result;
    }
    
    // Each call fills at most 1024 characters; a longer line is gathered across several reads in
    // unfinishedLine.
    char[] buf = new char[LINE_BUF_SIZE];
    
    while (true)
    {
      int read = read(buf);
      // End of stream reached
      if (read < 0)
      {
        break;
      }
      
      int i = 0;
      int startOffset = 0;
      String line = null;
      // The loop runs one past the last character read, so i == read marks the end of the chunk
      // and flushes any trailing partial line.
      for (; i <= read; i++)
      {
        int lineLen = i - startOffset;
        
        // We have finished off reading current `unfinishedLine` to the end of buffer, but not hit
        // any EOL marker.
        if (i >= read)
        {
          if (i > startOffset)
          {
            if (this.unfinishedLine == null)
            {
              this.unfinishedLine = new StringBuilder();
            }
            // The cap counts the characters held so far plus this piece, so a line without a
            // delimiter fails after 51200 characters instead of growing without bound.
            if (this.unfinishedLine.length() + lineLen > MAX_LINE_SIZE)
            {
              throw new IOException("Input line is longer than the allowed " + MAX_LINE_SIZE + " characters.");
            }
            this.unfinishedLine.append(buf, startOffset, lineLen);
          }
          continue;
        }
        
        // We have finished a complete line
        if (buf[i] == '\n' || buf[i] == '\r')
        { 
          // Construct the new string for the data, without the EOL char.
          String nextLine = new String(buf, startOffset, lineLen);
          
          if (this.unfinishedLine != null)
          {
            if (this.unfinishedLine.length() + lineLen > MAX_LINE_SIZE)
            {
              throw new IOException("Input line is longer than the allowed " + MAX_LINE_SIZE + " characters.");
            }
            this.unfinishedLine.append(nextLine);
            line = this.unfinishedLine.toString();
            this.unfinishedLine = null;
          }
          else
          {
            // Only the first complete line of a chunk is returned; any further complete lines in
            // the same chunk wait in finishedLineQueue for later calls.
            if (line == null)
            {
              line = nextLine;
            }
            else
            {
              if (this.finishedLineQueue == null)
              {
                this.finishedLineQueue = new LinkedList<String>();
              }
              this.finishedLineQueue.add(nextLine);
            }
          }
          
          // \r\n is denoted as the end of a line
          if (buf[i] == '\r' && i + 1 < read && buf[i + 1] == '\n')
          {
            i += 1;
          }
          startOffset = i + 1;
          continue;
        }
      }
      // A chunk that holds no delimiter returns nothing here, so reading continues until a line
      // completes or the stream ends.
      if (line != null)
      {
        return line;
      }
    }
    
    // At end of stream a trailing line without a delimiter is still returned; with nothing pending
    // the result is null, as with BufferedReader.
    String line = null;
    if (this.unfinishedLine != null)
    {
      line = this.unfinishedLine.toString();
      this.unfinishedLine = null;
    }
    
    return line;
  }
}
