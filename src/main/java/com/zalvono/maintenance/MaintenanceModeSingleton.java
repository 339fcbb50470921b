package com.zalvono.maintenance;

import com.google.inject.Singleton;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * <p>
 * Use this singleton to share state across the maintenance mode process.
 * </p>
 *
 */
@Singleton
public class MaintenanceModeSingleton {
  /**
   * This map is a plain HashMap with no locking, so callers must coordinate access themselves.
   */
  public Map<String, Future<?>> futures;

  public void clearFutures() {
    // The map is created lazily, so it may not exist yet
    if (futures != null) {
      futures.clear();
    }
  }

  /**
   * The map is created on first use. Concurrent first calls can each create a separate map.
   */
  public Map<String, Future<?>> getMaintenanceModeFutures() {
    if (futures == null) {
      futures = new HashMap<>();
    }

    return futures;
  }
}
