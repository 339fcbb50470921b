/*
 * Stand-in for Prime MVC's MessageStore (Prime MVC is not served by any registry here), written for this project from its
 * callers.
 */
package org.primeframework.mvc.message;

import com.google.inject.Inject;

import java.util.List;

import org.primeframework.mvc.http.HTTPRequest;
import org.primeframework.mvc.message.scope.MessageScope;

/**
 * Keeps the messages of the request being served, for its view.
 */
public class MessageStore {
  private final HTTPRequest request;

  @Inject
  public MessageStore(HTTPRequest request) {
    this.request = request;
  }

  public void add(MessageScope scope, SimpleMessage message) {
    request.messages.add(message);
  }

  public List<SimpleMessage> get() {
    return request.messages;
  }
}
