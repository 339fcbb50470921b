/*
 * Stand-in for Prime MVC's MessageType (Prime MVC is not served by any registry here), written for this project from its
 * callers.
 */
package org.primeframework.mvc.message;

/**
 * The kind of a message.
 */
public enum MessageType {
  ERROR
}
