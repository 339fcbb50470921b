package com.zalvono.maintenance;

/**
 * This workflow item is used to determine the next stage of the wizard. Used only in the Data Maintenance mode.
 *
 */
public interface MaintenanceModeInteractiveWorkflowTask {
  /**
   * Verifies if the workflow task is complete or not.
   *
   * @param logInfoMessages True to log info messages.
   * @return the dispatch location or null if completed.
   */
  String perform(boolean logInfoMessages);
}
