/*
 * Stand-in for Prime MVC's SimpleFieldMessage (Prime MVC is not served by any registry here), written for this project from its
 * callers.
 */
package org.primeframework.mvc.message;

/**
 * A message about one form field.
 */
public class SimpleFieldMessage extends SimpleMessage {
  public final String field;

  public SimpleFieldMessage(MessageType type, String field, String code, String message) {
    super(type, code, message);
    this.field = field;
  }
}
