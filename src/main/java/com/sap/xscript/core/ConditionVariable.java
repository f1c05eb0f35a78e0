package com.sap.xscript.core;

/**
 * A {@code ConditionVariable} can be used to suspend a thread until the {@code signal} method is called by another thread. 
 */
public class ConditionVariable {

  /**
   * Constructs a {@code ConditionVariable} with the given mutex monitor.
   * @param mutex A mutex used to protect the condition variable.
   */
  public ConditionVariable(ReentrantMutex mutex) {
    setMutex(mutex);
    // The condition is bound to the mutex's inner lock, so await and signal must be called while
    // that lock is held.
    this.condition = mutex.mutex.newCondition();
  }

  /**
   * Causes the current thread to wait until signaled by another thread.
   */
  public void await() {
    // Interrupts don't end the wait. As with any Condition, it may wake spuriously, so callers
    // should recheck their predicate in a loop.
    condition.awaitUninterruptibly();
  }

  /**
   * Holds the mutex for the condition variable.
   * @xproperty
   */
  private ReentrantMutex getMutex() {
    // Throws UndefinedException if the mutex was never set, instead of returning null.
    return CheckProperty.isDefined(this, "ConditionVariable.mutex", this.mutex_);
  }

  private void setMutex(ReentrantMutex value) {
    this.mutex_ = value;
  }

  private ReentrantMutex mutex_;
  private java.util.concurrent.locks.Condition condition;

  /**
   * Causes a wake up of threads waiting for signaling from this condition variable.
   * The awakened threads have to wait for the mutex (passed to the ConditionVariable object constructor) to be unlocked before they can reacquire the mutex lock.
   */
  public void signal() {
    // Wakes at most one waiter. The caller must hold the mutex.
    condition.signal();
  }

}
