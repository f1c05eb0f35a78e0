/*
 * Wraps a value known up front as a Future: it is done from creation, cannot be cancelled, and
 * both get methods return the stored value at once.
 */
package com.sap.smp.client.httpc.authflows.oauth2;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * A future whose value is known when it is created.
 */
final class CompletedFuture<T> implements Future<T> {

	private final T value;

	CompletedFuture(T value) {
		this.value = value;
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		return false;
	}

	@Override
	public boolean isCancelled() {
		return false;
	}

	@Override
	public boolean isDone() {
		return true;
	}

	@Override
	public T get() {
		return value;
	}

	@Override
	public T get(long timeout, TimeUnit unit) {
		// The timeout is ignored because the value is already there.
		return value;
	}
}
