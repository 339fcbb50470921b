/*
 * Stand-in for Prime MVC's SimpleMessage (Prime MVC is not served by any registry here), written for this project from its
 * callers.
 */
package org.primeframework.mvc.message;

/**
 * A message for the page: its type, its code in the messages bundle and its text.
 */
public class SimpleMessage {
  public final String code;

  public final String message;

  public final MessageType type;

  public SimpleMessage(MessageType type, String code, String message) {
    this.type = type;
    this.code = code;
    this.message = message;
  }
}
