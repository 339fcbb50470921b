/*
 * Stand-in for Prime MVC's GuiceBootstrap (Prime MVC is not served by any registry here), written for this project from
 * its callers.
 */
package org.primeframework.mvc.guice;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;

/**
 * Creates the Guice injector for a set of modules.
 */
public class GuiceBootstrap {
  public static Injector initialize(Module... modules) {
    return Guice.createInjector(modules);
  }
}
