/*
 * Shared Guice setup for the silent and interactive maintenance modules. configure binds the
 * module list, the workflow, the services and the version query, and creates two task set binders.
 * It then hands off to the subclass's bindTasks to fill those binders. The multibinder fields are
 * null until configure creates them, so bindTasks only works when called from within configure
 * after that point.
 */
package com.zalvono.maintenance;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;
import com.zalvono.maintenance.db.JDBCMaintenanceModeDatabaseService;
import com.zalvono.maintenance.db.MaintenanceModeDatabaseService;
import com.zalvono.maintenance.db.VersionSelect;
import com.zalvono.maintenance.search.ElasticsearchMaintenanceModeSearchService;
import com.zalvono.maintenance.search.MaintenanceModeSearchService;

/**
 * Maintenance module that controls Maintenance Mode. This will run when your application starts up. You probably only need to set the enabled checker class. Override configure only if
 * necessary.
 *
 */
public abstract class BaseMaintenanceModeModule extends AbstractModule {
  /**
   * Set binder for interactive tasks, assigned in configure and null before it runs.
   */
  protected Multibinder<MaintenanceModeInteractiveWorkflowTask> interactiveTasks;

  protected Multibinder<MaintenanceModeSilentModeWorkflowTask> silentTasks;

  protected void bindServices() {
    // Database tasks
    bind(MaintenanceModeDatabaseService.class).to(JDBCMaintenanceModeDatabaseService.class);

    // Search tasks
    bind(MaintenanceModeSearchService.class).to(ElasticsearchMaintenanceModeSearchService.class);
  }

  protected abstract void bindTasks();

  @Override
  protected void configure() {
    // Only the interactive variant binds the poller; as an eager singleton it is constructed, and
    // starts its schedule, when the injector is created.
    if (isInteractive()) {
      bind(MaintenanceModePoller.class).asEagerSingleton();
    }

    // List of modules
    bind(MaintenanceModeModules.class).to(maintenanceModeModulesType());

    // Workflow
    bind(MaintenanceModeWorkflow.class).to(maintenanceModeWorkflowType());

    // Binders
    interactiveTasks = Multibinder.newSetBinder(binder(), MaintenanceModeInteractiveWorkflowTask.class);
    silentTasks = Multibinder.newSetBinder(binder(), MaintenanceModeSilentModeWorkflowTask.class);

    // Services
    bindServices();
    // Query bound under VersionSelect, the same string that BaseNonMaintenanceModeModule binds.
    bindConstant().annotatedWith(VersionSelect.class).to("select version from version");
    // Called last so a subclass's tasks are added to binders already created above.
    bindTasks();
  }

  protected abstract boolean isInteractive();

  protected abstract Class<? extends MaintenanceModeModules> maintenanceModeModulesType();

  protected Class<? extends MaintenanceModeWorkflow> maintenanceModeWorkflowType() {
    return DefaultMaintenanceModeWorkflow.class;
  }
}
