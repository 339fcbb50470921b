/*
 * Stand-in for Prime MVC's WorkflowChain (Prime MVC is not served by any registry here), written for this project from
 * its callers.
 */
package org.primeframework.mvc.workflow;

import java.io.IOException;

/**
 * The rest of the request's handling.
 */
public interface WorkflowChain {
  void continueWorkflow() throws IOException;
}
