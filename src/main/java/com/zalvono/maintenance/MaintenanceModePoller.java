/*
 * Background check for leaving maintenance mode. The constructor starts a single daemon thread
 * that calls MaintenanceModeThreadSafeHelper.areWeDoneYet 5 seconds after construction and then
 * every 10 seconds. That helper shuts this executor down once the workflow, or the database and
 * search statuses, show that maintenance is over.
 */
package com.zalvono.maintenance;

import com.google.inject.Inject;

import java.io.Closeable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * This class periodically polls to see if maintenance mode can be exited.
 * </p>
 *
 */
public class MaintenanceModePoller implements Closeable {
  private static final Logger logger = LoggerFactory.getLogger(MaintenanceModePoller.class);

  private final ExecutorServiceDelegate<ScheduledExecutorService> executorService;

  private final MaintenanceModeService maintenanceModeService;

  @Inject
  public MaintenanceModePoller(MaintenanceModeService maintenanceModeService) {
    this.maintenanceModeService = maintenanceModeService;

    this.executorService = new ExecutorServiceDelegate<>(() -> Executors.newSingleThreadScheduledExecutor((r) -> {
      Thread t = new Thread(r, "MaintenanceModeService State Poller");
      // Daemon, so a pending poll does not keep the JVM alive.
      t.setDaemon(true);

      return t;
    }));

    logger.info("Poller started to Wait for configuration to be completed.");
    executorService.get().scheduleAtFixedRate(() -> {
      logger.debug("Wake up and check status to see if maintenance mode can be exited.");
      // Passing the delegate lets the helper call shutdownNow on it, which ends the schedule.
      MaintenanceModeThreadSafeHelper.areWeDoneYet(executorService);
    }, 5, 10, TimeUnit.SECONDS);
  }

  @Override
  public void close() {
    this.executorService.get().shutdown();
  }
}
