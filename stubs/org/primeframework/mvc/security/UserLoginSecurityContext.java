/*
 * Stand-in for Prime MVC's UserLoginSecurityContext (Prime MVC is not served by any registry here), written for this project from its
 * callers.
 */
package org.primeframework.mvc.security;

/**
 * Who is logged in.
 */
public interface UserLoginSecurityContext {
}
