/*
 * Stand-in for Prime MVC's MVCWorkflow (Prime MVC is not served by any registry here), written for this project from
 * its callers.
 */
package org.primeframework.mvc.workflow;

/**
 * The workflow that serves every request.
 */
public interface MVCWorkflow extends Workflow {
}
