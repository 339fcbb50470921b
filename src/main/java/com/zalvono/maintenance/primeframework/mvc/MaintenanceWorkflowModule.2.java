package com.zalvono.maintenance.primeframework.mvc;

import org.primeframework.mvc.workflow.MVCWorkflow;
import org.primeframework.mvc.workflow.guice.WorkflowModule;

/**
 * Replaces the default MVC workflow binding so the maintenance workflow runs instead.
 */
public class MaintenanceWorkflowModule extends WorkflowModule {
  @Override
  protected void bindMVCWorkflow() {
    bind(MVCWorkflow.class).to(MaintenanceModeMVCWorkflow.class);
  }
}
