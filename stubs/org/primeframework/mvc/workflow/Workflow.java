/*
 * Stand-in for Prime MVC's Workflow (Prime MVC is not served by any registry here), written for this project from its
 * callers.
 */
package org.primeframework.mvc.workflow;

import java.io.IOException;

/**
 * One step of handling a request; it either answers the request or continues the chain.
 */
public interface Workflow {
  void perform(WorkflowChain workflowChain) throws IOException;
}
