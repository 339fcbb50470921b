/*
 * Stand-in for Prime MVC's Status (Prime MVC is not served by any registry here), written for this project from its
 * callers.
 */
package org.primeframework.mvc.action.result.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Answers with the HTTP status when the action returns the code.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Repeatable(Status.List.class)
public @interface Status {
  String code();

  int status();

  @Retention(RetentionPolicy.RUNTIME)
  @Target(ElementType.TYPE)
  @interface List {
    Status[] value();
  }
}
