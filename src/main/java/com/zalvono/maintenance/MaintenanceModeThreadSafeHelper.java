/*
 * Decides whether maintenance mode is finished, under one class-wide lock, using the injector of
 * the running BaseMaintenanceModePrimeMain. areWeDoneYet treats a null stage as already done.
 * Otherwise it requires both database and search to report ACTIVE before calling
 * MaintenanceModeService.done. In both finished cases it stops the given executor. getStage reads
 * the stage under the same lock.
 */
package com.zalvono.maintenance;

import com.google.inject.Injector;
import com.zalvono.maintenance.db.DatabaseStatus;
import com.zalvono.maintenance.db.MaintenanceModeDatabaseService;
import com.zalvono.maintenance.search.MaintenanceModeSearchService;
import com.zalvono.maintenance.search.SearchStatus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Enables retrieving the maintenance mode state in a thread safe manner.
 *
 */
public class MaintenanceModeThreadSafeHelper {
  private static final Logger logger = LoggerFactory.getLogger(MaintenanceModeThreadSafeHelper.class);

  /**
   * Returns true when maintenance is over and false when another poll is needed; static
   * synchronized, so concurrent calls are serialized on the class.
   */
  public synchronized static boolean areWeDoneYet(ExecutorServiceDelegate<?> executorService) {
    Injector injector = BaseMaintenanceModePrimeMain.getInstance().getInjector();

    MaintenanceModeWorkflow workflow = injector.getInstance(MaintenanceModeWorkflow.class);
    String stage = workflow.getCurrentStage();
    // A null stage comes from a workflow with no stages, such as NonMaintenanceModeWorkflow, so
    // there is nothing left to check.
    if (stage == null) {
      logger.debug("Workflow returned a null stage, shutdown the executor service and return.");
      executorService.shutdownNow();
      return true;
    }

    MaintenanceModeDatabaseService databaseService = injector.getInstance(MaintenanceModeDatabaseService.class);
    MaintenanceModeDatabaseService.DatabaseStatusResult dbResult = databaseService.determineDatabaseStatus(null, null, false);

    MaintenanceModeSearchService searchService = injector.getInstance(MaintenanceModeSearchService.class);
    // Search defaults to ACTIVE, so a disabled search service never holds back completion and only
    // the database status then matters.
    MaintenanceModeSearchService.SearchStatusResult searchResult = new MaintenanceModeSearchService.SearchStatusResult(null, SearchStatus.ACTIVE);
    if (searchService.isEnabled()) {
      searchResult = searchService.determineSearchStatus(false);
    }

    logger.debug("Database status [" + dbResult.status + "], Search status [" + searchResult.status + "]");
    if (dbResult.status == DatabaseStatus.ACTIVE && searchResult.status == SearchStatus.ACTIVE) {
      try {
        logger.debug("Maintenance mode has completed.");
        MaintenanceModeService maintenanceModeService = injector.getInstance(MaintenanceModeService.class);
        maintenanceModeService.done();
      } finally {
        logger.debug("Shutdown the executor service.");
        executorService.shutdownNow();
      }

      return true;
    }

    logger.debug("Maintenance mode has not yet completed.");
    return false;
  }

  public synchronized static String getStage(Injector injector) {
    MaintenanceModeWorkflow workflow = injector.getInstance(MaintenanceModeWorkflow.class);
    return workflow.getCurrentStage();
  }
}
