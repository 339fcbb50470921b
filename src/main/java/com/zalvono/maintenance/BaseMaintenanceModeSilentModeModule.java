/*
 * Guice module for the silent maintenance path. isInteractive returns false, so no poller is
 * bound. The database and Elasticsearch silent tasks are registered for
 * DefaultMaintenanceModeWorkflow.performSilentConfiguration to run.
 */
package com.zalvono.maintenance;

import com.zalvono.maintenance.db.DatabaseSilentModeWorkflowTask;
import com.zalvono.maintenance.search.ElasticsearchSilentModeWorkflowTask;

import org.primeframework.mvc.security.NoLoginSecurityContext;
import org.primeframework.mvc.security.UserLoginSecurityContext;

public abstract class BaseMaintenanceModeSilentModeModule extends BaseMaintenanceModeModule {
  @Override
  protected void bindTasks() {
    // The workflow stops at the first of these that returns false.
    silentTasks.addBinding().to(DatabaseSilentModeWorkflowTask.class);
    silentTasks.addBinding().to(ElasticsearchSilentModeWorkflowTask.class);
  }

  @Override
  protected void configure() {
    super.configure();
    bind(UserLoginSecurityContext.class).to(NoLoginSecurityContext.class);
  }

  @Override
  protected boolean isInteractive() {
    return false;
  }
}
