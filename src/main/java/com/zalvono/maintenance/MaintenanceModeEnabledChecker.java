package com.zalvono.maintenance;

/**
 * The checker for knowing if Maintenance Mode should be enabled or not.
 *
 */
public interface MaintenanceModeEnabledChecker {
  /**
   * @return True if maintenance mode should get established, false otherwise.
   */
  boolean isEnabled();
}
