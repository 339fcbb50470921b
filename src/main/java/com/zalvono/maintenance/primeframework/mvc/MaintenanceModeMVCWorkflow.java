/*
 * Puts the maintenance-mode workflow in front of the default MVC workflow for each request. The
 * default workflow is handed over as a lambda, so the maintenance workflow decides whether and
 * when it runs.
 */
package com.zalvono.maintenance.primeframework.mvc;

import com.google.inject.Inject;
import com.zalvono.maintenance.primeframework.MaintenanceModePrimeWorkflow;

import java.io.IOException;

import org.primeframework.mvc.workflow.DefaultMVCWorkflow;
import org.primeframework.mvc.workflow.MVCWorkflow;
import org.primeframework.mvc.workflow.WorkflowChain;

/**
 * The MVC workflow of maintenance mode: the maintenance request filter runs first, and the default MVC workflow behind
 * it.
 */
public class MaintenanceModeMVCWorkflow implements MVCWorkflow {
  private final DefaultMVCWorkflow defaultMVCWorkflow;

  private final MaintenanceModePrimeWorkflow maintenanceModePrimeWorkflow;

  @Inject
  public MaintenanceModeMVCWorkflow(MaintenanceModePrimeWorkflow maintenanceModePrimeWorkflow, DefaultMVCWorkflow defaultMVCWorkflow) {
    this.maintenanceModePrimeWorkflow = maintenanceModePrimeWorkflow;
    this.defaultMVCWorkflow = defaultMVCWorkflow;
  }

  @Override
  public void perform(WorkflowChain workflowChain) throws IOException {
    // The lambda only defers the call, so nothing of the default workflow runs here directly.
    maintenanceModePrimeWorkflow.perform(() -> defaultMVCWorkflow.perform(workflowChain));
  }
}
