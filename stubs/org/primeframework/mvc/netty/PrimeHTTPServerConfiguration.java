/*
 * Stand-in for Prime MVC's PrimeHTTPServerConfiguration (Prime MVC is not served by any registry here), written for
 * this project from its callers.
 */
package org.primeframework.mvc.netty;

/**
 * The server's configuration: its one listener.
 */
public class PrimeHTTPServerConfiguration {
  public final PrimeHTTPListenerConfiguration listener;

  public PrimeHTTPServerConfiguration(PrimeHTTPListenerConfiguration listener) {
    this.listener = listener;
  }
}
