package com.zalvono.maintenance;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * <p>
 * A delegate class for holding an ExecutorService.
 * </p>
 *
 */
public class ExecutorServiceDelegate<T extends ExecutorService> {
  private final Supplier<T> supplier;

  private T executorService;

  public ExecutorServiceDelegate(Supplier<T> supplier) {
    this.supplier = supplier;
  }

  /**
   * <p>
   * Fetch the service. If the service is null this will cause the supplier to be called to fetch one.
   * </p>
   *
   * @return The ExecutorService.
   */
  public T get() {
    // The service is created lazily and is not synchronized, so callers must not race on the first
    // get.
    if (executorService == null) {
      executorService = supplier.get();
    }

    return executorService;
  }

  /**
   * <p>
   * Reset the service. This will first terminate the existing service and call the supplier to create a new one.
   * </p>
   */
  public void reset() {
    // An orderly shutdown waits at most 5 seconds. If tasks are still running after that, the old
    // service is dropped and a new one is created anyway.
    if (executorService != null) {
      executorService.shutdown();
      try {
        executorService.awaitTermination(5, TimeUnit.SECONDS);
      } catch (InterruptedException e) {
        // Ignore
      }
    }

    executorService = supplier.get();
  }

  /**
   * <p>
   * Shutdown the ExecutorService without waiting for it to terminate. The next call to the #get() method will create a new one.
   * </p>
   */
  public void shutdownNow() {
    // Setting the field to null makes the next get build a fresh service instead of returning the
    // stopped one.
    if (executorService != null) {
      executorService.shutdownNow();
      executorService = null;
    }
  }
}
