/*
 * Guice workflow module that binds MVCWorkflow to MaintenanceModeMVCWorkflow instead of the
 * default binding.
 */
package com.zalvono.maintenance.primeframework.mvc;

import org.primeframework.mvc.workflow.MVCWorkflow;
import org.primeframework.mvc.workflow.guice.WorkflowModule;

public class MaintenanceWorkflowModule extends WorkflowModule {
  @Override
  protected void bindMVCWorkflow() {
    bind(MVCWorkflow.class).to(MaintenanceModeMVCWorkflow.class);
  }
}
