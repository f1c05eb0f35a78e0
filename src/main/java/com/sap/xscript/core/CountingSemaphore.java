package com.sap.xscript.core;

/**
 * A {@code CountingSemaphore} controls access to a shared resource for a fixed limit of concurrent app threads.
 * When the limit is reached, a further thread will be blocked until another thread releases a permit.
 * 
 * @see ReentrantMutex
 * @see ConditionVariable
 */
public class CountingSemaphore {

  /**
   * Constructs a counting semaphore with the given number of permits.
   * @param permits The number of permits.
   */
  public CountingSemaphore(int permits) {
    // Zero or negative permits are rejected before the semaphore is built.
    Assert.isTrue(permits > 0, "/data/home/builduser/xMDP/workspace/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/core/CountingSemaphore.xs:22:9");
    // A fair semaphore grants permits in first-in, first-out order of waiting threads.
    this.semaphore = new java.util.concurrent.Semaphore(permits, true);
  }

  private java.util.concurrent.Semaphore semaphore;

  /**
   * Takes a permit from this semaphore, blocking until one is available.
   * 
   * @see #release()
   */
  public void acquire() {
    try {
      semaphore.acquire();
    } catch (InterruptedException ex) {
      // The interrupt is wrapped unchecked, and the thread's interrupt flag is not restored here.
      throw new RuntimeException(ex);
    }
  }

  /**
   * Releases a permit, returning it to this semaphore.
   * 
   * @see #acquire()
   */
  public void release() {
    // Not tied to the acquiring thread; releasing without acquiring raises the permit count above
    // the initial value.
    semaphore.release();
  }

  /**
   * Tries to take a permit from this semaphore within the given time period.
   * @param milliseconds The maximum time to wait for a permit.
   * @return {@code true} iff a permit was acquired within the given delay.
   */
  public boolean tryAcquire(int milliseconds) {
    try {
      // A non-positive timeout doesn't wait and returns true only if a permit is free at once.
      return semaphore.tryAcquire(milliseconds, java.util.concurrent.TimeUnit.MILLISECONDS);
    } catch (InterruptedException ex) {
      throw new RuntimeException(ex);
    }
  }

}
