/*
 * Wraps a ReentrantLock and forwards each call to it, so a thread already holding the lock can
 * acquire it again.
 */
package com.sap.xscript.core;

import java.util.concurrent.locks.ReentrantLock;

public class ReentrantMutex {
	final ReentrantLock mutex = new ReentrantLock();
	public void lock() {
		mutex.lock();
	}

	public boolean tryLock() {
		return mutex.tryLock();
	}

	public void unlock() {
		mutex.unlock();
	}
}
