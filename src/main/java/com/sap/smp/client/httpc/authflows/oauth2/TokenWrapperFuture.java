/*
 * One-shot future for an OAuth2 token wrapper, backed by a latch of count one: setResult stores
 * the value and releases every waiter, while cancel releases them with no value, so a cancelled
 * future reads as done with a null result.
 */
package com.sap.smp.client.httpc.authflows.oauth2;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

final class TokenWrapperFuture implements Future<OAuth2TokenWrapper> {

  private final CountDownLatch latch = new CountDownLatch(1);
  /**
   * Volatile so a thread that sees the latch at zero also sees the value written before the
   * count-down.
   */
  private volatile OAuth2TokenWrapper tokenWrapper;

  @Override
  public boolean cancel(boolean mayInterruptIfRunning) {
    latch.countDown();
    return isCancelled();
  }

  @Override
  public boolean isCancelled() {
    // Cancellation is inferred rather than recorded: a finished future with a null value counts as
    // cancelled.
    return isDone() && tokenWrapper == null;
  }

  @Override
  public boolean isDone() {
    return latch.getCount() == 0L;
  }

  @Override
  public OAuth2TokenWrapper get() throws InterruptedException, ExecutionException {
    latch.await();
    return tokenWrapper;
  }

  @Override
  public OAuth2TokenWrapper get(long timeout, TimeUnit timeUnit)
      throws InterruptedException, ExecutionException, TimeoutException {
    // A false return means the wait ran out before setResult or cancel opened the latch.
    if (!latch.await(timeout, timeUnit)) {
      throw new TimeoutException();
    }
    return tokenWrapper;
  }

  void setResult(OAuth2TokenWrapper tokenWrapper) {
    // The value is written before the count-down, so a thread released from get reads it and not
    // the old null.
    this.tokenWrapper = tokenWrapper;
    latch.countDown();
  }

}
