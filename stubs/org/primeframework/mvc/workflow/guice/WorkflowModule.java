/*
 * Stand-in for Prime MVC's WorkflowModule (Prime MVC is not served by any registry here), written for this project from
 * its callers.
 */
package org.primeframework.mvc.workflow.guice;

import com.google.inject.AbstractModule;

import org.primeframework.mvc.workflow.DefaultMVCWorkflow;
import org.primeframework.mvc.workflow.MVCWorkflow;

/**
 * Binds the MVC workflow; override {@link #bindMVCWorkflow()} to serve requests with another one.
 */
public class WorkflowModule extends AbstractModule {
  @Override
  protected void configure() {
    bindMVCWorkflow();
  }

  protected void bindMVCWorkflow() {
    bind(MVCWorkflow.class).to(DefaultMVCWorkflow.class);
  }
}
