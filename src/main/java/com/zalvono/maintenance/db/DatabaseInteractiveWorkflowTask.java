/*
 * Picks the wizard's next page from a fresh database status check, and logs the status and any
 * error at debug level.
 */
package com.zalvono.maintenance.db;

import com.google.inject.Inject;
import com.zalvono.maintenance.MaintenanceModeInteractiveWorkflowTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends the wizard to the database upgrade when the schema is old, and to the database configuration for any other
 * status but ACTIVE.
 */
public class DatabaseInteractiveWorkflowTask implements MaintenanceModeInteractiveWorkflowTask {
  private static final Logger logger = LoggerFactory.getLogger(DatabaseInteractiveWorkflowTask.class);

  private final MaintenanceModeDatabaseService databaseService;

  @Inject
  public DatabaseInteractiveWorkflowTask(MaintenanceModeDatabaseService databaseService) {
    this.databaseService = databaseService;
  }

  @Override
  public String perform(boolean logInfoMessages) {
    // Both credential arguments are null, the same call the silent task makes.
    MaintenanceModeDatabaseService.DatabaseStatusResult result = databaseService.determineDatabaseStatus(null, null, logInfoMessages);
    logger.debug("Determine database status : " + result.status + (result.errorMessage == null ? "" : " [" + result.errorMessage + "]"));
    switch (result.status) {
      case ACTIVE:
        // null tells the caller the database needs no page.
        return null;
      case OLD_VERSION:
        return "/maintenance-mode-upgrade";
      default:
        // Every other status, such as BAD_URL, DOWN, NOT_CONFIGURED or ORDINARY_USER_MISSING,
        // leads to the configuration form.
        return "/maintenance-mode-database-configuration";
    }
  }
}
