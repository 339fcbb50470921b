/*
 * Partial MaintenanceModeModules whose initial module always enables maintenance mode through
 * DefaultMaintenanceModeInitialModule.
 */
package com.zalvono.maintenance;

import com.google.inject.Module;

public abstract class BaseMaintenanceModeModules implements MaintenanceModeModules {
  @Override
  public Module initialModule() {
    return new DefaultMaintenanceModeInitialModule();
  }
}
