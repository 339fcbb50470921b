package com.zalvono.maintenance;

/**
 * This is bound once maintenance mode has ended. Null stages tell the poller to stop, and silent
 * configuration is not needed, so it reports success.
 */
public class NonMaintenanceModeWorkflow implements MaintenanceModeWorkflow {
  @Override
  public String getCurrentStage() {
    return null;
  }

  @Override
  public boolean performSilentConfiguration() {
    return true;
  }

  @Override
  public String getCurrentStage(boolean logInfoMessages) {
    return null;
  }
}
