package com.zalvono.maintenance;

/**
 * This workflow item provides a callback that is called during the finish phase of maintenance mode. This includes logic all the modules must run in order to exit maintenance mode
 * and the main application modules are being loaded.
 *
 */
public interface MaintenanceModeFinalizer {
  /**
   * This method is where you can run tasks that the modules provided for the Maintenance Mode instance may require to be run when maintenance mode has completed.
   *
   * @throws Exception if the task fails.
   */
  void run() throws Exception;
}
