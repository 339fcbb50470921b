package com.zalvono.maintenance;

/**
 * Interface for a workflow of maintenance mode tasks.
 *
 */
public interface MaintenanceModeWorkflow {
  /**
   * Returns the current stage
   *
   * @param logInfoMessages True to log info messages.
   * @return path to the next stage. May be null if there are no more stages.
   */
  String getCurrentStage(boolean logInfoMessages);

  /**
   * Returns the current stage
   *
   * @return path to the next stage. May be null if there are no more stages.
   */
  String getCurrentStage();

  /**
   * Perform some silent configuration
   *
   * @return true if the silent configuration succeeded or was not needed, false otherwise.
   */
  boolean performSilentConfiguration();
}
