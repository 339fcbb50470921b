/*
 * Gates Prime MVC requests during maintenance mode by redirecting them to a maintenance page
 * instead of continuing the workflow chain. filterRequest decides per request: static asset paths
 * and paths under "/maintenance-mode" always pass, and others are redirected only while the
 * injected MaintenanceModeWorkflow reports a current stage. The redirect target comes from the
 * shared static flag on BaseMaintenanceModePrimeMain.
 */
package com.zalvono.maintenance.primeframework;

import com.google.inject.Inject;
import com.zalvono.maintenance.BaseMaintenanceModePrimeMain;
import com.zalvono.maintenance.MaintenanceModeWorkflow;

import java.io.IOException;
import java.util.Set;

import org.primeframework.mvc.http.HTTPRequest;
import org.primeframework.mvc.http.HTTPResponse;
import org.primeframework.mvc.workflow.Workflow;
import org.primeframework.mvc.workflow.WorkflowChain;

/**
 * Workflow for Prime MVC to do basic request filtering when we need to silently configure the maintenance mode and have
 * it work for the whole site.
 */
public class MaintenanceModePrimeWorkflow implements Workflow {
  /**
   * Each prefix is matched after the context path, so with context "/app" the path
   * "/app/css/site.css" passes through.
   */
  private static final Set<String> allowedPrefixes = Set.of("/js", "/images", "/css", "/fonts");

  private final HTTPRequest request;

  private final HTTPResponse response;

  private final MaintenanceModeWorkflow workflow;

  @Inject
  public MaintenanceModePrimeWorkflow(HTTPRequest request, HTTPResponse response, MaintenanceModeWorkflow workflow) {
    this.request = request;
    this.response = response;
    this.workflow = workflow;
  }

  @Override
  public void perform(WorkflowChain workflowChain) throws IOException {
    if (filterRequest(request)) {
      // Read on each request, so a change to the shared flag affects the next redirect.
      if (BaseMaintenanceModePrimeMain.SilentConfigurationFailed) {
        response.sendRedirect("/maintenance-mode-silent-configuration-failed");
      } else {
        response.sendRedirect("/maintenance-mode-workflow");
      }

    } else {
      workflowChain.continueWorkflow();
    }
  }

  private boolean filterRequest(HTTPRequest request) {
    //short circuit if the request uri starts with allowed prefixes
    String uri = request.getPath();
    String contextPath = request.getContextPath();
    if (allowedPrefixes.stream().anyMatch((prefix) -> uri.startsWith(contextPath + prefix))) {
      return false;
    }
    // Both redirect targets fall under this prefix, so excluding it keeps them from being
    // redirected again in a loop.
    if (uri.startsWith(contextPath + "/maintenance-mode")) {
      return false;
    }

    String stage = workflow.getCurrentStage();

    // Any non-null stage, even an empty string, triggers the redirect; null lets the request
    // continue.
    return stage != null;
  }
}
