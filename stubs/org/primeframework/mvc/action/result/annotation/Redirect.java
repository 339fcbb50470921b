/*
 * Stand-in for Prime MVC's Redirect (Prime MVC is not served by any registry here), written for this project from its
 * callers.
 */
package org.primeframework.mvc.action.result.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Redirects to the uri when the action returns the code; <code>${field}</code> in the uri is read from the action.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Repeatable(Redirect.List.class)
public @interface Redirect {
  String code() default "success";

  String uri();

  @Retention(RetentionPolicy.RUNTIME)
  @Target(ElementType.TYPE)
  @interface List {
    Redirect[] value();
  }
}
