package com.zalvono.maintenance;

/**
 * This is bound once maintenance mode has ended. Null stages tell the poller to stop, and a false
 * result must never reach startup code.
 */
public class NonMaintenanceModeWorkflow implements MaintenanceModeWorkflow {
  @Override
  public String getCurrentStage() {
    return null;
  }

  @Override
  public boolean performSilentConfiguration() {
    return false;
  }

  @Override
  public String getCurrentStage(boolean logInfoMessages) {
    return null;
  }
}
