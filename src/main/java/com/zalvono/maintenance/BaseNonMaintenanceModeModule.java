package com.zalvono.maintenance;

import com.google.inject.AbstractModule;
import com.zalvono.maintenance.db.MaintenanceModeDatabaseService;
import com.zalvono.maintenance.db.NonMaintenanceModeDatabaseService;
import com.zalvono.maintenance.db.VersionSelect;
import com.zalvono.maintenance.search.MaintenanceModeSearchService;
import com.zalvono.maintenance.search.NonMaintenanceModeSearchService;

/**
 * Maintenance module that controls Maintenance Mode. This will run when your application starts up. You probably only need to set the enabled checker class. Override configure only if
 * necessary.
 *
 */
public abstract class BaseNonMaintenanceModeModule extends AbstractModule {
  /**
   * These bindings mirror the maintenance module so that code which injects these services still
   * resolves once maintenance mode has ended.
   */
  @Override
  protected void configure() {
    // List of modules
    bind(MaintenanceModeModules.class).to(maintenanceModeModulesType());

    // Database tasks
    bind(MaintenanceModeDatabaseService.class).to(NonMaintenanceModeDatabaseService.class);

    // Search tasks
    bind(MaintenanceModeSearchService.class).to(NonMaintenanceModeSearchService.class);

    // Workflow tasks
    bind(MaintenanceModeWorkflow.class).to(NonMaintenanceModeWorkflow.class);

    // Version check constant
    bindConstant().annotatedWith(VersionSelect.class).to("select version from version");
  }

  protected abstract Class<? extends MaintenanceModeModules> maintenanceModeModulesType();
}
