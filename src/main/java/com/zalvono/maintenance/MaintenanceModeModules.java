package com.zalvono.maintenance;

import com.google.inject.Module;

public interface MaintenanceModeModules {
  /**
   * This initial module is always run first.
   *
   * @return the initial module that will run the MaintenanceModeEnabledChecker.
   */
  Module initialModule();

  /**
   * Create the Maintenance Mode interactive module. Since this is interactive, the contexts and bindings should match the rest of the applications however the request and dispatchers
   * are overridden to point at the maintenance mode URIs and dispatch locations.
   *
   * @param initialStage Whether or not the current stage is the initial stage indicating that we are loading for the first time.
   * @return the module to run.
   */
  Module interactiveModeModule(boolean initialStage);

  /**
   * The typical module used for Prime after all of the previous stages of data maintenance.
   *
   * @return the module to start Prime without any of the maintenance mode stuff.
   */
  Module mainModule();

  /**
   * The silent mode module is used to determine if the current version of the database require a Data Maintenance or not. If this step fails the server will be started in
   * interactive Data Maintenance Mode.
   *
   * @return the silent mode module.
   */
  Module silentModeModule();
}
