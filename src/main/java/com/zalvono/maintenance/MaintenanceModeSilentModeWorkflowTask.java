package com.zalvono.maintenance;

/**
 * This workflow item is used to perform work silently.
 *
 */
public interface MaintenanceModeSilentModeWorkflowTask {
  /**
   * Performs the task silently.
   *
   * @return True if the task succeeded, false otherwise.
   */
  boolean perform();
}
