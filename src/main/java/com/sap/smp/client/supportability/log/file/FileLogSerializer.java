/*
 * Converts log entries to and from byte arrays with standard Java object serialization; these
 * arrays are stored as length-prefixed records in log files. If an entry's attached exception
 * cannot be serialized, the entry is retried once with that exception replaced by a plain copy.
 * Other stream failures are logged and rethrown as IllegalStateException.
 */
package com.sap.smp.client.supportability.log.file;

import android.util.Log;

import com.sap.smp.client.supportability.ClientLogEntry;
import com.sap.smp.client.supportability.log.ClientLogEntryImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/*package*/ class FileLogSerializer {

  private static final String TAG = "SAP-FileLogSerializer";
  
  private FileLogSerializer() { }
  
  /**
   * Serializes a {@link ClientLogEntry} into bytes.
   * 
   */

  static byte[] serialize(ClientLogEntryImpl logEntry) {
    // A null entry is not written, so the result holds only the stream header bytes.
    ObjectOutputStream oos = null;
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    byte[] bytes = null;
    try {
      oos = new ObjectOutputStream(bos);
      if (logEntry != null) {
        oos.writeObject(logEntry);
      }
      bytes = bos.toByteArray();
    } catch (NotSerializableException e) {
      // The entry itself is changed here: its exception becomes a plain Exception with the same
      // message and stack trace, so the caller's object no longer holds the original exception
      // type.
      Log.w(TAG, "Not serializable exception: ",logEntry.getException());
      // Serialize using custom exception 
      Exception excp = new Exception(logEntry.getException().getMessage());
      excp.setStackTrace(logEntry.getException().getStackTrace());
      logEntry.setException(excp);
      try {
        if (oos != null) {
          closeQuietly(oos);
        }
        // The buffer is cleared first so the second stream does not follow whatever the failed
        // attempt left there.
        bos.reset();
        oos = new ObjectOutputStream(bos);
        oos.writeObject(logEntry);
        bytes = bos.toByteArray();
        Log.d(TAG, "Succesfully serialized entry by replacing exception with custom exception");
      } catch (Exception en) {
        // A second failure yields null instead of an exception, so callers must handle a null
        // result.
        bytes = null;
        Log.e(TAG, "Error serializing log entry with custom exception",en);
      }
    } catch (IOException e) {
      // Other I/O errors are not retried and reach the caller as an unchecked exception.
      Log.e(TAG, "Error serializing log entry", e);
      throw new IllegalStateException(e);
    } finally {
      if (oos != null) {
        closeQuietly(oos);
      }
    }
    return bytes;
  }

  /**
   * A close failure is rethrown as IllegalStateException, so it can abort serialization even after
   * the bytes were produced.
   */
  private static void closeQuietly(ObjectOutputStream oos) {
    try {
      oos.close();
    } catch (IOException e) {
      Log.e(TAG, "Error closing output stream during log entry serialization", e);
      throw new IllegalStateException(e);
    }
  }

  static ClientLogEntry deserialize(byte[] bytes) {
    // Reads a ClientLogEntry back from its serialized bytes
    ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
    ObjectInputStream ois = null;
    ClientLogEntry logEntry = null;
    try {
      ois = new ObjectInputStream(bais);
      Object object = ois.readObject();
      // An object of any other type leaves the result null instead of failing.
      if (object instanceof ClientLogEntry) {
        logEntry = (ClientLogEntry) object;
      }
    } catch (IOException e) {
      Log.e(TAG, "Error during deserialization of log records", e);
      throw new IllegalStateException(e);
    } catch (ClassNotFoundException e) {
      Log.e(TAG, "Error during deserialization of log records", e);
      throw new IllegalStateException(e);
    } finally {
      try {
        bais.close();
      } catch (IOException ign) {
      }
    }
    return logEntry;
  }
}
