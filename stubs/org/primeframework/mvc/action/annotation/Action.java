/*
 * Stand-in for Prime MVC's Action (Prime MVC is not served by any registry here), written for this project from its
 * callers.
 */
package org.primeframework.mvc.action.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class in an <code>action</code> package as the action for the path made from its name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Action {
  boolean overridable() default false;
}
