package com.zalvono.maintenance.db;

import com.google.inject.Inject;
import com.zalvono.configuration.ZalvonoConfiguration;
import com.zalvono.maintenance.MaintenanceModeSilentModeWorkflowTask;

import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates the schema, or upgrades it, as the ordinary user while holding the database lock. Silent mode has no root
 * credentials, so the database and the user must already exist.
 */
public class DatabaseSilentModeWorkflowTask implements MaintenanceModeSilentModeWorkflowTask {
  private static final Logger logger = LoggerFactory.getLogger(DatabaseSilentModeWorkflowTask.class);

  private final ZalvonoConfiguration configuration;

  private final MaintenanceModeDatabaseService databaseService;

  @Inject
  public DatabaseSilentModeWorkflowTask(ZalvonoConfiguration configuration, MaintenanceModeDatabaseService databaseService) {
    this.configuration = configuration;
    this.databaseService = databaseService;
  }

  @Override
  public boolean perform() {
    // This first check runs without the lock, so an active database costs no locking.
    MaintenanceModeDatabaseService.DatabaseStatusResult result = databaseService.determineDatabaseStatus(null, null, true);
    if (result.status == DatabaseStatus.ACTIVE) {
      return true;
    }

    if (result.status == DatabaseStatus.NO_SCHEMA) {
      return underLock(DatabaseStatus.NO_SCHEMA, databaseService::createSchema);
    }

    if (result.status == DatabaseStatus.OLD_VERSION) {
      return underLock(DatabaseStatus.OLD_VERSION, databaseService::upgrade);
    }

    // Every other status needs root credentials, which silent mode lacks. Returning false leaves
    // the application in maintenance mode.
    logger.error("Silent configuration was unable to complete database configuration. Entering maintenance mode. State [" + result.status + "]"
        + (result.errorMessage == null ? "" : " Error [" + result.errorMessage + "]"));
    return false;
  }

  /**
   * Runs the step while holding the lock. The status is read again once the lock is held, because another node may have
   * done the work meanwhile.
   */
  private boolean underLock(DatabaseStatus status, Supplier<String> step) {
    // The lock uses the ordinary user's credentials from the configuration. Try-with-resources
    // releases it on every path, including the early returns.
    try (MaintenanceModeDatabaseService.DatabaseLock ignore = databaseService.lockDatabase(configuration.databaseUsername(), configuration.databasePassword(), false)) {
      DatabaseStatus current = databaseService.determineDatabaseStatus(null, null, true).status;
      if (current == DatabaseStatus.ACTIVE) {
        return true;
      }

      // If the status moved to anything other than the expected one, the step is skipped. For
      // example, NO_SCHEMA first and OLD_VERSION under the lock is reported as an error.
      String errorMessage = current == status ? step.get() : "The database status changed to [" + current + "]";
      // The step returns null on success and an error message otherwise.
      if (errorMessage != null) {
        logger.error("Silent configuration failed on the database status [" + status + "]. Error [" + errorMessage + "]");
        return false;
      }
      return true;
    } catch (IllegalStateException e) {
      logger.error("Silent configuration failed on the database status [" + status + "].", e);
      return false;
    }
  }
}
