/*
 * Sends the user to the workflow's current stage. GET stores that stage's URI and returns
 * "success", which redirects to ${uri}; when no stage remains it returns "exit", which redirects
 * to "/".
 */
package com.zalvono.maintenance.action;

import com.google.inject.Inject;
import com.zalvono.maintenance.MaintenanceModeWorkflow;

import org.primeframework.mvc.action.annotation.Action;
import org.primeframework.mvc.action.result.annotation.Redirect;

@Action(overridable = true)
@Redirect.List({
    @Redirect(uri = "${uri}"),
    @Redirect(code = "exit", uri = "/")
})
public class MaintenanceModeWorkflowAction {
  private final MaintenanceModeWorkflow workflow;

  public String uri;

  @Inject
  public MaintenanceModeWorkflowAction(MaintenanceModeWorkflow workflow) {
    this.workflow = workflow;
  }

  public String get() {
    this.uri = workflow.getCurrentStage();
    if (this.uri == null) {
      return "exit";
    }

    return "success";
  }
}
