/*
 * Stand-in for Prime MVC's PrimeHTTPListenerConfiguration (Prime MVC is not served by any registry here), written for
 * this project from its callers.
 */
package org.primeframework.mvc.netty;

import java.util.function.Consumer;

/**
 * The port the server listens on and how long, in milliseconds, it waits to read a request.
 */
public class PrimeHTTPListenerConfiguration {
  public final int port;

  public int readTimeout = 20_000;

  public PrimeHTTPListenerConfiguration(int port) {
    this.port = port;
  }

  public PrimeHTTPListenerConfiguration with(Consumer<PrimeHTTPListenerConfiguration> consumer) {
    consumer.accept(this);
    return this;
  }
}
