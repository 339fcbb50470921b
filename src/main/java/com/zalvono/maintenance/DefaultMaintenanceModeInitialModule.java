package com.zalvono.maintenance;

/**
 * Default Guice module implementation that uses a hard-coded enabled checker.
 *
 */

public class DefaultMaintenanceModeInitialModule extends BaseMaintenanceModeInitialModule {
  /**
   * The Default checker. This is a hard-coded class that always returns true.
   *
   * This class will always enable the maintenance mode.
   *
   */
  public static class AlwaysEnabledChecker implements MaintenanceModeEnabledChecker {
    /**
     * Because this always returns true, applications that use the default initial module go
     * through the silent and stage checks on every start.
     */
    @Override
    public boolean isEnabled() {
      return true;
    }
  }

  @Override
  protected Class<? extends MaintenanceModeEnabledChecker> maintenanceModeEnabledChecker() {
    return AlwaysEnabledChecker.class;
  }
}
