/*
 * Guice module for the interactive maintenance path. Because isInteractive returns true, the base
 * configuration also binds the poller eagerly. It registers the database and Elasticsearch
 * interactive tasks that decide the next wizard stage, and it installs Prime's MVC module with
 * maintenance workflow overrides.
 */
package com.zalvono.maintenance;

import com.google.inject.util.Modules;
import com.zalvono.maintenance.db.DatabaseInteractiveWorkflowTask;
import com.zalvono.maintenance.primeframework.mvc.MaintenanceWorkflowModule;
import com.zalvono.maintenance.search.ElasticsearchInteractiveWorkflowTask;

import org.primeframework.mvc.guice.MVCModule;
import org.primeframework.mvc.security.NoLoginSecurityContext;
import org.primeframework.mvc.security.UserLoginSecurityContext;

/**
 * Default module to perform an interactive web based Maintenance Mode using the Data Maintenance wizard.
 *
 */
public abstract class BaseMaintenanceModeInteractiveModule extends BaseMaintenanceModeModule {
  @Override
  protected void bindTasks() {
    // Interactive tasks
    interactiveTasks.addBinding().to(DatabaseInteractiveWorkflowTask.class);
    interactiveTasks.addBinding().to(ElasticsearchInteractiveWorkflowTask.class);
  }

  @Override
  protected void configure() {
    // The base configure creates the multibinders and calls bindTasks itself, so the task bindings
    // above are added from here.
    super.configure();
    // Modules.override lets bindings in MaintenanceWorkflowModule replace matching ones in
    // MVCModule rather than failing as duplicates.
    install(Modules
        .override(new MVCModule()) // Prime
        .with(new MaintenanceWorkflowModule())); // Maintenance
    bind(UserLoginSecurityContext.class).to(NoLoginSecurityContext.class);
  }

  @Override
  protected boolean isInteractive() {
    return true;
  }
}
