/*
 * Stand-in for Prime MVC's MessageScope (Prime MVC is not served by any registry here), written for this project from its
 * callers.
 */
package org.primeframework.mvc.message.scope;

/**
 * How long a message lives: for the request being served.
 */
public enum MessageScope {
  REQUEST
}
