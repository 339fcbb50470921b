/*
 * Stand-in for Prime MVC's MVCModule (Prime MVC is not served by any registry here), written for this project from its
 * callers.
 */
package org.primeframework.mvc.guice;

import com.google.inject.AbstractModule;

import org.primeframework.mvc.http.HTTPRequest;
import org.primeframework.mvc.http.HTTPResponse;
import org.primeframework.mvc.message.MessageStore;
import org.primeframework.mvc.message.l10n.MessageProvider;
import org.primeframework.mvc.workflow.guice.WorkflowModule;

/**
 * Binds what a request needs: the current request and response, the message store and provider, and the workflow.
 */
public class MVCModule extends AbstractModule {
  @Override
  protected void configure() {
    bind(HTTPRequest.class).toProvider(HTTPRequest.current::get);
    bind(HTTPResponse.class).toProvider(HTTPResponse.current::get);
    bind(MessageStore.class);
    bind(MessageProvider.class);
    install(new WorkflowModule());
  }
}
