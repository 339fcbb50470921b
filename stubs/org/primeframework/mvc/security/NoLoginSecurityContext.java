/*
 * Stand-in for Prime MVC's NoLoginSecurityContext (Prime MVC is not served by any registry here), written for this project from its
 * callers.
 */
package org.primeframework.mvc.security;

/**
 * Nobody can log in.
 */
public class NoLoginSecurityContext implements UserLoginSecurityContext {
}
