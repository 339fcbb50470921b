/*
 * Finishes maintenance mode. done runs any injected finalizers and then calls hup on the running
 * BaseMaintenanceModePrimeMain. It then clears the shared futures and the cached resource bundles.
 */
package com.zalvono.maintenance;

import com.google.inject.Inject;

import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service class to perform maintenance mode tasks.
 *
 */
public class MaintenanceModeService {
  private static final Logger logger = LoggerFactory.getLogger(MaintenanceModeService.class);

  /**
   * Static and shared across the process; the delegate builds a single-thread daemon executor on
   * the first get, and resetForTestsOnly replaces it.
   */
  public static ExecutorServiceDelegate<ExecutorService> EXECUTOR_SERVICE = new ExecutorServiceDelegate<>(() -> Executors.newSingleThreadExecutor((r) -> {
    Thread t = new Thread(r, "Maintenance Mode Executor Thread");
    t.setDaemon(true);
    return t;
  }));

  private final MaintenanceModeModules maintenanceModeModules;

  private final MaintenanceModeSingleton singleton;

  private Set<MaintenanceModeFinalizer> finalizers;

  @Inject
  public MaintenanceModeService(MaintenanceModeModules maintenanceModeModules, MaintenanceModeSingleton singleton) {
    this.maintenanceModeModules = maintenanceModeModules;
    this.singleton = singleton;
  }

  public static void resetForTestsOnly() {
    EXECUTOR_SERVICE.reset();
  }

  /**
   * This is called when the Data Maintenance process has completed. This will finalize all of the modules and then load the application's main module.
   */
  public void done() {
    if (finalizers != null) {
      // Each finalizer goes through runFinalizer, so one that throws is logged and the rest still
      // run.
      finalizers.forEach(this::runFinalizer);
    }

    logger.debug("HUP the server and load the main Guice module, this should only occur once when exiting maintenance mode.");
    // getInstance returns the static Instance, which must be set before maintenance ends.
    BaseMaintenanceModePrimeMain.getInstance().hup();

    logger.debug("Clear any remaining Maintenance Mode futures from the servlet context.");
    singleton.clearFutures();
    ResourceBundle.clearCache();

    logger.debug("Done and done.");
  }

  /**
   * optional = true lets Guice skip this setter when no MaintenanceModeFinalizer set is bound,
   * which leaves finalizers null so done skips them.
   */
  @Inject(optional = true)
  public void setFinalizers(Set<MaintenanceModeFinalizer> finalizers) {
    this.finalizers = finalizers;
  }

  private void runFinalizer(MaintenanceModeFinalizer finalizer) {
    try {
      finalizer.run();
    } catch (Exception e) {
      logger.error("Finalizer [" + finalizer.getClass().getName() + "] failed.", e);
    }
  }
}
