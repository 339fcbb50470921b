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
 * Sends every request to a maintenance page while the maintenance workflow reports a current
 * stage, except static assets and the maintenance pages themselves.
 */
public class MaintenanceModePrimeWorkflow implements Workflow {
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
    String uri = request.getPath();
    String contextPath = request.getContextPath();
    // Static asset prefixes are matched after the context path, so "/app/css/x.css" passes when
    // the context path is "/app".
    if (allowedPrefixes.stream().anyMatch(prefix -> uri.startsWith((contextPath + prefix)))) {
      return false;
    }

    // Maintenance pages must pass through, otherwise the redirect would loop back onto itself.
    if (uri.startsWith(contextPath + "/maintenance-mode")) {
      return false;
    }

    String stage = this.workflow.getCurrentStage();
    // A null stage means maintenance is finished and the request continues normally.
    return stage != null;
  }
}
