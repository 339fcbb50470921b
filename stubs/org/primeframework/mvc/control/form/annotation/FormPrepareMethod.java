/*
 * Stand-in for Prime MVC's FormPrepareMethod (Prime MVC is not served by any registry here), written for this project from its
 * callers.
 */
package org.primeframework.mvc.control.form.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an action method that is run before the action's view is rendered.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface FormPrepareMethod {
}
