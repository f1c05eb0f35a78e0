/*
 * Background loop that flushes the debug console output every second; startOnce launches at most
 * one such thread.
 */
package com.sap.xscript.core;

class DebugConsole_FlushThread implements Runnable
{
  // thread loop
  public void run()
  {
    while (true)
    {
      DebugConsole.flush();

      ThreadSleep.forSeconds(1);
    }
  }

  public void start()
  {
    ThreadStart.inBackground(this);
  }

  // thread started
  private static boolean started;

  // start exactly once
  public static void startOnce()
  {
    // Class lock makes the check and set of started atomic.
    synchronized (DebugConsole_FlushThread.class)
    {
      if (!started)
      {
        new DebugConsole_FlushThread().start();
        started = true;
      }
    }
  }
}
